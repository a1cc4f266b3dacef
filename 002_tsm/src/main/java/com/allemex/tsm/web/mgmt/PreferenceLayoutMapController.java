/*
 * Serves and stores the map image and the map configuration of a layout, and returns its map info.
 * The GET endpoints copy the service's InputStream to the servlet response and flush it. When the
 * service returns null, nothing is written and the response goes out empty with its default
 * status. The POST endpoints pass the uploaded part's stream to the service and turn an
 * IOException into a BAD_REQUEST TSMException.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mgmt.LayoutList;
import com.allemex.tsm.service.mgmt.PreferenceService;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The preference  controller, layout map part
 */
@RestController
@Api(tags = { "Management" })
public class PreferenceLayoutMapController {

	@Autowired
	private PreferenceService preferenceService;
	
	@RequestMapping(path = "/V1/Management/Preference/Layout/{LayoutUID}/Map", method = RequestMethod.GET)
	@ResponseBody
	public LayoutList getMapInfo(@PathVariable(value = "LayoutUID") String layoutUID) {
		// Returns the service's LayoutList for the layout UID unchanged.
		return preferenceService.getConsoleMapInfo(layoutUID);
	}
	
	@RequestMapping(path = "/V1/Management/Preference/Layout/{LayoutGuid}/Map/Image", method = RequestMethod.GET, produces = "application/octet-stream")
	public void getMapImage(@PathVariable(value = "LayoutGuid") String layoutGuid, HttpServletResponse response) throws IOException {

		InputStream map = preferenceService.getMapImage(layoutGuid);

		// A null stream means nothing is written; the request still completes without an error
		// status.
		if (map != null){
			// IOUtils.copy writes every byte of the stream before flushBuffer commits the
			// response.
			IOUtils.copy(map, response.getOutputStream());
			response.flushBuffer();
		}
	}

	@RequestMapping(path = "/V1/Management/Preference/Layout/{LayoutGuid}/Map/Configuration", method = RequestMethod.GET, produces = "application/octet-stream")
	public void getMapConfiguration(@PathVariable(value = "LayoutGuid") String layoutGuid, HttpServletResponse response) throws IOException {

		InputStream mapConfiguration = preferenceService.getMapConfiguration(layoutGuid);

		if(mapConfiguration != null) {
			IOUtils.copy(mapConfiguration, response.getOutputStream());
			response.flushBuffer();
		}
	}

	@RequestMapping(path = "/V1/Management/Preference/Layout/{LayoutGuid}/Map/Image", method = RequestMethod.POST)
	public void createMapImage(@PathVariable(value = "LayoutGuid") String layoutGuid, @RequestPart("file") MultipartFile file) {

		try {
			preferenceService.createMapImage(file.getInputStream(), layoutGuid);
		} catch (IOException e) {
			// Only a failure to open the uploaded stream reaches this branch. Failures inside
			// createMapImage propagate unchanged.
			throw new TSMException(HttpStatus.BAD_REQUEST, "The file is wrong");
		}
	}

	@RequestMapping(path = "/V1/Management/Preference/Layout/{LayoutGuid}/Map/Configuration", method = RequestMethod.POST)
	public void createMapConfiguration(@PathVariable(value = "LayoutGuid") String layoutGuid,
			@RequestPart("file") MultipartFile file) {

		try {
			preferenceService.createMapConfiguration(file.getInputStream(), layoutGuid);
		} catch (IOException e) {
			// As with the image upload, only the IOException from getInputStream is mapped to
			// BAD_REQUEST with this message.
			throw new TSMException(HttpStatus.BAD_REQUEST, "The file is wrong");
		}
	}
}
