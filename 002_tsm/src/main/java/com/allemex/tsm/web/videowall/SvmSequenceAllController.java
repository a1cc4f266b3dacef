package com.allemex.tsm.web.videowall;

import com.allemex.tsm.model.device.SequenceList;
import com.allemex.tsm.service.videowall.SequenceService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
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
public class SvmSequenceAllController {

	private final SequenceService sequenceService;

	@Autowired
	public SvmSequenceAllController(SequenceService sequenceService) {
		this.sequenceService = sequenceService;
	}

	/**
	 * Scenario, Sequence, Move
	 * if depth is "deep", the sequence list is loaded eagerly.
	 * otherwise, the sequence list is loaded without eager loading.
	 * @param type Rule Type (Scenario, Sequence, Move)
	 * @param componentGuid Component ID (all : "" )
	 * @param userGroupGuid User Group ID
	 * @param depth retrieve lowest feature
	 * @return SequenceList
	 */
	@RequestMapping(path="/v2/components/sequences", method =  RequestMethod.GET)
	@ResponseBody
	public SequenceList getDeviceSequenceList(
			@RequestParam("sequence_type") String type,
			@RequestParam(value="component", defaultValue="") String componentGuid,
			@RequestParam("usergroup") String userGroupGuid,
			@RequestParam("depth") String depth) {
		
		// Only the exact, case-sensitive value "deep" selects eager loading; any other value takes
		// the lazy query. Spring rejects a request without depth, so the null test matters only
		// for direct calls. An omitted component arrives as "", and sequence_type is passed as
		// given.
		if ((depth != null) && (depth.equals("deep"))) {
			return sequenceService.eagerGetSvmSequenceWebModelByUserGroup(type,
					componentGuid,
					userGroupGuid);
		} else {
			return  sequenceService.getSvmSequenceWebModelByUserGroup(type,
					componentGuid, 
					userGroupGuid);
		}
	}

}
