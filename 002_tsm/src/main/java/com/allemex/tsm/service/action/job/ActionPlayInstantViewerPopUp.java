/*
 * Opens a live or playback viewer for a camera on the console when a rule fires, and builds the
 * rule action text for it. execute skips recovery runs and runs that lack cam_id or record, copies
 * cam_id, record and action_level into a string map, and passes the first event to
 * actionConsoleInstantViewer. That method parses record and level, builds the message, lets
 * doViewerPopUp set the type flags, camera and target, and sends it with the level.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.action.InstantViewerType;
import com.allemex.tsm.model.action.MetaInfoType;
import com.allemex.tsm.model.action.TargetType;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.mq.EventMessageNotification;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.ActionMessage;
import com.allemex.tsm.model.rule.CEPAction;
import com.allemex.tsm.service.mq.IMqService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cep action(CS_POPUP_INSTANT_VIEWER, CS_POPUP_PLAYBACK_VIEWER)
 * console viewer popup action
 */
public class ActionPlayInstantViewerPopUp extends ActionJob {

	private static final Logger logger = LoggerFactory.getLogger(ActionPlayInstantViewerPopUp.class.getName());

	public enum PARAM {
		cam_id,
		record,
		action_level,
		recoveryTime
	}

	/**
	 * actionType picks the playback or instant viewer flag in doViewerPopUp; any other type adds
	 * no viewer flag.
	 */
	public ActionPlayInstantViewerPopUp (IMqService mqService, List<EventMessage> events, SsmRuleAction.SMActionType actionType, Map<String, Object> paramProp, boolean recover) {
		this.mqService = mqService;
		this.events = events;
		this.actionType = actionType;
		this.paramProp = paramProp;
		this.recover = recover;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// No popup is sent on recovery; the scheduled fire time is only logged.
		if (recover) {
			logger.debug("[ACTION] instant viewer popup action has not recover action");
			logger.debug("[ACTION] recover {}, {}" ,this.getClass().getSimpleName(), context.getScheduledFireTime());
			return;
		}

		// Both cam_id and record must be present, or the job does nothing. The values must be
		// Strings because of the casts below.
		if(!paramProp.containsKey(PARAM.cam_id.toString()) || !paramProp.containsKey(PARAM.record.toString())) {
			return;
		}

		String camID		= (String) paramProp.get(PARAM.cam_id.toString());
		String record		= (String) paramProp.get(PARAM.record.toString());
		String actionLevel	= (String) paramProp.get(PARAM.action_level.toString());

		// The values move into a String map because actionConsoleInstantViewer takes them in that
		// form, keyed by the same PARAM names.
		Map<String, String> param = new HashMap<>();
		param.put(PARAM.cam_id.toString(), camID);
		param.put(PARAM.record.toString(), record);
		param.put(PARAM.action_level.toString(), actionLevel);

		try {
			// Only the first event is used. A null or empty list sends nothing, and a TSMException
			// is logged rather than rethrown.
			if (events != null && events.size() > 0) {
				//console popup event publish
				EventMessage event = events.get(0);
				actionConsoleInstantViewer(event, actionType, param);
			}
		} catch (TSMException e) {
			logger.error(this.getClass().getCanonicalName() + " - {}", e.getMessage());
		}
	}

	public void actionConsoleInstantViewer(EventMessage event, SsmRuleAction.SMActionType actionType, Map<String, String> param) throws TSMException {
		String camID				= param.get(PARAM.cam_id.toString());
		// record and action_level must be decimal text. Otherwise Long.parseLong throws
		// NumberFormatException, which is not a TSMException and is not caught by execute.
		long doRecord				= Long.parseLong(param.get(PARAM.record.toString()));
		long actionLevel			= Long.parseLong(param.get(PARAM.action_level.toString()));

		logger.debug("[ACTION] Check Popup instant viewer");
		ActionMessage action = new ActionMessage();

		// A new message gets a random UUID as its id when none is set.
		if (action.getId() == null) {
			action.setId(UUID.randomUUID().toString());
		}

		EventMessageNotification eventNoti = new EventMessageNotification(event);

		MetaInfoType metaInfo = new MetaInfoType();
		TargetType target = new TargetType();

		metaInfo.setEventMessageNotification(eventNoti);

		// doViewerPopUp fills action, metaInfo and target in place; they are attached to the
		// message only afterwards.
		doViewerPopUp(event, camID, doRecord, action, metaInfo, target, actionType);

		action.setMetaInfo(metaInfo);
		action.setTarget(target);

		sendActionMessage(mqService, action, actionLevel);

	}

	private void doViewerPopUp(EventMessage event, String camID, long record, ActionMessage action, MetaInfoType metaInfo, TargetType target, SsmRuleAction.SMActionType actionType) {
		// Flags are ORed into the existing type. From a type of 0, an instant viewer with record 1
		// gets 2 | 0x10 = 0x12 (18), and a playback viewer without record gets 0x20 (32).
		if (actionType == SsmRuleAction.SMActionType.CS_POPUP_PLAYBACK_VIEWER) {
			action.setType(action.getType() | 0x20L);
		} else if (actionType == SsmRuleAction.SMActionType.CS_POPUP_INSTANT_VIEWER) {
			action.setType(action.getType() | 2L);
		}

		// Any nonzero record value adds the 0x10 flag, for either viewer type.
		if (record != 0) {
			action.setType(action.getType() | 0x10L);
		}

		InstantViewerType type = new InstantViewerType();
		type.setCamID(camID);

		metaInfo.setInstantViewer(type);

		// The target is id "0" with the event's group id as parent; the camera travels in
		// metaInfo, not in the target.
		target.setId(String.valueOf(0));
		target.setParentID(event.getGroupID());
		target.setType(1);

		logger.debug("[ACTION] Popup instant viewer");
	}

	public static CEPAction getAction(String ruleId, String actionId, SsmRuleAction.SMActionType actionType, long actionLevel, long targetUID, long bInstantViewerRecord, long recoveryTime){
		StringBuilder parameter = new StringBuilder();
		// targetUID becomes cam_id. For example, camera 15, record 1, level 2 and recoveryTime 0
		// give "cam_id=15\nrecord=1\naction_level=2\n".
		parameter.append(PARAM.cam_id)		  .append("=").append(targetUID).append("\n");
		parameter.append(PARAM.record)		  .append("=").append(bInstantViewerRecord).append("\n");
		parameter.append(PARAM.action_level)  .append("=").append(actionLevel).append("\n");
		if(recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}
		return	_createCEPAction(ruleId, actionId, actionType, 268435457L, parameter.toString());
	}
}
