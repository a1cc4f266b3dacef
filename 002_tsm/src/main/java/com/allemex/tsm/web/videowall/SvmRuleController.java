package com.allemex.tsm.web.videowall;

import com.allemex.tsm.domain.SvmRule;
import com.allemex.tsm.model.common.RegisterResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.device.Spot;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.videowall.SvmRuleService;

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
 * Rule Restful API Contoller for Spot
 */
@RestController
@Api(tags = {"VideoWall", "EventAction"})
public class SvmRuleController {

	@Autowired
	private SvmRuleService svmRuleService;

	@Autowired
	private IMqService mqService;

	/**
	 * Spot GET
	 * @param component_id device uid
	 * @param spot_id Spot uid to be fetched
	 * @param depth retrieve lowest feature
	 * @return spot model of web layer
	 */
	@RequestMapping(path="/v2/components/{component_id}/spots/{spot_id}", method =  RequestMethod.GET)
	@ResponseBody
	public Spot getDeviceSpot(
			@PathVariable("component_id") String component_id,
			@PathVariable("spot_id") String spot_id,
			@RequestParam("depth") String depth) {
		Spot spot;

		// Only the exact string "deep" selects eager loading. The spot is looked up by spot_id
		// alone; component_id is not passed on.
		if ((depth != null) && (depth.equals("deep"))) {
			// eager load
			spot = svmRuleService.eagerGetSpotWebModel(spot_id);

		} else {
			// not eager load
			spot = svmRuleService.getSpotWebModel(spot_id);
		}

		return spot;
	}

	/**
	 * Spot POST
	 * @param component_id Device GUID
	 * @param spot Spot object
	 * @return GUID of the inserted spot
	 */
	@RequestMapping(path="/v2/components/{component_id}/spots", method =  RequestMethod.POST)
	@ResponseBody
	public RegisterResult postDeviceSpot(
			HttpServletRequest request, 
			@PathVariable("component_id") String component_id,
			@RequestBody Spot spot) {
		RegisterResult response = new RegisterResult();
	
		// Without a sessionInfo request attribute the insert still runs, with a null user uid
		// passed to the service and the notice.
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}

		// insert db
		SvmRule rule = svmRuleService.insertSpot(spot, loginUserUid);
		// The add notice uses the guid, parent and type of the rule that insertSpot returned, not
		// the body's values, and is sent only after the insert returns.
		response.setUID(rule.getGuid());

		// send mq msg (1: add)
		mqService.sendDBUpdateMsg(rule.getGuid(), rule.getParentGuid(), rule.getType().intValue(), 1, loginUserUid);

		return response;
	}

	/**
	 * Spot PUT
	 * @param component_id Device GUID
	 * @param spot_id Spot GUID
	 * @param spot Spot object
	 */
	@RequestMapping(path="/v2/components/{component_id}/spots/{spot_id}", method =  RequestMethod.PUT)
	public void putDeviceSpot(
			HttpServletRequest request, 
			@PathVariable("component_id") String component_id,
			@PathVariable("spot_id") String spot_id,
			@RequestBody Spot spot
	) {
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}

		// Path values overwrite any uid or parent in the body, so the update and the notice both
		// refer to the addressed spot. The type in the notice still comes from the body.
		spot.setUid(spot_id);
		spot.setParentUID(component_id);

		// update db
		svmRuleService.updateSpot(spot, loginUserUid);

		// send mq msg (2: update)
		mqService.sendDBUpdateMsg(spot_id, component_id, (int) spot.getType(), 2, loginUserUid);
	}

	/**
	 * Spot DELETE
	 * @param component_id Device GUID
	 * @param spot_id Spot GUID
	 */
	@RequestMapping(path="/v2/components/{component_id}/spots/{spot_id}", method =  RequestMethod.DELETE)
	public void deleteDeviceSpot(
			HttpServletRequest request, 
			@PathVariable("component_id") String component_id,
			@PathVariable("spot_id") String spot_id
	) {
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}

		// getting spot object
		Spot spot = svmRuleService.getSpotWebModel(spot_id);
		if(spot == null) {
			return;
		}
		// The spot is read before deleteSpot because its uid, parent and type are needed for the
		// delete notice, which uses the stored parent rather than component_id.
		String uid = spot.getUid();
		String pid = spot.getParentUID();
		long type = spot.getType();

		// delete db
		svmRuleService.deleteSpot(spot_id, loginUserUid);

		// send mq msg (4: delete)
		mqService.sendDBUpdateMsg(uid, pid, (int) type, 4, loginUserUid);
	}

}
