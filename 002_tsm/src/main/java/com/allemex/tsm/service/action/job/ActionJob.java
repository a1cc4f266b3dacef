/*
 * Serves as both the base class for action jobs and a Quartz dispatcher. Subclass constructors
 * fill the package-private fields, and their execute overrides use the shared helpers.
 * getConsoleActionLevel reads the level, and sendActionMessage publishes an ActionMessage on the
 * MGMT topic with a selector found from the event source. The base execute looks up the concrete
 * Job stored under KEY_ACTION_OBJECT in the job data map and runs it. _createCEPAction assembles
 * the rule-side description that each subclass's getAction returns.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.mq.ActionMessage;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.rule.CEPAction;
import com.allemex.tsm.service.mq.IMqService;

import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionJob implements Job {
	private static final Logger logger = LoggerFactory.getLogger(ActionJob.class.getName());
	/**
	 * Job-data key whose value is the concrete Job instance that the base execute delegates to.
	 */
	public static final String KEY_ACTION_OBJECT = "action_obejct";
	public static final String KEY_GROUP = "action_group";
	public static final String KEY_ID = "action_id";
	public static final String KEY_DELAY_TIME = "action_delay_time";
	public static final String KEY_PERIODIC = "action_periodic";

	/**
	 * Set by each subclass constructor. recover makes a job run its undo variant instead of the
	 * normal action.
	 */
	IMqService mqService;
	List<EventMessage> events;
	Map<String, Object> paramProp;
	boolean recover;

	SsmRuleAction.SMActionType actionType;

	public ActionJob() {
		super();
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		if (context == null || context.getJobDetail() == null)
			return;

		Map<String, Object> jobDataMap = context.getJobDetail().getJobDataMap();
		if (jobDataMap == null)
			return;

		// Only a JobExecutionException from the delegate is caught and logged with the action id;
		// runtime exceptions propagate to Quartz.
		Job action = (Job) jobDataMap.get(KEY_ACTION_OBJECT);
		try {
			if (action != null)
				action.execute(context);
		}
		catch (JobExecutionException e) {
			logger.error("[SEND_ACTION] action ID[{}] {}", jobDataMap.get(KEY_ID), e.getMessage());
		}
	}

	protected static CEPAction _createCEPAction(String ruleId, String actionId,
			SsmRuleAction.SMActionType actionType, long acturatorType, String parameter) {
		CEPAction cepAction = new CEPAction();
		cepAction.setEventActionRuleId(ruleId);
		cepAction.setId(actionId);
		cepAction.setAction(actionType);
		cepAction.setActuatorType(acturatorType);
		cepAction.setParameter(parameter);
		return cepAction;
	}

	/**
	 * Parses the "action_level" string, so "500" gives 500 and an absent key gives 1000. A
	 * non-numeric value throws NumberFormatException, and paramProp must not be null.
	 */
	long getConsoleActionLevel(final Map<String, Object> paramProp) {
		long actionLevel = 1000L;
		if (paramProp.get("action_level") != null) {
			actionLevel = Long.parseLong((String) paramProp.get("action_level"));
		}
		return actionLevel;
	}

	/**
	 * Takes the service as a parameter rather than using the field. The selector comes from the
	 * notification's source type, id and parent id.
	 */
	void sendActionMessage(IMqService mqService, ActionMessage action, long actionLevel) {
		if (action.getMetaInfo() == null ||
				action.getMetaInfo().getEventMessageNotification() == null) {
			logger.info(
					"[SEND_ACTION] Action Msg doesn't have MetaInfo or EventSource. So can't find the selector.");
			return;
		}
		Map<String, Object> sel = mqService.findMqMsgSelector(action.getMetaInfo()
				.getEventMessageNotification()
				.getSourceType(), action.getMetaInfo().getEventMessageNotification().getSourceID(),
				action.getMetaInfo().getEventMessageNotification().getSourceParentID());
		// When a selector is found, CMS_GROUP_LEVEL is added to it. When none is found, the
		// message is still sent with a null selector.
		if (sel != null)
			sel.put("CMS_GROUP_LEVEL", actionLevel);

		logger.debug("[SEND_ACTION] action type={}, selector={}", action.getType(), sel);
		MQMessage msg = new MQMessage();
		msg.setMesgType("ActionMessage");
		msg.setMessage(action);
		mqService.sendJSON(IMqService.TOPIC.MGMT_TOPIC, msg, sel);
	}
}
