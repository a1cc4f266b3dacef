/*
 * REST endpoints that read, create, update and delete sequence records (scenario, sequence or
 * move) under a component path. Each write first calls SequenceService and then sends an MQ
 * notification through IMqService, whose fourth argument is the operation code: 1 for add, 2 for
 * update, 4 for delete. The acting user's uid comes from the "sessionInfo" request attribute and
 * is passed to both the service call and the message. GET requests never send a message.
 */
package com.allemex.tsm.web.videowall;

import com.allemex.tsm.model.common.RegisterResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.device.Sequence;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.videowall.SequenceService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sequence Restful API Contoller All Layout / Sequence, Move, Scenario
 */
@RestController
@Api(tags = "VideoWall")
public class SvmSequenceController {

	@Autowired
	private SequenceService sequenceService;

	@Autowired
	private IMqService mqService;


	/**
	 *  For Scenario / Sequence / Move 
	 * @param device_id Device GUID
	 * @param sequenceID  popup "{id}" for scenario, sequence, move
	 * @param depth retrieve lowest feature
	 * @return Sequence, Scenario, Move
	 */
	@RequestMapping(path="/v2/components/{component_id}/sequences/{sequence_id}", method =  RequestMethod.GET)
	@ResponseBody
	public Sequence getDeviceSequence(
			@PathVariable("component_id") String device_id,
			@PathVariable("sequence_id") String sequenceID,
			@RequestParam("depth") String depth
	) {
		Sequence sequence =null;

		// Only the exact lowercase string "deep" selects eager loading; "Deep", "" or any other
		// value takes the non-eager branch.
		if ((depth != null) && (depth.equals("deep"))) {
			sequence = sequenceService.eagerGetSvmSequenceWebModel(sequenceID);
		} else {
			sequence = sequenceService.getSvmSequenceWebModel(sequenceID);
		}

		return sequence;
	}

	/**
	 * The component_id path value is not used here; the parent uid in the message comes from the
	 * request body's parentUID, unlike PUT, which takes the parent from the path.
	 */
	@RequestMapping(path="/v2/components/{component_id}/sequences", method =  RequestMethod.POST)
	@ResponseBody
	public RegisterResult postDeviceSequence( 
			HttpServletRequest request, 
			@PathVariable("component_id") String component_id,
			@RequestBody Sequence sequence) {

		RegisterResult response = new RegisterResult();

		// getting session
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		// When the request has no "sessionInfo" attribute, the uid stays null and null is passed
		// on as the user.
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}

		// The returned guid serves as both the response UID and the message id, so the message is
		// built only after the insert returns; if the insert throws, no message is sent.
		String guid = sequenceService.insertSequence(sequence, loginUserUid);
		response.setUID(guid);

		// send mq msg (1: add)
		mqService.sendDBUpdateMsg(guid, sequence.getParentUID(), (int) sequence.getType(), 1, loginUserUid);

		return response;
	}

	/**
	 * Sequence PUT
	 * @param component_id Device GUID
	 * @param sequence_id Sequence GUID
	 * @param sequence Sequence object
	 */
	@RequestMapping(path="/v2/components/{component_id}/sequences/{sequence_id}", method =  RequestMethod.PUT)
	public void putDeviceSequence(
			HttpServletRequest request, 
			@PathVariable("component_id") String component_id,
			@PathVariable("sequence_id") String sequence_id,
			@RequestBody Sequence sequence
	) {
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}


		// The path values replace any uid and parent uid in the body, so the update and its
		// message always target the record named in the URL.
		sequence.setUid(sequence_id);
		sequence.setParentUID(component_id);

		// update db
		sequenceService.updateSequence(sequence, loginUserUid);

		// send mq msg (2: update)
		mqService.sendDBUpdateMsg(sequence_id, component_id, (int) sequence.getType(), 2, loginUserUid);
	}

	/**
	 * Sequence DELETE
	 * @param component_id Device GUID
	 * @param sequence_id Sequence GUID
	 */
	@RequestMapping(path="/v2/components/{component_id}/sequences/{sequence_id}", method =  RequestMethod.DELETE)
	public void deleteDeviceSequence(
			HttpServletRequest request, 
			@PathVariable("component_id") String component_id,
			@PathVariable("sequence_id") String sequence_id) {
		
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}
		
		// getting sequence object
		Sequence sequence = sequenceService.getSvmSequenceWebModel(sequence_id);
		// An unknown sequence id ends the request with no delete call and no message.
		if(sequence == null) {
			return;
		}
		// The uid, parent and type are read before the delete so the message can still carry them
		// afterwards.
		String uid = sequence.getUid();
		String pid = sequence.getParentUID();
		int type = (int) sequence.getType();

		// delete db
		sequenceService.deleteSequence(sequence_id, loginUserUid);
		
		// send mq msg (4: delete)
		mqService.sendDBUpdateMsg(uid, pid, type, 4, loginUserUid);
	}
}
