/*
 * Forwards a PTZ request of a caller-chosen action type to the action topic, using the camera uid
 * and index from paramProp. A recover run sends PTZ_TSG_OFF as the index instead. getAction writes
 * the matching "key=value" lines, so the keys stored in a rule's parameter string are the same
 * ones execute reads.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.action.ActionRequest;
import com.allemex.tsm.model.event.EventMessage;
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

public class ActionCamPTZTSG extends ActionJob {
	private static final Logger logger = LoggerFactory.getLogger(ActionCamPTZTSG.class.getName());
	/**
	 * Index value sent on recover runs; it is not final, so reassigning it changes every later
	 * recover request.
	 */
	public static String PTZ_TSG_OFF = "0";

	public static enum PARAM {
		uid, index, recoveryTime;
	}

	public ActionCamPTZTSG(IMqService mqService, SsmRuleAction.SMActionType actionType,
			List<EventMessage> events,
			Map<String, Object> paramProp, boolean recover) {
		super();
		this.mqService = mqService;
		this.events = events;
		this.paramProp = paramProp;
		this.recover = recover;
		this.actionType = actionType;
	}

	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {
		// Only paramProp is checked; the events list is not used by this job.
		if (paramProp == null) {
			logger.debug("talk action has no param");
			return;
		}

		ActionRequest request = new ActionRequest();
		request.setId(UUID.randomUUID().toString());
		request.setType(actionType.toString());

		Map<String, String> param = new HashMap<>();
		param.put(PARAM.uid.toString(), (String) paramProp.get(PARAM.uid.toString()));

		// Example: paramProp index "4" sends "4" normally and "0" when recover is true.
		param.put(PARAM.index.toString(),
				recover ? PTZ_TSG_OFF : (String) paramProp.get(PARAM.index.toString()));

		request.setParam(param);

		mqService.sendJSON(IMqService.TOPIC.ACTION_TOPIC, request, null);
	}

	/**
	 * Example: targetUID 7, index 4, recoveryTime 0 gives "uid=7\nindex=4\n". A positive
	 * recoveryTime adds a recoveryTime line after the index.
	 */
	public static CEPAction getAction(String ruleId, String id, SsmRuleAction.SMActionType actionType,
			long targetUID, long index, final long recoveryTime) {
		StringBuilder parameter = new StringBuilder();
		parameter.append(PARAM.uid).append("=").append(targetUID).append("\n");
		parameter.append(PARAM.index).append("=").append(index).append("\n");
		if (recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}

		return _createCEPAction(ruleId, id, actionType, 8192L,
				parameter.toString());
	}
}
