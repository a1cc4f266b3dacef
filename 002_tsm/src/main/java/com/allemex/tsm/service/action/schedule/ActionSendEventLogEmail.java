/*
 * Quartz job that emails a digest of the event logs from the last interval of minutes. The job
 * data map carries the agent ID and the interval, and also the working objects: the email
 * repository, the event-action schedule service and the mail service, stored under the key
 * constants below. MailService first loads the SMTP and recipient settings from the repository,
 * and the run stops if there are none. Otherwise it fetches the events for the interval that ends
 * now, formats them and sends one message.
 */
package com.allemex.tsm.service.action.schedule;

import com.allemex.tsm.model.action.EventLogWithNames;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.EmailRepository;
import com.allemex.tsm.service.action.MailService;
import com.allemex.tsm.service.event.process.EventActionScheduleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

@Transactional
/**
 * 
 * Send Event Email 

  Event 는 DB를 통해 읽어서 메일 발송
         
 *
 */

public class ActionSendEventLogEmail implements Job {
	private static final Logger logger = LoggerFactory.getLogger("sm.action.email");
	
	public static final String Key_EMAILID = "EmailID";
	public static final String Key_EMAILINTERVAL_MIN = "EMAILINTERVAL";
	public static final String Key_EMAIL_REPOSITORY = "Email_repository";
	public static final String Key_EVENT_ACTION_SCHEDULER = "Key_EVENT_ACTION_SCHEDULER";
	public static final String Key_EVENT_ACTION_MAIL_SERVICE = "Key_EVENT_ACTION_MAIL_SERVICE";
	public static final int DEFAULT_SEND_EMAIL_NOTI_INTERVAL_MIN = 1;
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("[TRY] Send Email with Event list");

		JobDataMap data = context.getJobDetail().getJobDataMap();

		String emailAgentID = data.getString(Key_EMAILID);
		long sendIntervalMin = data.getLong(Key_EMAILINTERVAL_MIN);
		EmailRepository emailRepository = (EmailRepository) data.get(Key_EMAIL_REPOSITORY);
		EventActionScheduleService eventActionScheduler = (EventActionScheduleService)data.get(Key_EVENT_ACTION_SCHEDULER);
		MailService mailService = (MailService) data.get(Key_EVENT_ACTION_MAIL_SERVICE);

		// getting the event list in the period.
		try {
			
			Map<String, Object> result = mailService.CheckingEmailInfo(emailRepository);

			if (result == null || result.size() == 0) {
				logger.info("[EMAIL] Can't get a email info : SMTP IP, Port, User Address... - (AgentID={})", emailAgentID);
				return;
			}
			// One timestamp is used for both the event query and the mail body, so the period
			// shown in the mail is the same one that was queried.
			long currentTimeMill = System.currentTimeMillis();
			
			List<EventLogWithNames> eventLogWithNameList = mailService.getEventListForInterval(sendIntervalMin, currentTimeMill,
					eventActionScheduler);

			if (eventLogWithNameList.size() == 0)
			{
				logger.info("[SUCCESS] Don't Send email cause No event in period({}min, AgentID={})",sendIntervalMin, emailAgentID);
			}else{
				logger.debug("[SUCCESS] Get the event list for sending email");
				String contents = mailService.makeContents(eventLogWithNameList, currentTimeMill, sendIntervalMin);
		
				// Both lists are read from the settings map. Mail is sent if either list has an
				// address, so a setup with only cc addresses still sends.
				List<String> receiver = (List<String>)result.get("receiver_list");
				List<String> ccReceiver = (List<String>)result.get("cc_list");
				if(receiver.size() > 0 || ccReceiver.size()> 0){
					// The authentication flag, the SMTP port and the SSL flag are cast to Long, so
					// the settings map must hold Long values under those keys.
					mailService.sendMailInfo((String) result.get("Subject"),
						(String) result.get("SenderAddress"), (String) result.get("SenderServer"),
						(Long) result.get("UseAuthentication"), (String) result.get("SenderID"),
						(String) result.get("SenderPassword"), (Long) result.get("SMTPPort"),
						(Long) result.get("UseSSL"), (ArrayList<String>) result.get("receiver_list"),
						(ArrayList<String>) result.get("cc_list"), contents);
					logger.info("[EMAIL] Send email successfully with event[{}mins]", sendIntervalMin);
				}
			}
		} catch (TSMException e) {
			// The exception is logged and not rethrown, so Quartz sees the run as finished and the
			// next trigger fires as usual.
			logger.error("sending periodic email - {}", e);

		}
	}
}
