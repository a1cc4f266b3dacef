package com.allemex.tsm.web.videowall;

import com.allemex.tsm.model.device.SpotList;
import com.allemex.tsm.service.videowall.SvmRuleService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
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
public class SvmRuleAllController {

	@Autowired
	private SvmRuleService svmRuleService;

	/**
	 * Spot list GET
	 * 
	 * if depth is "deep", the rule list is loaded eagerly.
	 * otherwise, the rule list is loaded without eager loading.
	 * 
	 * @param spot_type Spot type
	 * @param device_id Device GUID (all : "")
	 * @param usergroup_id User group GUID
	 * @param depth retrieve lowest feature
	 * @return spot list
	 */
	@RequestMapping(path="/v2/components/spots", method =  RequestMethod.GET)
	@ResponseBody
	public SpotList getDeviceSpotList(
			@RequestParam("spot_type") String spot_type,
			@RequestParam(value="component", defaultValue="") String device_id,
			@RequestParam("usergroup") String usergroup_id,
			@RequestParam("depth") String depth) {
		// An omitted component parameter arrives as "", and spot_type is passed to the service as
		// given.
		SpotList spotList = null;

		// Only the exact, case-sensitive value "deep" selects eager loading; any other value takes
		// the lazy query. Spring rejects a request without depth, so the null test matters only
		// for direct calls.
		if ((depth != null) && (depth.equals("deep"))) {
			spotList = svmRuleService.eagerGetSvmSpotWebModelByUserGroup(spot_type,  device_id,  usergroup_id);
		} else {
			spotList = svmRuleService.getSvmSpotWebModelByUserGroup(spot_type,  device_id,  usergroup_id);
		}

		return spotList;
	}

}
