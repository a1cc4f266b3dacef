/*
 * Reads and updates the domain information through DomainService. An update first stores the
 * request body with the requester's UID. It then publishes one database-update message of type
 * 4096, built from the body's own UID and parent UID. The message therefore names whatever IDs the
 * client sent, null included, and not values read back from storage.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.Domain;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.smdomain.DomainService;

import io.swagger.annotations.Api;

import java.util.ArrayList;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Domain related REST controller
 */
@RestController
@Api(tags = "Domain")
@MultipartConfig
public class DomainController {

	/**
	 * Both dependencies are injected into fields by Spring.
	 */
	@Autowired
	private DomainService domainService;

	@Autowired
	private IMqService mq;

	/**
	 * Api function for Get Domain Information
	 *
	 * @return Domain Information
	 */
	@RequestMapping(value = "/V1/Domain", method = RequestMethod.GET)
	public Domain getDomain() {
		// The service's Domain object becomes the GET response body.
		return domainService.getDomainInformation();
	}

	/**
	 * Api function for Update Domain Information
	 *
	 * @param servletRequest  http servlet request
	 * @param domain  Domain Information
	 */
	@RequestMapping(value = "/V1/Domain", method = RequestMethod.PUT)
	public void updateDomain(HttpServletRequest servletRequest, @RequestBody Domain domain) {
		// With no "sessionInfo" attribute, the requester UID stays null for both the update and
		// the message.
		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if(sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}
		// The update runs before the message is built, so if it throws, no notification goes out.
		domainService.updateDomainInformation(domain, requesterUID);
		ArrayList<MQMessage> dbMsg = new ArrayList<>();
		MQMessage mqMessage = null;
		mqMessage = new MQMessage();
		mqMessage.setMesgType("DBUpdateMsg");
		// The unit and parent IDs come from the request body, with 4096 as the type, 2 after it,
		// and the requester as the last argument.
		DBUpdateMsg updateMessage = new DBUpdateMsg(domain.getUid(), domain.getParentUID(), 4096L, 2, requesterUID);
		mqMessage.setMessage(updateMessage);
		dbMsg.add(mqMessage);
		// The list holds the one message added just above, so this send runs after every update
		// that did not throw.
		if(dbMsg.size() != 0) {
			mq.sendDatabaseUpdateMsg(dbMsg, null);
		}
	}
}
