/*
 * Adds and removes channel links under a component. Each handler passes the channel guids from the
 * guidList query parameter, with the component guid from the path, to the hierarchy service.
 * Unlike the write endpoints in ComponentControllerV2, neither handler here publishes a DB update
 * message.
 */
package com.allemex.tsm.web.component;

import com.allemex.tsm.service.ComponentHierarchyService;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = { "Component" })
public class ComponentHierarchyController {

	@Autowired
	private ComponentHierarchyService componentHierarchyService;

	@RequestMapping(path = "/v3/components/{guid}/channels",
			method = RequestMethod.PUT)
	@ResponseBody
	public void putHierarchyChannels(@RequestParam List<String> guidList,
									 @PathVariable("guid") String guid) {
		// guidList is required, and Spring binds repeated or comma-separated values into the list.
		componentHierarchyService.saveHierarchyChannels(guidList, guid);
	}
	
	@RequestMapping(path = "/v3/components/{guid}/channels",
			method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteHierarchyChannels(@RequestParam List<String> guidList,
			@PathVariable("guid") String guid) {
		componentHierarchyService.deleteHierarchyChannels(guidList, guid);
	}

}
