/*
 * Plays a sound on a target module when a rule fires, and builds the rule action text for it.
 * execute skips recovery runs, missing parameters and index 0. It then publishes an MG_PLAY_SOUND
 * ActionRequest with the uid and index to the action topic.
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

public class ActionTalkThroughCam  extends ActionJob{

	private static final Logger logger = LoggerFactory.getLogger(ActionTalkThroughCam.class.getName());

	public enum PARAM {
		uid,				// 발생시킬 모듈의 식별자(jcu)
		index,
		fileName,
		recoveryTime
	}
	
	public ActionTalkThroughCam (IMqService mqService, Map<String, Object> paramProp, boolean recover) {
		this.mqService	 = mqService;
		this.paramProp	 = paramProp;
		this.recover	 = recover;
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// A played sound has no recovery step, so recovery runs send nothing.
		if (recover) {
			logger.debug("talk action has not recover action");
			return;
		}

		if (paramProp == null) {
			logger.debug("talk action has no param");
			return;
		}

		String actuator	= (String) paramProp.get(PARAM.uid.toString());
		// index must be present as decimal text, or Long.parseLong fails before the zero check.
		long talkIndex  = Long.parseLong((String) paramProp.get(PARAM.index.toString()));

		// Index 0 means no sound, as in the getAction contract, so nothing is published.
		if(talkIndex == 0) {
			return;
		}
		
		ActionRequest request = new ActionRequest();
		request.setId(UUID.randomUUID().toString());
		request.setType(SsmRuleAction.SMActionType.MG_PLAY_SOUND.toString());

		Map<String, String>param = new HashMap<>();
		// String.valueOf leaves uid text unchanged, but a missing uid becomes the string "null".
		param.put(PARAM.uid.toString(), String.valueOf(actuator));
		param.put(PARAM.index.toString(), String.valueOf(talkIndex));
		request.setParam(param);

		mqService.sendJSON(IMqService.TOPIC.ACTION_TOPIC, request, null);
	}
	
	/**
	 * make play sound action 
	 * @param index
	 * sound index, 0 : no action
	 * @param recoveryTime
	 * recovery time in seconds, added only when positive
	 */
	public static CEPAction getAction(String ruleId, String id, int targetUID, int index, int recoveryTime) {
		StringBuilder parameter = new StringBuilder();
		// For example, target 4, index 2 and recoveryTime 5 give
		// "uid=4\nindex=2\nrecoveryTime=5\n".
		parameter.append(PARAM.uid).append("=").append(targetUID).append("\n");
		parameter.append(PARAM.index).append("=").append(index).append("\n");

		if(recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");//second
		}
		
		return	_createCEPAction(ruleId, id, SsmRuleAction.SMActionType.MG_PLAY_SOUND, 8192L, parameter.toString());
	}
}
