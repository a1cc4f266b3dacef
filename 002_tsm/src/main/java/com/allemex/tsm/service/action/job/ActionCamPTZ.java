/*
 * Moves a camera to a pan/tilt/zoom position when a rule action fires. execute reads the camera
 * uid and preset index from paramProp, and findPTZInfo loads that camera's channel into a PTZInfo.
 * The lens flag on that info picks the route. doSoftwareCamPTZ wraps the info and the first event
 * in an ActionMessage, which sendActionMessage publishes on the MGMT topic; doMGCamPTZ sends an
 * ActionRequest on the action topic instead. A recover run uses DEFAULT_PTZ_INDEX in place of the
 * configured index. getAction builds the CEPAction whose parameter string carries the uid and
 * index keys that execute reads back.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.domain.Preset;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.action.ActionRequest;
import com.allemex.tsm.model.action.CameraPTZType;
import com.allemex.tsm.model.action.MetaInfoType;
import com.allemex.tsm.model.action.PTZInfo;
import com.allemex.tsm.model.action.TargetType;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.mq.EventMessageNotification;
import com.allemex.tsm.model.mq.ActionMessage;
import com.allemex.tsm.model.rule.CEPAction;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.mq.IMqService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class ActionCamPTZ extends ActionJob {
	private static final Logger logger = LoggerFactory.getLogger(ActionCamPTZ.class.getName());
	/**
	 * Preset index used on every recover run; it is not final, so assigning it changes the index
	 * for all later recover runs.
	 */
	public static int DEFAULT_PTZ_INDEX = 1;
	public static final int USE_ABSOLUTE_PRESET = 1;
	public static final String PROP_IS_SOFTWARE_PTZ = "isSoftware";
	public static final String RESULT_KEY = "RESULT";
	public static final String CAMERA_UID_KEY = "CAMERA_UID";
	public static final String CAMERA_LENZ_TYPE = "CAMERA_LENZ_TYPE";
	public static final String TARGET_HOST_KEY = "TARGET_HOST";
	public static final String PORT_KEY = "PORT";
	public static final String ABSOLUTE_TYPE_KEY = "ABSOLUTE_TYPE";
	public static final String PRESET_KEY = "PRESET";
	public static final String PAN_KEY = "PAN";
	public static final String TILT_KEY = "TILT";
	public static final String ZOOM_KEY = "ZOOM";

	/**
	 * Each constant's name is a key: execute looks up paramProp with PARAM.uid.toString(), which
	 * is "uid", and getAction writes the same names into its "key=value" lines.
	 */
	public static enum PARAM {
		uid, index, pan, tilt, zoom, message1, recoveryTime;
	}

	/**
	 * Used only by findPTZInfo to check for and load the camera channel.
	 */
	private ChannelRepositoryV2 channelRepository;

	/**
	 * Fills the package-private ActionJob fields that execute and sendActionMessage read; the
	 * Quartz context is not consulted for these values.
	 */
	public ActionCamPTZ(IMqService mqService, ChannelRepositoryV2 channelRepository,
			List<EventMessage> events, Map<String, Object> paramProp, boolean recover) {
		super();
		this.mqService = mqService;
		this.channelRepository = channelRepository;
		this.events = events;
		this.paramProp = paramProp;
		this.recover = recover;
	}

	/*
	 * Resolve the PTZ type (software vs. MG): software PTZ is sent as an
	 * action message to the MGMT server, MG PTZ is forwarded as an action
	 * request to MQ.
	 */
	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {
		// The software route needs events.get(0) for the notification attached to the message, so
		// with no events the job sends nothing on either route.
		if (events == null || events.size() == 0) {
			logger.error("[ACTION] Camera PTZ There are no event inputs.");
			return;
		}

		String camUID = (String) paramProp.get(PARAM.uid.toString());
		int ptzIndex = DEFAULT_PTZ_INDEX;
		if (recover) {// if recover action, we change ptz action into default
						// ptz action.
			logger.debug("[ACTION] recover {},cam[{}], {}", this.getClass().getSimpleName(),
					camUID, context.getScheduledFireTime());
		}
		else {
			// The index is stored as a String, so a missing or non-numeric value makes
			// Integer.parseInt throw NumberFormatException, which leaves execute without sending
			// anything.
			ptzIndex = Integer.parseInt((String) paramProp.get(PARAM.index.toString()));
		}
		// A null result means the camera id is not in the repository; no request is sent in that
		// case.
		PTZInfo ptzInfoNew = findPTZInfo(camUID, ptzIndex);
		if (ptzInfoNew != null) {
			if (ptzInfoNew.isSoftwarePTZ()) {
				// The first event becomes the source of the notification, and sendActionMessage
				// uses that notification's source fields to pick the MQ selector.
				doSoftwareCamPTZ(ptzInfoNew, camUID, events.get(0),
						getConsoleActionLevel(paramProp));
			}
			else {
				doMGCamPTZ(camUID, ptzIndex, ptzInfoNew);
			}

		}

	}

	/**
	 * Chooses the request type from the absPTZ flag set in findPTZInfo. Example: absolute gives
	 * MG_PTZ_CUSTOM with uid, pan, tilt and zoom; otherwise MG_PTZ_PRESET with uid and index, so
	 * index 3 is sent as "index"="3".
	 */
	private void doMGCamPTZ(String camUID, int ptzIndex, PTZInfo ptzInfo) {
		ActionRequest request = new ActionRequest();
		request.setId(UUID.randomUUID().toString());

		Map<String, String> param = new HashMap<>();
		// String.valueOf turns a null uid into the text "null" rather than failing.
		param.put(PARAM.uid.toString(), String.valueOf(camUID));

		if (ptzInfo.isAbsPTZ()) {
			request.setType(SsmRuleAction.SMActionType.MG_PTZ_CUSTOM.toString());
			param.put(PARAM.pan.toString(), ptzInfo.getPanStr());
			param.put(PARAM.tilt.toString(), ptzInfo.getTiltStr());
			param.put(PARAM.zoom.toString(), ptzInfo.getZoomStr());
		}
		else {
			request.setType(SsmRuleAction.SMActionType.MG_PTZ_PRESET.toString());
			param.put(PARAM.index.toString(), String.valueOf(ptzIndex));
		}

		request.setParam(param);
		// Gives "PTZ recover action" or "PTZ action" as the description.
		String description = recover ? "recover action" : "action";
		request.setDescription("PTZ " + description);

		// Sent with a null selector, unlike the software route, which looks a selector up from the
		// event source.
		mqService.sendJSON(IMqService.TOPIC.ACTION_TOPIC, request, null);
	}

	@Transactional
	private PTZInfo findPTZInfo(String camID, long index) {
		PTZInfo ptzInfo = new PTZInfo();
		if (!channelRepository.exists(camID))
			return null;

		ChannelV2 camera = channelRepository.findOne(camID);

		// setting common field
		ptzInfo.setIndex(index);
		ptzInfo.setLenzType(camera.getLensType());
		ptzInfo.setSoftwarePTZ(camera.isImmervisionLense());
		// setIsAbsolute copies getUseAbsPTZ, while the absPTZ flag that doMGCamPTZ branches on
		// comes from useAbsolutePreset below.
		ptzInfo.setIsAbsolute(camera.getUseAbsPTZ());

		boolean useAbsPtz = camera.useAbsolutePreset();

		// absolute preset: take pan/tilt/zoom from the preset with the given index
		if (useAbsPtz) {
			ptzInfo.setAbsPTZ(true);
			// The first preset whose index equals the requested one supplies pan, tilt and zoom.
			// If none matches, the loop ends and the info is returned with absPTZ true but with no
			// pan, tilt or zoom set here.
			for (Preset preset : camera.getPresetList()) {
				if (preset.getIndex() == index) {
					ptzInfo.setPan(preset.getPan());
					ptzInfo.setTilt(preset.getTilt());
					ptzInfo.setZoom(preset.getZoom());

					return ptzInfo;
				}
			}
		}
		else {
			ptzInfo.setAbsPTZ(false);
		}

		return ptzInfo;
	}

	/*
	 * send action(pan tilt zoom command) to MGMT server
	 */
	private void doSoftwareCamPTZ(PTZInfo ptzInfo, String camUID, EventMessage eventMsg,
			long actionLevel) {
		CameraPTZType cameraPTZ = new CameraPTZType();
		// Uses the same 8L type that writeActionMessage sets on the enclosing ActionMessage.
		cameraPTZ.setActionType(8L); /* PTZ */
		cameraPTZ.setCamID(camUID);
		cameraPTZ.setCameraType(ptzInfo.getLenzType());
		cameraPTZ.setPresetInfo(ptzInfo);

		logger.debug("[ACTION] try to software cam[{}] PTZ", cameraPTZ.getCamID());
		ActionMessage action = writeActionMessage(eventMsg, cameraPTZ);
		// If writeActionMessage could not build a notification, sendActionMessage logs and drops
		// the message.
		sendActionMessage(mqService, action, actionLevel);
	}

	/*
	 * write PTZ action message
	 */
	private ActionMessage writeActionMessage(EventMessage eventMsg, CameraPTZType cameraPTZ) {
		ActionMessage action = new ActionMessage();
		// Gives the new message a random UUID when it has no id.
		if (action.getId() == null) {
			action.setId(UUID.randomUUID().toString());
		}
		EventMessageNotification event = null;
		// An inner-generated event, as built by ActionGenInnerEvent, carries the triggering events
		// in getEvent, so the first of those is notified. If that list is null or empty, event
		// stays null and the message is later dropped.
		if (eventMsg.getType() == EventConstant.EVENT_INNER.LT_INNER_GEN_EVNT.getInt()) {
			List<EventMessage> eventList = eventMsg.getEvent();
			if (eventList != null && eventList.size() != 0) {
				event = new EventMessageNotification(eventList.get(0));
			}
		}
		else {
			event = new EventMessageNotification(eventMsg);
		}

		MetaInfoType metaInfo = new MetaInfoType();
		// The target is left with default values.
		TargetType target = new TargetType();

		metaInfo.setEventMessageNotification(event);
		action.setType(8L);
		metaInfo.addCameraPTZ(cameraPTZ);
		action.setMetaInfo(metaInfo);
		action.setTarget(target);

		return action;
	}

	/*
	 * return CEPAction for MG PTZ preset
	 */
	public static CEPAction getAction(String ruleId, String id, int targetUID, int nPresetIndex,
			int recoveryTime) {
		SsmRuleAction.SMActionType actionID = SsmRuleAction.SMActionType.MG_PTZ_PRESET;
		StringBuilder parameter = new StringBuilder();
		parameter.append(PARAM.uid).append("=").append(targetUID).append("\n");
		parameter.append(PARAM.message1).append("=").append("{event}").append("\n");
		if (recoveryTime > 0) {
			parameter.append(PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
		}
		parameter.append(PARAM.index).append("=").append(nPresetIndex).append("\n");

		return _createCEPAction(ruleId, id, actionID, 8192L, parameter.toString());
	}
}
