/*
 * Exposes create, read, update and delete REST endpoints for components and their channels. Reads
 * go to the component service and are often narrowed to mandatory-field projections before
 * returning. Writes persist through the component or channel service first and then call
 * sendDBUpdateMsg with the affected guid, a parent guid where known, the component or channel
 * type, a numeric operation code and the requester's uid. The uid comes from the "sessionInfo"
 * request attribute, and each write handler repeats that lookup. A missing attribute leaves the
 * requester null rather than failing.
 */
package com.allemex.tsm.web.component;

import com.google.common.collect.Lists;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.component.ComponentDdnsInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.ComponentService;
import com.allemex.tsm.service.ProjectionService;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.web.projection.OnlyMandatoryChannel;
import com.allemex.tsm.web.projection.OnlyMandatoryComponent;

import io.swagger.annotations.Api;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Component"})
public class ComponentControllerV2 {

	private final ChannelService channelService;
	private final ComponentService componentService;
	private final IMqService mqService;
	private final ProjectionService projectionService;

	@Autowired
	public ComponentControllerV2(IMqService mqService,
								 ProjectionService projectionService,
								 ChannelService channelService, ComponentService componentService) {
		this.mqService = mqService;
		this.projectionService = projectionService;
		this.channelService = channelService;
		this.componentService = componentService;
	}

	@RequestMapping(path = "/v3/component-lists", method = RequestMethod.GET)
	@ResponseBody
	public Page<ComponentV2> getComponentList(
			@PageableDefault(page = 0, size = 100, direction = Sort.Direction.ASC, sort= "guid") Pageable pageable) {
		// Without paging parameters on the request, Spring builds the Pageable from the
		// annotation: page 0, 100 items, ascending by guid.
		return componentService.getComponents(pageable);
	}

	@RequestMapping(path = "/v3/components", method = RequestMethod.GET)
	@ResponseBody
	public List<Object> getComponents(
			@RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "GuidList", required = false) String[] guidsParam) {
		
		// A GuidList parameter takes priority over type. When it is present, type is ignored and
		// the full entities are returned without projection.
		if (guidsParam != null) {
			List<String> guids = Arrays.asList(guidsParam);
			Iterable<ComponentV2> componentList = componentService.getComponents(guids);
			// A null result is reported as HTTP 204 through TSMException, while an empty iterable
			// is returned as an empty list.
			if (componentList == null) {
				throw new TSMException(HttpStatus.NO_CONTENT);
			}
			return Lists.newArrayList(componentList);
		}
		
		Iterable<ComponentV2> componentList;
		// A missing type or the literal "all" selects every component. Any other value must
		// exactly match a ComponentType constant name, because valueOf throws
		// IllegalArgumentException otherwise.
		if (type == null || type.equals("all")) {
			componentList = componentService.getComponents();
		} else {
			componentList = componentService.getComponents(ComponentV2.ComponentType.valueOf(type));
		}

		if (componentList == null) {
			throw new TSMException(HttpStatus.NO_CONTENT);
		}

		List<Object> results = new ArrayList<>();
		// Each component is projected to OnlyMandatoryComponent, so this branch returns only
		// mandatory fields, unlike the GuidList branch.
		for (ComponentV2 component : componentList) {
			OnlyMandatoryComponent mandatoryComponent =
					projectionService.project(OnlyMandatoryComponent.class, component);
			results.add(mandatoryComponent);
		}

		return results;
	}

	@RequestMapping(path = "/v3/components/{guid}", method = RequestMethod.GET)
	@ResponseBody
	public ComponentV2 getComponentsDetail
	(@PathVariable("guid") String guid) {

		return componentService.getComponent(guid);
	}

	@RequestMapping(path = "/v3/components", method = RequestMethod.POST)
	@ResponseBody
	public OnlyMandatoryComponent postComponents(HttpServletRequest servletRequest,
												 @RequestBody ComponentV2 component) {
		// read the requester from the session information on the request
		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterGuid = null;
		if(sessionInfo != null) {
			requesterGuid = sessionInfo.getUid();
		} 

		// The saved entity replaces the request body, so the guid in the message and the returned
		// projection come from what was stored rather than from the request.
		component = componentService.saveComponent(component);

		// Creates use operation code 1 with no parent guid.
		mqService.sendDBUpdateMsg(component.getGuid(), null,
				component.getType(), 1, requesterGuid);

		return projectionService.project(OnlyMandatoryComponent.class, component);
	}

	@RequestMapping(path = "/v3/components/{guid}", method = RequestMethod.PUT)
	@ResponseBody
	public void putComponents(HttpServletRequest servletRequest,
							  @RequestBody ComponentV2 component,
							  @PathVariable("guid") String guid) {

		// read the requester from the session information on the request
		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterGuid = null;
		if(sessionInfo != null) {
			requesterGuid = sessionInfo.getUid();
		}

		// The service returns the parent guid, which is sent with code 2. The message guid is read
		// from the request body, not from the path.
		String parentGuid = this.componentService.updateComponent(component, guid);

		mqService.sendDBUpdateMsg(component.getGuid(), parentGuid,
				component.getType(), 2, requesterGuid);
	}

	@RequestMapping(path = "/v3/components/{guid}", method = RequestMethod.PATCH)
	@ResponseBody
	public void patchComponents(
			HttpServletRequest servletRequest,
			@RequestBody ComponentV2 component,
			@PathVariable("guid") String guid) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// read the requester from the session information on the request
		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterGuid = null;
		if(sessionInfo != null) {
			requesterGuid = sessionInfo.getUid();
		}

		// The returned component supplies the guid, type and server for the message, so a
		// component without a server sends a null parent.
		ComponentV2 oldComponent = componentService.patchComponent(component, guid);
		String parentGuid = null;
		if (oldComponent.getServer() != null) {
			parentGuid = oldComponent.getServer().getGuid();
		}

		mqService.sendDBUpdateMsg(oldComponent.getGuid(), parentGuid,
				oldComponent.getType(), 2, requesterGuid);
	}

	@RequestMapping(path = "/v3/components/{guid}", method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteComponents(HttpServletRequest servletRequest,
								 @PathVariable("guid") String guid) {
		// read the requester from the session information on the request
		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterGuid = null;
		if(sessionInfo != null) {
			requesterGuid = sessionInfo.getUid();
		}
		// The component is loaded first because its parent and type feed the message. An unknown
		// guid yields 404 and nothing is deleted.
		ComponentV2 component = componentService.getComponent(guid);
		if (component == null) {
			throw new TSMException(HttpStatus.NOT_FOUND);
		}
		String parentGuid = null;
		if (component.getServer() != null) {
			parentGuid = component.getServer().getGuid();
		}
		// intValue() unboxes the type before deleteComponent runs, so a null type throws here and
		// the component is left in place.
		int type = component.getType().intValue();
		componentService.deleteComponent(guid);		
		// Deletes use code 4 and the guid from the path.
		mqService.sendDBUpdateMsg(guid, parentGuid,
				type, 4, requesterGuid);

	}

	@RequestMapping(path = "/v3/components/{guid}/channels", method = RequestMethod.GET)
	@ResponseBody
	public List<OnlyMandatoryChannel>
	getHierachyChannels(@PathVariable("guid") String guid) {

		List<OnlyMandatoryChannel> results = new ArrayList<>();
		// An unknown guid gives an empty list rather than an error. Channels flagged deleted are
		// skipped, and the rest are projected to mandatory fields.
		ComponentV2 component = componentService.getComponent(guid);
		if (component != null) {
			Set<ChannelV2> channelList = component.getChannelList();
			for (ChannelV2 channel : channelList) {
				if (!channel.isDeleted()) {
					OnlyMandatoryChannel projected = projectionService.project(OnlyMandatoryChannel.class, channel);
					results.add(projected);
				}
			}
		}
		return results;
	}

	@RequestMapping(path = "/v3/components/{guid}/channels", method = RequestMethod.POST)
	@ResponseBody
	public Object postChannels(HttpServletRequest servletRequest,
							   @RequestBody List<ChannelV2> channelList,
							   @PathVariable("guid") String guid) {
		// Evaluated on the request list before saving. When every submitted channel already
		// carries a guid, the response is an empty list instead of projections.
		boolean hasGuids = hasGuids(channelList);

		// read the requester from the session information on the request
		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterGuid = null;
		if(sessionInfo != null) {
			requesterGuid = sessionInfo.getUid();
		}

		// Each saved channel yields one code-1 message, with the path's component guid as parent.
		List<ChannelV2> channelResultList = channelService.saveChannelListAndMapping(channelList, guid);
		for (ChannelV2 channelResult : channelResultList) {
			mqService.sendDBUpdateMsg(channelResult.getGuid(), guid,
					channelResult.getType(), 1, requesterGuid);
		}
		if (hasGuids) {
			return new ArrayList<>();
		}
		return createMandatoryChannels(channelResultList);
	}

	private Object createMandatoryChannels(List<ChannelV2> channelResultList) {
		return channelResultList.stream()
				.map(ch -> projectionService.project(OnlyMandatoryChannel.class, ch))
				.collect(Collectors.toList());
	}

	// True means no channel has a null guid or the fixed string in the filter, so an empty list
	// also returns true. For example, two channels with one null guid count 1 and return false.
	private boolean hasGuids(List<ChannelV2> channelList) {
		long countNoGuids = channelList.stream()
				.filter(ch -> ch.getGuid() == null || "00000000-0000-0000-0000-000000000000".equals(ch.getGuid()))
				.count();
		return countNoGuids == 0;
	}

	@RequestMapping(path = "/v2/components/status", method = RequestMethod.POST)
	@ResponseBody
	public ComponentV2 changeFromRemoteMgToLocalMg(@RequestBody ComponentV2 inputComponent) {

		// Only the oid of the body is used, and the component found by that oid is returned.
		return componentService.getComponentByOid(inputComponent.getOid());
	}

	@RequestMapping(path = "/v2/components/{component_id}/ddns", method = RequestMethod.PUT)
	public void putComponentDDNS(
			@PathVariable("component_id") String componentId,
			@RequestParam("request_type") String requestType,
			@RequestBody ComponentDdnsInformation ddnsRegisterXml) {

		// A null request_type is answered with HTTP 400 through TSMException.
		if ( requestType == null ) {
			throw new TSMException(HttpStatus.BAD_REQUEST);
		}
	}

}
