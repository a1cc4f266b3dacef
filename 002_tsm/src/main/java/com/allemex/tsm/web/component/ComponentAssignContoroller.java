/*
 * Serves REST endpoints that read and replace a component's device and channel assignments. The
 * GET path hands the id straight to the mapping service. The POST path stamps the path's server id
 * onto the incoming mapping list, persists it through the component service, and then publishes
 * that same list as an "assign_device" message on the DB update topic. Because persisting comes
 * first, a failed save throws before anything is published.
 */
package com.allemex.tsm.web.component;

import com.allemex.tsm.model.component.ChannelDeviceAssignInfo;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.mq.MappingList;
import com.allemex.tsm.service.ComponentService;
import com.allemex.tsm.service.component.ComponentMappingService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Component"})
public class ComponentAssignContoroller {

	private final ComponentMappingService componentMappingService;
	private final ComponentService componentService;
	private final IMqService mqService;

	@Autowired
	public ComponentAssignContoroller(ComponentMappingService componentMappingService,
									  IMqService mqService,
									  ComponentService componentService) {
		this.componentMappingService = componentMappingService;
		this.mqService = mqService;
		this.componentService = componentService;
	}

	@RequestMapping(path = "/v2/components/{component_id}/assignment", method = RequestMethod.GET)
	public ChannelDeviceAssignInfo getAssignmentList(
			@PathVariable("component_id") String component_id) {

		return componentMappingService.findDeviceAndChannelFromComponent(component_id);
	}

	@RequestMapping(path = "/v2/components/{serverGuid}/assign_device", method = RequestMethod.POST)
	public void postComponentAssingDevice(
			HttpServletRequest servletRequest,
			@PathVariable("serverGuid") String serverGuid,
			@RequestBody MappingList mappingList) {

		// The path id overrides any target id sent in the body, so the URL decides which server
		// the mapping applies to.
		mappingList.setTargetID(serverGuid);
		// Runs before the message is built; the message then carries the list with the target id
		// already set.
		componentService.deleteAndSaveHierarchyComponents(mappingList);
		// publish the assignment mapping on the DB update topic
		MQMessage mesg = new MQMessage();
		mesg.setMesgType("assign_device");
		mesg.setMessage(mappingList);
		// The third argument is passed as null, and the payload is the whole mapping list.
		mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mesg, null);

	}

}
