/*
 * Drives a network siren light when a rule fires or recovers. execute works out the light and
 * sound commands from onoff and the recovery flag. It then looks up the channel for uid to get the
 * TCP address and port of its component, and hands everything to ActionNetworkSirenLight.doAction.
 * getAction writes the uid, onoff, optional recoveryTime and pid lines that execute reads back.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.rule.CEPAction;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.action.binary.ActionNetworkSirenLight;
import com.allemex.tsm.service.mq.IMqService;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationEventPublisher;

public class ActionSirenLight extends ActionJob {

	/**
	 * Passed on to ActionNetworkSirenLight together with the channel repository and the MQ
	 * service.
	 */
	private ApplicationEventPublisher publisher;

	private ChannelRepositoryV2 channelRepository;

	public enum PARAM {
		uid,
		pid,
		onoff,
		port,
		address,
		recoveryTime
	}

	public ActionSirenLight(ChannelRepositoryV2 channelRepository, ApplicationEventPublisher publisher, IMqService mqService, List<EventMessage> events, Map<String, Object> paramProp, boolean recover) {
		this.channelRepository = channelRepository;
		this.publisher = publisher;
		this.mqService = mqService;
		this.events = events;
		this.paramProp = paramProp;
		this.recover = recover;
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		String uid	= (String) paramProp.get(PARAM.uid.toString());
		String pid	= (String) paramProp.get(PARAM.pid.toString());
		// onoff must be present as decimal text, or Long.parseLong fails.
		long onOff = Long.parseLong((String) paramProp.get(PARAM.onoff.toString()));

		String lightOnOff;
		String soundOnOff;

		// recovery inverts the configured on/off state
		if((onOff == 1 && !recover) || (onOff == 0 && recover)){
			lightOnOff = "on";
			soundOnOff = "sound1";
		}else {
			lightOnOff = "off";
			soundOnOff = "off";
		}

		// Address and port come from the channel's component network info, not from the port and
		// address keys, which getAction does not write.
		ChannelV2 channel = channelRepository.findWithComponent(uid);
		ComponentV2 component = channel.getComponent();
		int port = component.getNetworkInfo().getPortList().getTcpPort();
		String address = component.getNetworkInfo().getAddressList().getTcp();

		ActionNetworkSirenLight siren = new ActionNetworkSirenLight(channelRepository, publisher, mqService, uid, pid, address, port, lightOnOff, soundOnOff);
		siren.doAction();
	}

	public static CEPAction getAction(String ruleId, String actionId, long targetUID, long bAlarmOutEnable, Long recoveryTime, long parentUID) {
		StringBuilder parameter = new StringBuilder();
		parameter.append(PARAM.uid.toString()).append("=").append(targetUID).append("\n");
		parameter.append(PARAM.onoff.toString()).append("=").append(bAlarmOutEnable).append("\n");
		if(recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime.toString()).append("=").append(recoveryTime).append("\n");
		}
		parameter.append(PARAM.pid.toString()).append("=").append(parentUID).append("\n");

		return _createCEPAction(ruleId, actionId, SsmRuleAction.SMActionType.sirenLight, 266L, parameter.toString());
	}
}
