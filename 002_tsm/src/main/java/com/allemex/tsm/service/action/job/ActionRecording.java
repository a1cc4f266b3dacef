/*
 * Sends a recording request for a target to the action topic when a rule fires, and builds the
 * rule action text that configures it. execute copies uid and period from the parameters, adds the
 * type of the first event, and publishes an ActionRequest typed by the configured action type.
 * getAction writes the uid, period and optional recoveryTime lines.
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

/**
 * cep recording action
 * sends a recording request with the event type to the action topic
 */
public class ActionRecording extends ActionJob {

	/**
	 * getAction writes uid, period and recoveryTime; eventType is not written there and is filled
	 * from the event in execute.
	 */
	public enum PARAM {
		uid,
		eventType,
		period,
		recoveryTime
	}

	public ActionRecording(IMqService mqService, SsmRuleAction.SMActionType type, List<EventMessage> events, Map<String, Object> paramProp, boolean recover) {
		this.mqService	 = mqService;
		this.actionType	 = type;
		this.events		 = events;
		this.paramProp = paramProp;
		this.recover	 = recover;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// The first event supplies the event type, so the list must hold at least one event.
		EventMessage event		= events.get(0);

		ActionRequest request = new ActionRequest();
		request.setId(UUID.randomUUID().toString());
		request.setType(actionType.toString());

		Map<String, String>param = new HashMap<>();
		// Values are cast to String, so the parameter map must hold text; a missing key puts null
		// into the request.
		param.put(PARAM.uid.toString(), (String) paramProp.get(PARAM.uid.toString()));
		param.put(PARAM.eventType.toString(), String.valueOf(event.getType()));
		param.put(PARAM.period.toString(), (String) paramProp.get(PARAM.period.toString()));
		request.setParam(param);

		mqService.sendJSON(IMqService.TOPIC.ACTION_TOPIC, request, null);
	}

	/**
	 * make recording condition action 
	 */
	public static CEPAction getAction(String ruleId, String id, SsmRuleAction.SMActionType actionType, long targetUID, long eventRecordTimeSec, long recoveryTime) {
		// For example, target 7, period 30 and recoveryTime 0 give "uid=7\nperiod=30\n".
		StringBuilder parameter = new StringBuilder();
		parameter.append(PARAM.uid).append("=").append(targetUID).append("\n");
		parameter.append(PARAM.period).append("=").append(eventRecordTimeSec).append("\n");
		if(recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}
		
		return	_createCEPAction(ruleId, id, actionType, 8192L, parameter.toString());
	}
}
