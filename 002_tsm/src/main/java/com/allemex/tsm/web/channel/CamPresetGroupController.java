/*
 * Lists and replaces patrol preset groups through CamPresetGroupService, optionally narrowed to
 * one camera. A PUT whose list lacks groups fails with a TSMException, which
 * ExceptionControllerAdvice turns into a 400 response.
 */
package com.allemex.tsm.web.channel;

import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.rule.PresetGroupList;
import com.allemex.tsm.service.channel.CamPresetGroupService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "EventAction")
public class CamPresetGroupController {
	private final CamPresetGroupService presetGroupService;

	@Autowired
	public CamPresetGroupController(CamPresetGroupService presetGroupService) {
		this.presetGroupService = presetGroupService;
	}

	@RequestMapping(path = "/V1/Workflow/Action/Patrol/PresetGroup", method = RequestMethod.GET)
	public PresetGroupList getPresetGroupList(@RequestParam(value = "cam", required = false) String camID) {
		PresetGroupList presetGroupList;
		if (camID == null) {
			presetGroupList = presetGroupService.findAllPresetGroup();
		} else {
			presetGroupList = presetGroupService.findPresetGroupByCamUid(camID);
		}
		return presetGroupList;
	}

	@RequestMapping(path = "/V1/Workflow/Action/Patrol/PresetGroup", method = RequestMethod.PUT)
	public void updatePresetGroup(@RequestBody PresetGroupList presetGroupList) {
		// A body whose preset group list is null is rejected with 400 before the service is
		// called, so the service never sees a missing list.
		if (presetGroupList.getPresetGroup() == null) {
			throw new TSMException(HttpStatus.BAD_REQUEST);
		} else {
			presetGroupService.updatePresetGroup(presetGroupList);
		}
	}
}
