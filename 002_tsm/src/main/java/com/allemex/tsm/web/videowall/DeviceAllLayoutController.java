package com.allemex.tsm.web.videowall;

import com.allemex.tsm.model.device.SVMLayoutListWebModel;
import com.allemex.tsm.service.videowall.DeviceLayoutService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * SVMLayout Restful API Contoller
 * LayoutCRUD
 */
@RestController
@Api(tags = "VideoWall")
public class DeviceAllLayoutController {

	@Autowired
	private DeviceLayoutService deviceLayoutService;

	/**
	 * Layout list GET
	 * 
	 * if depth is "deep", the layout list is loaded eagerly.
	 * otherwise, the layout list is loaded without eager loading.
	 * 
	 * @param deviceUid Device GUID (all : "")
	 * @param userGroupUid User group GUID
	 * @param depth retrieve lowest feature
	 * @return layout list
	 */
	@RequestMapping(path="/v2/components/layouts", method =  RequestMethod.GET)
	@ResponseBody
	public SVMLayoutListWebModel getDeviceLayoutList(
			@RequestParam(required=false, value="component", defaultValue="") String deviceUid,
			@RequestParam("usergroup") String userGroupUid,
			@RequestParam("depth") String depth
	) {
		// An omitted component parameter arrives as "", and the service receives it unchanged as
		// the all-devices value.
		SVMLayoutListWebModel layoutList = null;

		// Only the exact, case-sensitive value "deep" selects eager loading; "Deep", "" or any
		// other value takes the lazy query. Spring rejects a request without depth before this
		// method runs, so the null test matters only for direct calls.
		if ((depth != null) && (depth.equals("deep"))) {
			// eager load
			layoutList = deviceLayoutService.eagerGetSvmLayoutWebModelByUserGroup(deviceUid,  userGroupUid);
		} else {
			// not eager load
			layoutList = deviceLayoutService.getSvmLayoutWebModelByUserGroup(deviceUid,  userGroupUid);
		}

		return layoutList;
	}

}
