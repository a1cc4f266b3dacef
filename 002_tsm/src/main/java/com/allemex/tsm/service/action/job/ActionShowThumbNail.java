/*
 * Shows an event thumbnail for a camera on the console when a rule fires, and builds the rule
 * action text for it. execute skips recovery runs, reads the console action level and requires
 * cam_id. It then passes the first event and the camera id to actionConsoleShowThumbnail, which
 * builds a type 64 message whose target id is the camera and sends it with the level.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.action.MetaInfoType;
import com.allemex.tsm.model.action.TargetType;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.mq.EventMessageNotification;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.ActionMessage;
import com.allemex.tsm.model.rule.CEPAction;
import com.allemex.tsm.service.mq.IMqService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cep action(CS_SHOW_THUMBNAIL)
 * console Show ThumbNail action
 */
public class ActionShowThumbNail extends ActionJob {

	private static final Logger logger = LoggerFactory.getLogger(ActionShowThumbNail.class.getName());

	/**
	 * Keys of the key=value parameter text; getAction writes cam_id, onoff, action_level and, when
	 * positive, recoveryTime.
	 */
	public enum PARAM {
		cam_id,
		onoff,
		recoveryTime,
		action_level,
		message1
	}

	public static final String DEFAULT_ON_OFF	= "on";

	public ActionShowThumbNail(IMqService mqService, List<EventMessage> events, Map<String, Object> paramProp, boolean recover) {
		this.mqService	 = mqService;
		this.events		 = events;
		this.paramProp	 = paramProp;
		this.recover	 = recover;
	}


	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// A thumbnail has no recovery step, so recovery runs send nothing.
		if (recover) {
			logger.debug("Console event popup action has not recover action");
			return;
		}

		long actionLevel = getConsoleActionLevel(paramProp);

		// Without a cam_id there is no target, so the job logs an error and sends nothing.
		if (!paramProp.containsKey(PARAM.cam_id.toString())) {
			logger.error("_doActionConsoleShowThumbnail :  wrong parameter info : {} is not paramter", PARAM.cam_id);
			return;
		}

		String camID = (String) paramProp.get(PARAM.cam_id.toString());

		try {
			// Only the first event is shown. A null or empty list sends nothing, and a
			// TSMException is logged, not rethrown.
			if (events != null && events.size() > 0) {
				EventMessage event = events.get(0);
				actionConsoleShowThumbnail(event, camID, actionLevel);
			}
		} catch (TSMException e) {
			logger.error(this.getClass().getCanonicalName() + " - {}", e.getMessage());
		}
	}

	public void actionConsoleShowThumbnail(EventMessage eventMsg, String camID, long actionLevel) throws TSMException {

		ActionMessage action = new ActionMessage();

		if (action.getId() == null) {
			action.setId(UUID.randomUUID().toString());
		}
		// The type is set outright to 64, not ORed like the sound and viewer flags, so no other
		// flag is carried.
		action.setType(64L);

		MetaInfoType metaInfo = new MetaInfoType();
		EventMessageNotification eventNoti = new EventMessageNotification(eventMsg);
		metaInfo.setEventMessageNotification(eventNoti);

		action.setMetaInfo(metaInfo);

		// Unlike the sound and viewer actions, the target is the camera itself, and no parent or
		// target type is set.
		TargetType target = new TargetType();
		target.setId(camID);

		action.setTarget(target);

		sendActionMessage(mqService, action, actionLevel);

		logger.debug("[ACTION] Show thumbnail");
	}

	public static CEPAction getAction(String ruleId, String actionId, long targetUID, long actionLevel, long recoveryTime){
		StringBuilder parameter = new StringBuilder();
		// For example, camera 9, level 1 and recoveryTime 0 give
		// "cam_id=9\nonoff=on\naction_level=1\n".
		parameter.append(PARAM.cam_id)		  .append("=").append(targetUID).append("\n");
		parameter.append(PARAM.onoff)		  .append("=").append(DEFAULT_ON_OFF).append("\n");
		parameter.append(PARAM.action_level)  .append("=").append(actionLevel).append("\n");
		if(recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}
		return	_createCEPAction(ruleId, actionId, SsmRuleAction.SMActionType.CS_SHOW_THUMBNAIL, 268435457L, parameter.toString());
	}
}
