/*
 * Serves REST endpoints to read, create, update and delete recording schedules through
 * ScheduleService, then announces each write on the broker through IMqService as a batch of
 * "DBUpdateMsg" messages. Reads return the service's RecordingScheduleList unchanged. Each write
 * first takes the requester UID from the request's sessionInfo attribute, then calls the service,
 * and publishes only after that call returns, so an exception from the service means nothing is
 * sent. Create and delete build their messages in this class, while update receives a ready-made
 * message list from the service.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.RecordingSchedule;
import com.allemex.tsm.model.smdomain.RecordingScheduleList;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.schedule.ScheduleService;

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
@Api(tags = "Domain")
public class RecordingScheduleContoller {

	private final ScheduleService scheduleService;
	private final IMqService mq;

	@Autowired
	public RecordingScheduleContoller(final ScheduleService scheduleService, final IMqService mq) {
		this.scheduleService = scheduleService;
		this.mq = mq;
	}

	@RequestMapping(path = "/V1/Domain/Schedule/Recording/{ScheduleUID}", method = RequestMethod.GET)
	@ResponseBody
	public RecordingScheduleList getRecordingSchedule(@PathVariable("ScheduleUID") final String recodingScheduleUID) {
		return scheduleService.getRecordingSchedule(recodingScheduleUID);
	}

	@RequestMapping(path = "/V1/Domain/Schedule/Recording", method = RequestMethod.GET)
	@ResponseBody
	public RecordingScheduleList getRecordingScheduleList() {
		return scheduleService.getRecordingScheduleList();
	}

	@RequestMapping(path = "/V1/Domain/Schedule/Recording", method = RequestMethod.POST)
	@ResponseBody
	public RecordingScheduleList createRecodingSchedule(final HttpServletRequest servletRequest,
		@RequestBody final RecordingScheduleList scheduleList) {

		// If the sessionInfo attribute is missing, the requester UID stays null and is still
		// passed to the service and into every message.
		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

        // Message UIDs come from the list the service returns, not from the request body, so each
        // message carries the UID of a stored schedule.
        final RecordingScheduleList r = scheduleService.createRecordingSchedule(scheduleList, requesterUID);
        List <MQMessage> dbMsg = new ArrayList <> ();
        List <RecordingSchedule> recordingScheduleListObject = r.getRecordingSchedule();
        // Builds one message per returned schedule; for example, three created schedules give
        // three messages, which are sent together in one broker call.
        for (RecordingSchedule recordingSchedule : recordingScheduleListObject)
        {
            final String recodingScheduleUID = recordingSchedule.getUid();
            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
		    // Uses the same type constant as delete and differs from it only in the fourth
		    // argument (1 here, 4 on delete); the parent UID is always null for recording
		    // schedules.
		    DBUpdateMsg updateMessage = new DBUpdateMsg(recodingScheduleUID, null, 0x10000009, 1, requesterUID);
            mqMessage.setMessage(updateMessage);
            dbMsg.add(mqMessage);
        }

        // When the service returns no schedules, the send is skipped and nothing is published.
        if (dbMsg.size() != 0)
            mq.sendDatabaseUpdateMsg(dbMsg, null);
		return r;
	}

	@RequestMapping(path = "/V1/Domain/Schedule/Recording/{ScheduleUID}", method = RequestMethod.PUT)
	public void updateRecordingSchedule(final HttpServletRequest servletRequest,
		@RequestBody final RecordingScheduleList recodingScheduleList,
		@PathVariable("ScheduleUID") final String recodingScheduleUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

		// Both the path UID and the body go to the service, which decides what to change and
		// builds the messages to publish.
		List <MQMessage> dbMsg = scheduleService.updateRecordingSchedule(recodingScheduleUID, recodingScheduleList, requesterUID);
        if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);
	}

	@RequestMapping(path = "/V1/Domain/Schedule/Recording/{ScheduleUID}", method = RequestMethod.DELETE)
	public void deleteRecordingSchedule(final HttpServletRequest servletRequest,
		@PathVariable("ScheduleUID") final String recodingScheduleUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

		// The delete runs before the message is built, so a failed delete throws before anything
		// reaches the broker.
		scheduleService.deleteRecordingSchedule(recodingScheduleUID, requesterUID);
		List <MQMessage> dbMsg = new ArrayList <> ();
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        // The message is built from the path UID alone, whatever the service deleted.
        DBUpdateMsg updateMessage = new DBUpdateMsg(recodingScheduleUID, null, 0x10000009, 4, requesterUID);
		mqMessage.setMessage(updateMessage);
		dbMsg.add(mqMessage);
		
		// At this point the list always holds exactly one message, so a delete that returns
		// normally always publishes once.
		if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);

	}
}
