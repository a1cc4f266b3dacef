/*
 * Exposes one GET endpoint that returns the layouts linked to a user group, passing the path's
 * group GUID straight to PreferenceService.getUserGroupLayoutList and returning the LayoutList it
 * produces.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.model.mgmt.LayoutList;
import com.allemex.tsm.service.mgmt.PreferenceService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The preference controller, layout and usergroup relation part
 */
@RestController
@Api(tags = { "Management" })
public class PreferenceLayoutUserGroupController {
	
	@Autowired
	private PreferenceService preferenceService;

	@RequestMapping(path = "/V1/Management/Preference/Layout/UserGroup/{userGroupGuid}", method = RequestMethod.GET)
	public LayoutList getLayoutList(@PathVariable("userGroupGuid") String userGroupGuid) {
		return preferenceService.getUserGroupLayoutList(userGroupGuid);
	}
}
