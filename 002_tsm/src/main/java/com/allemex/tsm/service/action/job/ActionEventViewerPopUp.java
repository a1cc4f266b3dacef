/*
 * Shows the first triggering event in the console's event viewer. execute skips recover runs,
 * reads the action level, and calls actionConsoleEventPopUp. That method builds an ActionMessage
 * with the event notification and a target, and hands it to sendActionMessage, which tags the MQ
 * selector with the level. getAction writes the message1 and action_level parameters that the rule
 * later supplies back as paramProp.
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

public class ActionEventViewerPopUp extends ActionJob {
	private static final Logger logger = LoggerFactory.getLogger(
			ActionEventViewerPopUp.class.getName());
	/**
	 * Written as the message1 value by getAction.
	 */
	public static final String DEFAULT_MESSAGE = "{event}";

	public static enum PARAM {
		/**
		 * action_level matches the literal key that getConsoleActionLevel reads.
		 */
		recoveryTime, action_level, message1;
	};

	public ActionEventViewerPopUp(IMqService mqService, List<EventMessage> events,
			Map<String, Object> paramProp, boolean recover) {
		super();
		this.mqService = mqService;
		this.events = events;
		this.paramProp = paramProp;
		this.recover = recover;
	}

	@Override public void execute(final JobExecutionContext context) throws JobExecutionException {
		// This action has nothing to undo, so a recover run sends nothing.
		if (recover) {
			logger.debug("[ACTION] Console event popup action has not recover action");
			logger.debug("[ACTION] recover {}, {}", this.getClass().getSimpleName());
			return;
		}

		// Falls back to 1000 when paramProp has no action_level.
		long actionLevel = getConsoleActionLevel(paramProp);

		try {
			if (events != null && events.size() > 0) {
				EventMessage event = events.get(0);
				// Always passes 1, so the popup branch runs for every non-recover execution with
				// at least one event.
				actionConsoleEventPopUp(event, 1, actionLevel);
			}
		}
		catch (TSMException e) {
			logger.error("Action Event Viewer Popup - {}", e.getMessage());
		}
	}

	/**
	 * Only doEventPopUp equal to 1 sends anything; any other value returns without effect.
	 */
	public void actionConsoleEventPopUp(EventMessage eventMsg, long doEventPopUp, long actionLevel)
			throws TSMException {
		logger.debug("[ACTION] Check Popup event viewer");
		if (doEventPopUp == 1L) {
			ActionMessage action = new ActionMessage();
			if (action.getId() == null) {
				action.setId(UUID.randomUUID().toString());
			}
			EventMessageNotification event = new EventMessageNotification(eventMsg);
			MetaInfoType metaInfo = new MetaInfoType();
			TargetType target = new TargetType();
			metaInfo.setEventMessageNotification(event);
			// Sets bit 1 while keeping any bits already present: 0 becomes 1, and a type of 8
			// would become 9.
			if (action.getType() == 0) {
				action.setType(1L);
			}
			else {
				action.setType(action.getType() | 1L);
			}
			// The target id is "0", with the event's group id as its parent.
			target.setId(String.valueOf(0L));
			target.setParentID(event.getGroupID());
			target.setType(1L);

			action.setMetaInfo(metaInfo);
			action.setTarget(target);

			sendActionMessage(mqService, action, actionLevel);

			logger.debug("[ACTION] Popup event viewer");
		}
	}

	/**
	 * Example: actionLevel 500 and recoveryTime 0 give "message1={event}\naction_level=500\n". A
	 * positive recoveryTime adds a third line.
	 */
	public static CEPAction getAction(String ruleId,
			String actionId, long actionLevel, long recoveryTime) {

		StringBuilder parameter = new StringBuilder();
		parameter.append(PARAM.message1).append("=").append(DEFAULT_MESSAGE)
				.append("\n").append(PARAM.action_level).append("=").append(actionLevel).append("\n");
		if (recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}

		long actuatorType = 268435457L;

		return _createCEPAction(ruleId, actionId, SsmRuleAction.SMActionType.CS_POPUP_EVENT_VIEWER, actuatorType,
				parameter.toString());
	}
}
