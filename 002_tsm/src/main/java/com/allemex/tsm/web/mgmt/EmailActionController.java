/*
 * Exposes one POST endpoint that hands the request body straight to EmailService.emailTest and
 * returns its PostResult unchanged. Unlike EmailController, it reads no session and sends no
 * database-update message, so nothing else is told about the request.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.mgmt.EmailList;
import com.allemex.tsm.service.mgmt.EmailService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The controller for sending a test e-mail
 */
@RestController
@Api(tags = { "Management", "EventAction" })
public class EmailActionController {

	private final EmailService emailService;

	@Autowired
	public EmailActionController(EmailService emailService) {
		this.emailService = emailService;
	}

	@RequestMapping(path = "/V1/Management/EmailTest", method = RequestMethod.POST)
	public PostResult emailTest(@RequestBody EmailList emailListModel) {

		return emailService.emailTest(emailListModel);

	}


}
