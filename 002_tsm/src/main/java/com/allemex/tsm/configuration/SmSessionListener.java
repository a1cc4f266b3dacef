/*
 * A Shiro session listener that logs session start and, when a logged-in user's session expires,
 * publishes a logout EventMessage through Spring's ApplicationEventPublisher. It uses two session
 * attributes, "sessionInfo" and "isUserLogin". Sessions for federation or scheduled backup
 * services are logged but produce no event.
 */
package com.allemex.tsm.configuration;

import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.service.session.SessionService;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListenerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

public class SmSessionListener extends SessionListenerAdapter {
	private static final Logger logger = LoggerFactory.getLogger("sm.session");
	
	private final ApplicationEventPublisher publisher;

	public SmSessionListener(ApplicationEventPublisher publisher) {
		this.publisher = publisher;
	}

	@Override
	public void onStart(Session session) {
		
		logger.info("session start - ID[{}]", (Object) session.getId());
	}

	@Override
	public void onExpiration(Session session) {
		SessionInformation info = (SessionInformation)session.getAttribute("sessionInfo");
		// A session without sessionInfo returns here, so it gets no expiry log line either.
		if (info == null) {
			return;
		}
		Boolean isUserLogin = (Boolean)session.getAttribute("isUserLogin");
		if (isUserLogin == true) {
			// Expiry of federation and scheduled backup sessions is not reported as a user logout.
			if ((info.getService() != SessionService.ServiceType.FEDERATION_SERVICE) && (info.getService() != SessionService.ServiceType.SCHEDULE_BACKUP_SERVICE)) {
				EventMessage eventMessage = new EventMessage();
				eventMessage.setId(UUID.randomUUID().toString());
				eventMessage.setOperation(0);
				eventMessage.setSourceType(EventConstant.EVENT_SOURCE.EST_USER.getType());
				eventMessage.setType(EventConstant.EVENT_USER.LT_CONSOLE_LOGOUT.getType());
				eventMessage.setStatus(EventMessage.CMS_LOG);
				// Detection time is in whole seconds, while the parameters below are in
				// milliseconds.
				eventMessage.setDetectionTime(System.currentTimeMillis() / 1000L);
				eventMessage.setClassification(EventConstant.EVENT_SOURCE.EST_USER.toString());
				eventMessage.setResultKeyword(EventConstant.EVENT_USER.LT_CLIENT_SESSION_EXPIRED.toString());
				eventMessage.setResultDescription(EventConstant.EVENT_USER.LT_CLIENT_SESSION_EXPIRED.toString());
				eventMessage.setSubType(info.getService());
				eventMessage.setUserUID(info.getUid());
				eventMessage.setUserID(info.getName());
				eventMessage.setSourceID(info.getUid());
				eventMessage.setSourceParentID(info.getPguid());

				Date createTime = session.getStartTimestamp();
				long nowMillis = System.currentTimeMillis();
				// With a start at 1000000 ms and a current time of 1600000 ms, logInTime is
				// "1000000" and sessionAliveTime is "600000".
				eventMessage.setParameter(Arrays.asList(new EventMessage.Parameter[] { 
						new EventMessage.Parameter("logInTime", String.valueOf(createTime.getTime())),
						new EventMessage.Parameter("sessionAliveTime", String.valueOf(nowMillis - createTime.getTime())) }));
				
				// The event goes out synchronously to the Spring listeners for EventMessage,
				// unless the context is set up for async delivery.
				publisher.publishEvent(eventMessage);
			}
		}
		logger.info("session expired - ID[{}]", (Object) session.getId());
	}
}
