/*
 * Builds and sends a console sound notification for a rule event, and builds the rule action text
 * that schedules it. execute skips recovery runs, reads the console action level and hands the
 * first event to actionConsoleSound. That method wraps the event in a notification, lets
 * doMakeASound fill the message id, type flag and target, then sends the message with the level.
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
 * cep action(CS_PLAY_SOUND)
 * console make sound action
 */
public class ActionMakeSound extends ActionJob {

	private static final Logger logger = LoggerFactory.getLogger(ActionMakeSound.class.getName());

	/**
	 * Keys of the key=value parameter text written by getAction; each enum's toString() form is
	 * the literal key.
	 */
	public enum PARAM {
		onoff,
		action_level,
		recoveryTime
	}

	/**
	 * getAction always writes this as onoff, but execute does not read it and always passes 1 to
	 * actionConsoleSound.
	 */
	public static final String DEFAULT_ONOFF = "on";//default params

	public ActionMakeSound (IMqService mqService, List<EventMessage> events, Map<String, Object> paramProp, boolean recover) {
		this.mqService = mqService;
		this.events = events;
		this.paramProp = paramProp;
		this.recover = recover;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// A recovery run sends nothing; only the triggering run makes a sound.
		if (recover) {
			logger.debug("Console event popup action has not recover action");
			return;
		}

		long actionLevel = getConsoleActionLevel(paramProp);

		try {
			// Only the first event is used. A null or empty list sends nothing, and a TSMException
			// from sending is logged, not rethrown.
			if (events != null && events.size() > 0) {
				EventMessage event = events.get(0);
				actionConsoleSound(event, 1, actionLevel);
			}
		} catch (TSMException e) {
			logger.error(this.getClass().getCanonicalName() + " - {}", e.getMessage());
		}
	}

	/**
	 * @param doMakeASound 0 : off 1 : on
	 */
	public void actionConsoleSound(EventMessage eventMsg, long doMakeASound, long actionLevel) throws TSMException {
		logger.debug("[ACTION] Check Make sound");

		// Any value other than 1, including 0, returns without building a message.
		if (doMakeASound == 1) {
			ActionMessage action = new ActionMessage();

			EventMessageNotification eventNoti = new EventMessageNotification(eventMsg);

			MetaInfoType metaInfo = new MetaInfoType();
			TargetType target = new TargetType();

			metaInfo.setEventMessageNotification(eventNoti);

			// doMakeASound needs metaInfo to already hold the notification, because it reads the
			// group id from it for the target's parent.
			doMakeASound(action, metaInfo, target);

			action.setMetaInfo(metaInfo);
			action.setTarget(target);

			sendActionMessage(mqService, action, actionLevel);
		}
	}

	private void doMakeASound(ActionMessage action, MetaInfoType metaInfo, TargetType target) {
		if (action.getId() == null) {
			action.setId(UUID.randomUUID().toString());
		}

		// Both branches leave the 4 bit set: a type of 0 becomes 4, and an existing type such as 2
		// becomes 2 | 4 = 6.
		if (action.getType() == 0) {
			action.setType(4L);
		} else {
			action.setType(action.getType() | 4L);
		}
		action.setSubType(1);

		// The target is id "0" with the event's group id as parent and target type 1, the same
		// shape the instant viewer popup builds.
		target.setId(String.valueOf(0));
		target.setParentID(metaInfo.getEventMessageNotification().getGroupID());
		target.setType(1);

		logger.debug("[ACTION] Make sound");
	}

	public static CEPAction getAction(String ruleId, String actionId, long actionLevel, long recoveryTime){
		StringBuilder parameter = new StringBuilder();
		parameter.append(PARAM.onoff).append("=").append(DEFAULT_ONOFF).append("\n");
		parameter.append(PARAM.action_level).append("=").append(actionLevel).append("\n");
		// With actionLevel 3 and recoveryTime 0 the text is "onoff=on\naction_level=3\n"; the
		// recoveryTime line appears only for positive values.
		if(recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}
		return	_createCEPAction(ruleId, actionId, SsmRuleAction.SMActionType.CS_PLAY_SOUND, 268435457L, parameter.toString());
	}
}
