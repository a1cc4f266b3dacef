/*
 * Exposes one GET endpoint that returns PreferenceService's panorama information for a layout UID,
 * as a LayoutList, without changing it. It reads no session, sends no message and does not use the
 * request parameter.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.model.mgmt.LayoutList;
import com.allemex.tsm.service.mgmt.PreferenceService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The preference  controller, layout panorama part
 */
@RestController
@Api(tags = { "Management" })
public class PreferenceLayoutPanoramaController {
	
	private static final Logger logger = LoggerFactory.getLogger(PreferenceLayoutPanoramaController.class.getName());

	@Autowired
	private PreferenceService preferenceService;
	
	@RequestMapping(path = "/V1/Management/Preference/Layout/{LayoutUID}/Panorama", method = RequestMethod.GET)
	public LayoutList getPanoramaInfo(HttpServletRequest servletRequest, @PathVariable(value = "LayoutUID") String layoutUID) {

		return preferenceService.getPanoramaInfo(layoutUID);
	}
}
