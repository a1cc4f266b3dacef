package com.allemex.tsm.web.videowall;

import com.allemex.tsm.model.common.RegisterResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.device.SVMLayoutWebModel;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.videowall.DeviceLayoutService;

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
 * SVMLayout Restful API Contoller
 * LayoutCRUD
 */
@RestController
@Api(tags = "VideoWall")
public class DeviceLayoutController {

	@Autowired
	private DeviceLayoutService layoutService;

	@Autowired
	private IMqService mqService;
	
	/**
	 * SVMLayout GET
	 * @param deviceUid Device GUID
	 * @param layoutUid Layout GUID
	 * @param depth retrieve lowest feature
	 * @return SVMLayoutWebModel Layout
	 */
	@RequestMapping(path="/v2/components/{component_id}/layouts/{layout_id}", method =  RequestMethod.GET)
	@ResponseBody
	public SVMLayoutWebModel getDeviceLayout(
			@PathVariable("component_id") String deviceUid,
			@PathVariable("layout_id") String layoutUid,
			@RequestParam("depth") String depth
	) {
		SVMLayoutWebModel svmLayoutWebModel;

		// Only the exact string "deep" selects eager loading. The layout is looked up by its uid
		// alone; component_id is not passed to the service.
		if ((depth != null) && (depth.equals("deep"))) {
			// eager load
			svmLayoutWebModel = layoutService.eagerGetSvmLayoutWebModel(layoutUid);

		} else {
			// not eager load
			svmLayoutWebModel = layoutService.getSvmLayoutWebModel(layoutUid);
		}

		return svmLayoutWebModel;
	}

	/**
	 * SVMLayout POST
	 * @param deviceUid Device GUID
	 * @param layout Layout object
	 * @return GUID of the inserted layout
	 */
	@RequestMapping(path="/v2/components/{component_id}/layouts", method =  RequestMethod.POST)
	@ResponseBody
	public RegisterResult postDeviceLayout(
			HttpServletRequest request, 
			@PathVariable("component_id") String deviceUid,
			@RequestBody SVMLayoutWebModel layout
	) {
		String loginUserUid = null;

		// Without a sessionInfo request attribute the insert still runs, and the service and the
		// notice both receive a null user uid.
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		if(session != null) {
			loginUserUid = session.getUid();
		}

		// The MQ add notice is sent only after insertLayout returns, so a failed insert sends
		// nothing. Its parent and type come from the request body, not from the component_id path
		// value, and the long type is narrowed to int.
		RegisterResult response = new RegisterResult();

		// insert db
		String deviceLayoutGuid = layoutService.insertLayout(layout, loginUserUid);
		response.setUID(deviceLayoutGuid);

		// send mq msg (1: add)
		mqService.sendDBUpdateMsg(deviceLayoutGuid, layout.getParentUID(), (int) layout.getType(), 1, loginUserUid);

		return response;
	}

	/**
	 * Layout PUT
	 * @param deviceUid Device GUID
	 * @param layoutUid Layout GUID
	 * @param layout Layout object
	 */
	@RequestMapping(path="/v2/components/{component_id}/layouts/{layout_id}", method =  RequestMethod.PUT)
	public void putDeviceLayout(
			HttpServletRequest request, 
			@PathVariable("component_id") String deviceUid,
			@PathVariable("layout_id") String layoutUid,
			@RequestBody SVMLayoutWebModel layout
	) {
		String loginUserUid = null;

		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		if(session != null) {
			loginUserUid = session.getUid();
		}

		// Path values overwrite any uid or parent in the body, so both the stored update and the
		// notice refer to the addressed layout.
		layout.setUid(layoutUid);
		layout.setParentUID(deviceUid);

		// update db
		layoutService.updateLayout(layout, loginUserUid);

		// send mq msg (2: update)
		mqService.sendDBUpdateMsg(layoutUid, deviceUid, (int) layout.getType(), 2, loginUserUid);
	}
	
	/**
	 * Layout DELETE
	 * @param deviceUid Device GUID
	 * @param layoutUid Layout GUID
	 */
	@RequestMapping(path="/v2/components/{component_id}/layouts/{layout_id}", method =  RequestMethod.DELETE)
	public void deleteDeviceLayout(
			HttpServletRequest request, 
			@PathVariable("component_id") String deviceUid,
			@PathVariable("layout_id") String layoutUid
	) {
		
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}

		// getting layout object
		SVMLayoutWebModel svmLayoutWebModel = layoutService.getSvmLayoutWebModel(layoutUid);
		// The layout is read before deleteLayout because its uid, parent and type are needed for
		// the delete notice afterwards. The notice uses the stored parent, not the component_id
		// path value.
		String uid = svmLayoutWebModel.getUid();
		String pid = svmLayoutWebModel.getParentUID();
		long type = svmLayoutWebModel.getType();

		// delete db
		layoutService.deleteLayout(layoutUid, loginUserUid);
				
		// send mq msg (4: delete)
		mqService.sendDBUpdateMsg(uid, pid, (int) type, 4, loginUserUid);
	}
	
}
