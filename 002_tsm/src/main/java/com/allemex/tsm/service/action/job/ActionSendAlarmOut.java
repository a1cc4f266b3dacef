/*
 * Turns an alarm output on or off by publishing an ActionRequest to the action topic, and builds
 * the rule action text for it. The on/off choice travels in the request type, taken from
 * actionType. On a recovery run, execute swaps MG_ALARMOUT_ON and MG_ALARMOUT_OFF before sending,
 * so recovery reverses the triggering run. Only uid goes into the request parameters.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.action.ActionRequest;
import com.allemex.tsm.model.rule.CEPAction;
import com.allemex.tsm.service.mq.IMqService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cep action(MG_ALARMOUT_ON, MG_ALARMOUT_OFF)
 */
public class ActionSendAlarmOut extends ActionJob {

	private static final Logger logger = LoggerFactory.getLogger(ActionSendAlarmOut.class.getName());

	public static enum PARAM {
		uid,	// module id
		onoff,
		recoveryTime,
		pid
		;
	}

	public static final long DEFAULT_ALARMOUT_ON = 1;//event trigger
	public static final long DEFAULT_ALARMOUT_OFF	= 0;//event trigger Off

	public ActionSendAlarmOut(IMqService mqService, SsmRuleAction.SMActionType actionType, Map<String, Object> paramProp, boolean recover) {
		this.mqService	 = mqService;
		this.paramProp = paramProp;
		this.recover	 = recover;
		this.actionType	 = actionType;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Without parameters there is no uid to address, so nothing is sent.
		if (paramProp == null) {
			logger.debug("[ACTION] alarmout action has no params");
			return;
		}

		String guid	= (String) paramProp.get(PARAM.uid.toString());

		// recovery sends the opposite alarm-out state
		if (recover) {
			// The swap writes the actionType field itself, so this instance holds the flipped type
			// afterwards. Any type other than MG_ALARMOUT_ON becomes MG_ALARMOUT_ON.
			if (actionType.equals(SsmRuleAction.SMActionType.MG_ALARMOUT_ON)) {
				actionType = SsmRuleAction.SMActionType.MG_ALARMOUT_OFF;
			} else {
				actionType = SsmRuleAction.SMActionType.MG_ALARMOUT_ON;
			}
			logger.debug("[ACTION] recover {}, {}" ,this.getClass().getSimpleName(), actionType.toString());
		}

		ActionRequest request = new ActionRequest();
		request.setId(UUID.randomUUID().toString());
		request.setType(actionType.toString());
		// The description tells recovery requests ("AlarmOut recover action") apart from normal
		// ones ("AlarmOut action").
		String description = recover ? "recover action":"action";
		request.setDescription("AlarmOut "+description);

		Map<String, String> param = new HashMap<>();
		param.put(PARAM.uid.toString(), guid);
		request.setParam(param);

		mqService.sendJSON(IMqService.TOPIC.ACTION_TOPIC, request, null);

	}

	public static CEPAction getAction(String ruleId, String actionId, SsmRuleAction.SMActionType actionType, long targetUID, long bAlarmOutEnable, long recoveryTime, long parentUID){
		StringBuilder parameter = new StringBuilder();
		// For example, target 5, enable 1, recoveryTime 10 and parent 2 give
		// "uid=5\nonoff=1\nrecoveryTime=10\npid=2\n"; pid is always written last.
		parameter.append(PARAM.uid)			.append("=").append(targetUID)		 .append("\n");
		parameter.append(PARAM.onoff)		.append("=").append(bAlarmOutEnable).append("\n");
		if(recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}
		parameter.append(PARAM.pid)	.append("=").append(parentUID).append("\n");

		return	_createCEPAction(ruleId, actionId, actionType, 8194L, parameter.toString());
	}
}
