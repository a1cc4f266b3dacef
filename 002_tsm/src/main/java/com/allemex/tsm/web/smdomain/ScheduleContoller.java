/*
 * Serves REST endpoints for schedules, passing reads straight to ScheduleService and following
 * each write with a batch of database-update messages through IMqService. Create builds its
 * messages here, re-reading each new schedule to get its parent UID. Update and delete publish the
 * message list the service returns. Every write reads the requester UID from the sessionInfo
 * request attribute first, and publishes only after the service call returns and only when the
 * list is not empty.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.Schedule;
import com.allemex.tsm.model.smdomain.ScheduleList;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.schedule.ScheduleService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Domain")
public class ScheduleContoller {

	/**
	 * Both dependencies are set by field injection, so the controller needs Spring to fill them;
	 * creating it with plain new leaves them null.
	 */
	@Autowired
	private ScheduleService scheduleService;

	@Autowired
	private IMqService mq;

	@RequestMapping(path = "/V1/Domain/Schedule", method = RequestMethod.GET)
	public ScheduleList getScheduleList() {
		return scheduleService.getScheduleList();
	}

	@RequestMapping(path = "/V1/Domain/Schedule/{ScheduleUID}", method = RequestMethod.GET)
	public ScheduleList getSchedule(@PathVariable("ScheduleUID") final String scheduleUID) {
		return scheduleService.getSchedule(scheduleUID);
	}

	@RequestMapping(path = "/V1/Domain/Schedule", method = RequestMethod.POST)
	public PostResult createSchedule(final HttpServletRequest servletRequest,
		@RequestBody final ScheduleList scheduleList) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

		// The UID list in the returned PostResult drives the message loop below, one message per
		// created schedule.
		final PostResult r = scheduleService.createSchedule(scheduleList, requesterUID);

		ArrayList <MQMessage> dbMsg = new ArrayList <> ();
		MQMessage mqMessage = null;
		List <String> scheduleGuidList = r.getUID();
		Iterator <String> iteratorString = scheduleGuidList.iterator();

		while (iteratorString.hasNext()) {
			// Each created UID costs one extra read, and only the first entry of the result is
			// used, so the lookup must find the schedule that was just created; for example, two
			// new UIDs mean two reads and two messages.
			Schedule schedule = scheduleService.getSchedule(iteratorString.next()).getSchedule().get(0);
			String scheduleUID = schedule.getUid();
			String parentUID = schedule.getParentUID();

			mqMessage = new MQMessage();
			mqMessage.setMesgType("DBUpdateMsg");
			// Unlike recording schedules, this message carries the schedule's parent UID and uses
			// its own type constant.
			DBUpdateMsg updateMessage = new DBUpdateMsg(scheduleUID, parentUID, 0x10000007, 1, requesterUID);
			mqMessage.setMessage(updateMessage);
			dbMsg.add(mqMessage);
		}

		if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);
		return r;
	}

	@RequestMapping(path = "/V1/Domain/Schedule/{ScheduleUID}", method = RequestMethod.PUT)
	public void updateSchedule(final HttpServletRequest servletRequest,
		@RequestBody final ScheduleList scheduleList,
		@PathVariable("ScheduleUID") final String scheduleUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

		// The ScheduleUID path variable is not passed on; only the body tells the service which
		// schedules to update.
		ArrayList <MQMessage> dbMsg = scheduleService.updateSchedule(scheduleList, requesterUID);
		if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);
	}

	@RequestMapping(path = "/V1/Domain/Schedule/{ScheduleUID}", method = RequestMethod.DELETE)
	public void deleteSchedule(final HttpServletRequest servletRequest,
		@PathVariable("ScheduleUID") final String scheduleUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

		// The service both deletes the schedule and builds the messages; an empty result means no
		// publish.
		ArrayList <MQMessage> dbMsg = scheduleService.deleteSchedule(scheduleUID, requesterUID);
		if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);
	}
}
