/*
 * Publishes a console-manual event through Spring's ApplicationEventPublisher, using the user name
 * and message from paramProp. The event is stamped with the current time and this instance's guid
 * as its source.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;

import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

public class ActionGenManualEvent extends ActionJob {
	private static final Logger logger = LoggerFactory.getLogger(
			ActionGenManualEvent.class.getName());
	private ApplicationEventPublisher publisher;
	private String smGuid;

	public static enum PARAM {
		user, message;
	};

	/**
	 * No events list is taken; the event is built only from paramProp.
	 */
	public ActionGenManualEvent(ApplicationEventPublisher publisher, String smGuid,
			Map<String, Object> paramProp) {
		this.paramProp = paramProp;
		this.publisher = publisher;
		this.smGuid = smGuid;
	}

	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {
		// Without params nothing is published.
		if (paramProp == null) {
			logger.debug("generating inner event action has no params");
			return;
		}

		// A missing key leaves this null, and the event is then published with a null user id.
		String userName = (String) paramProp.get(PARAM.user.toString());
		String message = (String) paramProp.get(PARAM.message.toString());

		EventMessage _event = new EventMessage();
		_event.setId(UUID.randomUUID().toString());
		_event.setDetectionTime(System.currentTimeMillis());
		_event.setOccurrenceTime(System.currentTimeMillis());
		_event.setUserID(userName);
		_event.setSourceType(EventConstant.EVENT_SOURCE.EST_SM_INNER_EVENT.getInt());
		_event.setSourceID(smGuid);
		_event.setSourceParentID("00000000-0000-0000-0000-000000000000");
		_event.setStatus(2);
		_event.setType(EventConstant.EVENT_USER.LT_CONSOLE_MANUAL.getInt());
		// The message text is carried as the event's type id.
		_event.setTypeID(message);
		_event.setSessionID("");

		logger.info("[EVENT] generated manual event : id({}), message({})", _event.getId(), message);
		publisher.publishEvent(_event);
	}
}
