/*
 * Builds and sends periodic event-report emails. getEventListForInterval collects the logs of the
 * last interval that an active rule schedule covers and attaches type and source names to them.
 * makeContents renders that list as an HTML table, with unit names from the channel and component
 * repositories and occurrence times shifted to each device's time zone. sendMailInfo then delivers
 * the HTML over SMTP with settings such as those CheckingEmailInfo reads from the stored email
 * configuration. It reports the outcome in a string map instead of throwing.
 */
package com.allemex.tsm.service.action;

import com.allemex.tsm.domain.EmailORM;
import com.allemex.tsm.domain.EmailReceiverORM;
import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleEvent;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.action.EventLogWithNames;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.repository.EmailRepository;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.repository.SsmRuleEventRepository;
import com.allemex.tsm.repository.SsmRuleRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.event.process.EventActionScheduleService;
import com.allemex.tsm.service.log.LogSearchService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class MailService {
	private static final Logger logger = LoggerFactory.getLogger("sm.rule.action");

	private final LogTypeRepository logTypeRepository;
	private final ChannelRepositoryV2 channelRepository;
	private final ComponentRepositoryV2 componentRepository;
	private final LogSearchService logSearchService;
	private final SsmRuleEventRepository ssmRuleEventRepository;
	private final SsmRuleRepository ssmRuleRepository;

	@Autowired
	public MailService(ComponentRepositoryV2 deviceRepository, LogSearchService logSearchService,
	                   SsmRuleRepository ssmRuleRepository, LogTypeRepository logTypeRepository,
	                   ChannelRepositoryV2 channelRepository, SsmRuleEventRepository ssmRuleEventRepository) {
		this.componentRepository = deviceRepository;
		this.logSearchService = logSearchService;
		this.ssmRuleRepository = ssmRuleRepository;
		this.logTypeRepository = logTypeRepository;
		this.channelRepository = channelRepository;
		this.ssmRuleEventRepository = ssmRuleEventRepository;
	}

	/**
	 * 저장한 메일 정보 읽기
	 */
	public Map<String, Object> CheckingEmailInfo(EmailRepository emailRepository) {
		Map<String, Object> result = new HashMap<String, Object>();

		if (emailRepository != null) {
			List<EmailORM> emailInfos = emailRepository.findAll();
			for (EmailORM emailInfo : emailInfos) {
				result.put("Subject", emailInfo.getSubject());
				result.put("SenderName", emailInfo.getSenderName());
				result.put("SenderAddress", emailInfo.getSenderAddress());
				result.put("SenderServer", emailInfo.getSenderServer());
				result.put("UseAuthentication", emailInfo.getUseAuthentication());
				result.put("SenderID", emailInfo.getSenderId());
				result.put("SenderPassword", emailInfo.getSenderPassword());
				result.put("SMTPPort", emailInfo.getSmtpPort());
				result.put("UseSSL", emailInfo.getUseSsl());
				result.put("SendInterval", emailInfo.getSendInterval());

				List<String> receivers = new ArrayList<String>();
				List<String> ccs = new ArrayList<String>();
				List<EmailReceiverORM> listOfEmailReceiverOrm = emailInfo.getEmailreceiverList();
				for (EmailReceiverORM receiver : listOfEmailReceiverOrm) {
					// An isCc value of 0 marks a TO recipient. Any other value, such as 1, files
					// the address under cc_list.
					if (receiver.getIsCc() == 0)
						receivers.add(receiver.getAddress());
					else ccs.add(receiver.getAddress());
				}

				result.put("receiver_list", receivers);
				result.put("cc_list", ccs);
			}

			if (result.size() == 0)
				return null;
		}
		return result;
	}

	/**
	 * Takes the logs that logSearchService returns for the given interval. It keeps a log only if
	 * isScheduled finds a rule schedule covering its detection time and getNames can resolve both
	 * of its LogType names. The result is never null: with no logs or no matches it is an empty
	 * list.
	 */
	public List<EventLogWithNames> getEventListForInterval(long intervalMin, long currentTimeMill, EventActionScheduleService eventActionScheduler) {
		List<LogMessage> logMessages = logSearchService.findLogForInterval(intervalMin, currentTimeMill);
		List<EventLogWithNames> eventLogWithNameList = new ArrayList<EventLogWithNames>();
		if (logMessages != null) {
			for (LogMessage log : logMessages) {
				if (isScheduled(log, eventActionScheduler)) {
					EventLogWithNames eventLogWithName = getNames(log);
					if (eventLogWithName != null) {
						eventLogWithNameList.add(eventLogWithName);
					}
				}
			}
		}
		return eventLogWithNameList;
	}

	/**
	 * Produces an HTML page with one table row per event: event name, unit name, detection time
	 * and occurrence time. The "Now" header and the detection times use the JVM default time zone.
	 * Occurrence times use the time zone of the source device.
	 */
	public String makeContents(List<EventLogWithNames> eventLogWithNameList, long currentTimeMill, long interval) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		SimpleDateFormat dateFormatNormalized = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		StringBuilder content = new StringBuilder();
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(currentTimeMill);

		content.append("<Head>");
		content.append("<title> Event List </title>");
		content.append("</Head>");
		content.append("<center><BR><h1>Event List</h1></center><BR>");
		content.append("<left><BR><h3>Now : ").append(dateFormat.format(currentCal.getTime())).append("</h3></left>");
		content.append("<left>(For : ").append(interval).append(" mins)</left>");
		content.append("<center><table border=\"2\">");
		content.append("<col width=\"20%\"/>");
		content.append("<col width=\"40%\"/>");
		content.append("<col width=\"20%\"/>");
		content.append("<col width=\"20%\"/>");
		content.append("<thead>");
		content.append("<tr><th>Event Type</th>");
		content.append("<th>Unit ID</th>");
		content.append("<th><h3>At System Manager</h3>Detection Time</th>");
		content.append("<th><h3>At Device</h3>Occurrence Time</th>");
		content.append("</tr></thead>");
		content.append("<tbody>");
		// Caches unit names for this call only, so repeated source UIDs cost one pair of
		// repository lookups.
		Map<String, String> sourceNameMap = new HashMap<String, String>();
		for (EventLogWithNames log : eventLogWithNameList) {
			content.append("<tr>");
			content.append("<td>");
			// The first column reads "source-type", falling back to "undefined" for the source and
			// to the log GUID for the type. A log with no type name under category "Camera" shows
			// as "Camera-" followed by the GUID.
			content.append((log.getEventSourceName() != null && !log.getEventSourceName().equals(""))
					? log.getEventSourceName() : "undefined");
			content.append("-").append((log.getEventTypeName() != null && !log.getEventTypeName().equals(""))
					? log.getEventTypeName() : log.getLog().getGuid());
			content.append("</td>");
			content.append("<td>");
			CharSequence UID = makeUIDName(sourceNameMap, log.getLog().getSourceUid(), log.getLog().getSourcePid());
			// makeChannelName returns an empty string when neither the channel nor the device is
			// found. The cell then shows "_" rather than being left blank.
			content.append((UID.length() == 0) ? "_" : UID);
			content.append("</td>");
			content.append("<td>");
			Calendar detectCal = Calendar.getInstance();
			detectCal.setTimeInMillis(log.getLog().getDetectionTime());
			content.append(dateFormat.format(detectCal.getTime()));
			content.append("</td>");
			content.append("<td>");
			// An occurrence time of 0 means the device gave none, and the cell shows "-".
			if (log.getLog().getOccurrenceTime() != 0) {
				Calendar occurrenceCalendar;
				// For device, system and HA logs the source UID names the device itself. For other
				// logs the device is the source PID, so that ID is used to find the time zone.
				if (log.getLog().getLogType() == EventConstant.EVENT_SOURCE.EST_DEVICE.getType() || log.getLog().getLogType() == EventConstant.EVENT_SOURCE.EST_SYSTEM.getType() ||
						log.getLog().getLogType() == EventConstant.EVENT_SOURCE.EST_HA.getType()) {
					occurrenceCalendar = getDeviceLocalTime(log.getLog().getSourceUid(), log.getLog().getOccurrenceTime());
				} else {
					occurrenceCalendar = getDeviceLocalTime(log.getLog().getSourcePid(), log.getLog().getOccurrenceTime());
				}
				// The formatter is shared across rows, so its zone must be reset for each row
				// before formatting. Otherwise a row would print in the previous row's zone.
				dateFormatNormalized.setTimeZone(occurrenceCalendar.getTimeZone());
				content.append(dateFormatNormalized.format(occurrenceCalendar.getTime()));
			} else {
				content.append("-");
			}
			content.append("</td>");
			content.append("</tr>");
		}
		content.append("</tbody></table></center>");
		return content.toString();
	}

	/**
	 * Sends one HTML email and reports the outcome as RESULT_CODE "1" with a success MESSAGE, or
	 * "0" with the exception message. Only MessagingException is caught, including bad addresses
	 * from writeMimeMsg. A success is turned back to "0" if closing the transport then fails.
	 */
	public Map<String, String> sendMailInfo(String subject, String senderAddress, String senderServer, long useAuthentication,
	                                        String senderID, String senderPassword, long smtpPort, long useSSL,
	                                        ArrayList<String> receiverList, ArrayList<String> ccList, String contents) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", String.valueOf(0));

		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", senderServer);
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		props.put("mail.smtp.connectiontimeout", 5000);
		if (useSSL == 1) {
			props.setProperty("mail.smtp.ssl.enable", "true");
		} else {
			props.setProperty("mail.smtp.ssl.enable", "false");
		}

		if (useAuthentication == 0) {
			props.put("mail.smtp.auth", "false");
		} else {
			props.put("mail.smtp.auth", "true");
		}

		Transport tp = null;
		try {
			Session session;
			// The authenticator is attached only when useAuthentication is non-zero. Otherwise the
			// session is created without credentials.
			if (String.valueOf(props.get("mail.smtp.auth")).contains("false")) {
				session = Session.getInstance(props);
			} else {
				Authenticator auth = new SMTPAuthenticator(senderID, senderPassword);
				session = Session.getInstance(props, auth);
			}
			MimeMessage msg = writeMimeMsg(subject, senderAddress, receiverList, ccList, contents, session);

			tp = session.getTransport();

			logger.info("Try to connect SMTP[{}:{}]...", senderServer, smtpPort);
			tp.connect();
			logger.info("SMTP[{}:{}] connected.", senderServer, smtpPort);

			logger.info("Try to send email...[{}:{}]", senderServer, smtpPort);
			// getAllRecipients returns both the TO and CC addresses that writeMimeMsg added, so
			// every listed receiver gets the message.
			tp.sendMessage(msg, msg.getAllRecipients());
			logger.info("Send email. [{}:{}]", senderServer, smtpPort);

			logger.info("[EMAIL] Send...... email to {} recievers {}", receiverList.size() + ccList.size(), (useSSL == 1) ? "through SSL" : "");
			resultMap.put("RESULT_CODE", String.valueOf(1));
			resultMap.put("MESSAGE", "Success to send a Email");

		} catch (MessagingException e) {
			logger.error("[EMAIL] Send email with event list : {}", e.getMessage());
			resultMap.put("MESSAGE", e.getMessage());
		} finally {
			// The transport is closed only if connect succeeded. A failure before or during
			// connect leaves nothing to close.
			if (tp != null && tp.isConnected()) {
				try {
					tp.close();
				} catch (MessagingException e) {
					logger.error("[EMAIL] Send email with event list : {}", e.getMessage());
					resultMap.put("RESULT_CODE", String.valueOf(0));
					resultMap.put("MESSAGE", e.getMessage());
				}
			}
		}

		return resultMap;
	}

	/**
	 * Looks up two entries in the same LogType table: the log type gives the event type name and
	 * the log category gives the event source name. If either is missing the log is dropped,
	 * because the method returns null.
	 */
	private EventLogWithNames getNames(LogMessage log) {
		EventLogWithNames logWithName = new EventLogWithNames(log);
		LogType logType = logTypeRepository.findOne(log.getLogType());
		LogType logCategoryType = logTypeRepository.findOne(log.getLogCategory());

		if (logType != null && logCategoryType != null) {
			logWithName.setEventTypeName(logType.getName());
			logWithName.setEventSourceName(logCategoryType.getName());
			return logWithName;
		}
		return null;
	}

	/**
	 * Returns true if any matching rule's schedule contains the event's detection time. The
	 * short-circuit OR stops calling isInSchedule once one rule matches. An event with no matching
	 * rules returns false.
	 */
	private boolean isScheduled(LogMessage event, EventActionScheduleService eventActionScheduler) {
		boolean isScheduled = false;

		Iterable<SsmRule> ruleList = selectAllByTrigger(event.getSourceUid(), event.getLogType(), event.getGuid());

		for (SsmRule rule : ruleList) {
			isScheduled = isScheduled || eventActionScheduler.isInSchedule(rule.getScheduleGuid(), event.getDetectionTime(), rule.getRuleId());
		}

		return isScheduled;
	}

	/**
	 * Gathers the rules triggered by this source and log type, keeping only enabled ones. It also
	 * gathers rules of rule type 0 whose rule ID equals the given ID (callers pass the event
	 * GUID). The second query's rules are added without the enable filter. The HashSet drops rules
	 * that come back from both queries, as judged by SsmRule's equals.
	 */
	private Iterable<SsmRule> selectAllByTrigger(String sourceId, int type, String ruleId) {
		List<SsmRuleEvent> ruleEvents = ssmRuleEventRepository.findBySourceAndType(sourceId, type);

		Set<SsmRule> rules = new HashSet<SsmRule>();
		if (ruleEvents != null) {
			for (SsmRuleEvent event : ruleEvents) {
				if (event.getRule().isEnable()) {
					rules.add(event.getRule());
				}

			}
		}
		List<SsmRule> innerRules = ssmRuleRepository.findByRuleTypeAndRuleId(0, ruleId);
		if (innerRules != null) {
			rules.addAll(innerRules);
		}

		return rules;
	}

	/**
	 * Memoizes by uID alone. A later log with the same uID but a different deviceUID reuses the
	 * name built for the first one, and empty names are cached too.
	 */
	private String makeUIDName(Map<String, String> sourceNameMap, String uID, String deviceUID) {
		if (!sourceNameMap.containsKey(uID)) {
			String contents = makeChannelName(uID, deviceUID);
			sourceNameMap.put(uID, contents);
			return contents;
		} else {
			return sourceNameMap.get(uID);
		}
	}

	/**
	 * Joins the channel part and the device part. A camera channel "A" on device "B" gives
	 * "CameraName : (A)DeviceName : B()". Channel types other than the two handled add nothing,
	 * and a missing device adds nothing.
	 */
	private String makeChannelName(String uID, String deviceUID) {
		ChannelV2 channel = channelRepository.findOne(uID);
		StringBuilder contents = new StringBuilder();

		if (channel != null) {
			long uIDType = channel.getType();
			String uIDName = channel.getName();

			switch ((int) uIDType) {
				case 8192://카메라
					contents.append("CameraName : ").append("").append("(").append(uIDName).append(")");
					break;
				case 8193://센서
					contents.append("SensorName : ").append("").append("(").append(uIDName).append(")");
					break;
				default:
					break;
			}

		}

		ComponentV2 device = componentRepository.findOne(deviceUID);
		if (device != null) {
			contents.append("DeviceName : ").append(device.getName()).append("(").append("").append(")");
		}

		return contents.toString();
	}

	//장치의 타임존 기준으로 시각 변환
	private Calendar getDeviceLocalTime(String sourcePID, long timeMill) {
		// If the device is not found, the calendar keeps the JVM default time zone and the time is
		// shown unconverted.
		Calendar calendar = Calendar.getInstance();
		ComponentV2 device = componentRepository.findOne(sourcePID);

		if (device != null) {
			// getGmt() is in minutes with an inverted sign: a value of -540 becomes "GMT+09:00",
			// which is nine hours ahead of UTC, and -330 becomes "GMT+05:30".
			long offsetMinutes = -device.getTimeZone().getGmt();
			String timeZoneGMT = String.format("GMT%s%02d:%02d", (offsetMinutes < 0) ? "-" : "+",
					Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
			calendar.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));
		}
		calendar.setTimeInMillis(timeMill);
		return calendar;
	}

	/**
	 * Supplies the sender ID and password whenever the mail session asks for credentials. It is
	 * used only when authentication is enabled.
	 */
	private class SMTPAuthenticator extends Authenticator {
		String id;
		String pw;

		public SMTPAuthenticator(String id, String pw) {
			this.id = id;
			this.pw = pw;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(id, pw);
		}
	}

	/**
	 * Builds the message with the sent date set to now, one TO entry per receiver and one CC entry
	 * per cc address. The subject is UTF-8 and the body is UTF-8 HTML. A malformed address makes
	 * InternetAddress throw AddressException, a MessagingException that sendMailInfo reports as a
	 * failure.
	 */
	private MimeMessage writeMimeMsg(String subject, String senderAddress, ArrayList<String> receiverList, ArrayList<String> ccList, String contents, Session session) throws MessagingException {
		MimeMessage msg = new MimeMessage(session);
		msg.setSentDate(new Date());
		InternetAddress from = new InternetAddress(senderAddress);

		msg.setFrom(from);
		for (String emailAddress : receiverList) {
			InternetAddress to = new InternetAddress(emailAddress);
			msg.addRecipient(Message.RecipientType.TO, to);
		}
		for (String emailAddress : ccList) {
			InternetAddress tocc = new InternetAddress(emailAddress);
			msg.addRecipient(Message.RecipientType.CC, tocc);
		}
		msg.setSubject(subject, "UTF-8");

		msg.setContent(contents, "text/html; charset=UTF-8");

		return msg;
	}
}
