/*
 * Turns a rule action type into a Quartz Job that carries out that action. Each job gets only the
 * dependencies it needs: the MQ service, the channel repository, the event publisher, or the
 * configured sm_guid. The triggering events, the action parameters and the recover flag pass
 * through unchanged. getAction returns null when a recover is requested for a type with no recover
 * action, and also for sendEmail. It throws TSMException for any type outside the switch.
 */
package com.allemex.tsm.service.action;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.action.job.ActionCamPTZ;
import com.allemex.tsm.service.action.job.ActionCamPTZTSG;
import com.allemex.tsm.service.action.job.ActionEventViewerPopUp;
import com.allemex.tsm.service.action.job.ActionGenCompositeEvent;
import com.allemex.tsm.service.action.job.ActionGenInnerEvent;
import com.allemex.tsm.service.action.job.ActionGenManualEvent;
import com.allemex.tsm.service.action.job.ActionMakeSound;
import com.allemex.tsm.service.action.job.ActionPlayInstantViewerPopUp;
import com.allemex.tsm.service.action.job.ActionRecording;
import com.allemex.tsm.service.action.job.ActionSendAlarmOut;
import com.allemex.tsm.service.action.job.ActionSendSMS;
import com.allemex.tsm.service.action.job.ActionShowThumbNail;
import com.allemex.tsm.service.action.job.ActionSirenLight;
import com.allemex.tsm.service.action.job.ActionTalkThroughCam;
import com.allemex.tsm.service.mq.IMqService;

import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class SMActionFactory {
	private final IMqService mqService;
	private final ChannelRepositoryV2 channelRepository;
	private final ApplicationEventPublisher publisher;
	private final ConfigShareService configService;

	@Autowired
	public SMActionFactory(ChannelRepositoryV2 channelRepository, ApplicationEventPublisher publisher, IMqService mqService,
			ConfigShareService configService) {
		this.channelRepository = channelRepository;
		this.publisher = publisher;
		this.mqService = mqService;
		this.configService = configService;
	}

	/**
	 * SM 액션 job 리턴
	 */
	public Job getAction(SsmRuleAction.SMActionType actionType, List<EventMessage> events, Map<String, Object> paramProp, boolean recover) {
		// 복구요청이지만, 복구요청이 없는 액션
		if (recover && !actionType.hasRecoverAction()) {
			return null;
		}
		// Recording start and stop share one job class, which tells them apart by the action type
		// it is given. Likewise, the touring, swing and group PTZ types share ActionCamPTZTSG.
		switch (actionType) {
			case MG_PTZ_CUSTOM:
			case MG_PTZ_PRESET:
				return new ActionCamPTZ(mqService, channelRepository, events, paramProp, recover);
			case MG_PTZ_TOURING_SSM:
			case MG_PTZ_TOURING_DEV:
			case MG_PTZ_SWING:
			case MG_PTZ_GROUP:
				return new ActionCamPTZTSG(mqService, actionType, events, paramProp, recover);
			case MG_RECORDING_START:
				return new ActionRecording(mqService, actionType, events, paramProp, recover);
			case MG_RECORDING_STOP:
				return new ActionRecording(mqService, actionType, events, paramProp, recover);
			case MG_ALARMOUT_ON:
			case MG_ALARMOUT_OFF:
				return new ActionSendAlarmOut(mqService, actionType, paramProp, recover);
			case MG_PLAY_SOUND:
				return new ActionTalkThroughCam(mqService, paramProp, recover);
			case CS_POPUP_INSTANT_VIEWER:
			case CS_POPUP_PLAYBACK_VIEWER:
				return new ActionPlayInstantViewerPopUp(mqService, events, actionType, paramProp, recover);
			case CS_POPUP_EVENT_VIEWER:
				return new ActionEventViewerPopUp(mqService, events, paramProp, recover);
			case CS_PLAY_SOUND:
				return new ActionMakeSound(mqService, events, paramProp, recover);
			case CS_SHOW_THUMBNAIL:
				return new ActionShowThumbNail(mqService, events, paramProp, recover);
			case innerEvent:
				// The event-generating jobs take the system manager GUID from shared
				// configuration, read at the moment the job is created. They get no recover flag,
				// and the manual event job gets no triggering events.
				return new ActionGenInnerEvent(publisher, configService.getConfig("sm_guid"), events, paramProp);
			case compositeEvent:
				return new ActionGenCompositeEvent(publisher, configService.getConfig("sm_guid"), events, paramProp);
			case manualEvent:
				return new ActionGenManualEvent(publisher, configService.getConfig("sm_guid"), paramProp);
			case sirenLight:
				return new ActionSirenLight(channelRepository, publisher, mqService, events, paramProp, recover);
			case sendSMS:
				// The SMS job is built from the events and parameters alone, with no MQ or
				// repository dependency.
				return new ActionSendSMS(events, paramProp, recover);
			case sendEmail:
				return null;
			default:
				throw new TSMException("SM Action type " + actionType.toString() + " is not recognized.");

		}
	}
}
