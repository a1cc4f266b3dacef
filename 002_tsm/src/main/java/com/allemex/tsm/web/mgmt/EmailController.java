/*
 * Lists, creates and updates e-mail entries through EmailService. After each write the controller
 * reloads every affected entry to read its parent uid. It then batches one DBUpdateMsg per entry,
 * with type value 0x1000000FL, and sends the batch through sendDatabaseUpdateMsg. Create uses
 * command 1 and update uses command 2, and the caller uid comes from the session attribute or
 * stays null.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mgmt.Email;
import com.allemex.tsm.model.mgmt.EmailList;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mgmt.EmailService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = { "Management" })
public class EmailController {

	private final EmailService emailService;
	private final IMqService mqService;

	@Autowired
	public EmailController(EmailService emailService, IMqService mqService) {
		this.emailService = emailService;
		this.mqService = mqService;
	}

	@RequestMapping(path = "/V1/Management/Email", method = RequestMethod.GET)
	@ResponseBody
	public EmailList getEmail() {

		List<Email> emailList = emailService.getEmailList();

		// fill to model list
		EmailList emails = new EmailList();

		// The service list is placed as-is into a fresh EmailList wrapper.
		emails.setEmail(emailList);
		return emails;
	}

	@RequestMapping(path = "/V1/Management/Email", method = RequestMethod.POST)
	@ResponseBody
	public PostResult createEmail(HttpServletRequest servletRequest, @RequestBody EmailList emailListModel) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");

		String uid = null;
		if (sessionInfo != null) {
			uid = sessionInfo.getUid();
		}

		// The UIDs in the returned PostResult drive the notifications. Each one is reloaded after
		// creation, so the parent uid is read from the stored entry and not from the request body.
		PostResult postResult = emailService.createEmail(emailListModel);

		// send DB update message
		ArrayList<MQMessage> dbMsg = new ArrayList<MQMessage>();

		List<String> uids = postResult.getUID();
		// The loop runs once per created uid. If the service reports none, no message is built and
		// the send below is skipped.
		for (String guid : uids) {

			Email email = emailService.getEmail(guid);

			MQMessage mqMessage = new MQMessage();
			mqMessage.setMesgType("DBUpdateMsg");

			DBUpdateMsg updateMessage = new DBUpdateMsg(email.getUid(), email.getParentUID(), 0x1000000FL, 1, uid);

			mqMessage.setMessage(updateMessage);

			dbMsg.add(mqMessage);
		}

		// send database update message
		if (dbMsg.size() != 0) {
			mqService.sendDatabaseUpdateMsg(dbMsg, null);
		}
		
		return postResult;
	}

	@RequestMapping(path = "/V1/Management/Email/{EmailUID}", method = RequestMethod.PUT)
	public void updateEmail(HttpServletRequest servletRequest, @PathVariable(value = "EmailUID") String emailUID,
			@RequestBody EmailList emailList) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");

		ArrayList<MQMessage> dbMsg = new ArrayList<MQMessage>();

		String uid = null;
		if (sessionInfo != null) {
			uid = sessionInfo.getUid();
		}
		// The update runs first, and the entry is then reloaded to get its parent uid. The message
		// carries the path's emailUID, not the uid of the reloaded entry.
		emailService.updateEmail(emailUID, emailList);

		Email email = emailService.getEmail(emailUID);

		MQMessage mqMessage = new MQMessage();
		mqMessage.setMesgType("DBUpdateMsg");

		DBUpdateMsg updateMessage = new DBUpdateMsg(emailUID, email.getParentUID(), 0x1000000FL, 2, uid);

		mqMessage.setMessage(updateMessage);

		dbMsg.add(mqMessage);

		// send database update message
		if (dbMsg.size() != 0) {
			mqService.sendDatabaseUpdateMsg(dbMsg, null);
		}
	}

}
