/*
 * Manages federation sites through REST: listing, fetching, registering, updating and deleting
 * them via FederationSiteService, passing the local server address and the caller's sessionInfo
 * where the service takes them. Registration converts between the FederationSite model and the
 * SsmSystem domain type on both sides of the service call. Deletion is the involved path: for any
 * site other than the one matching the configured sm_guid, it walks the system and its child
 * systems down through servers and components to collect channel guids, deletes the site, and then
 * hands those guids to FederationService.
 */
package com.allemex.tsm.web.federation;

import com.google.common.collect.Lists;
import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.federation.FederationSite;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.ComponentService;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.federation.FederationService;
import com.allemex.tsm.service.federation.FederationSiteService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Federation", "Site"})
public class FederationSiteController {
	private final Logger logger = LoggerFactory.getLogger("sm.federation.siteController");

	private final FederationSiteService federationSiteService;
	private final SystemRepository systemRepository;
	private final FederationService federationService;
	private final ServerService serverService;
	private final ComponentService componentService;
	private final ComponentRepositoryV2 componentRepository;
	private final ChannelService channelService;
	private final ChannelRepositoryV2 channelRepository;
	private final ConfigShareService configurator;

	@Autowired
	public FederationSiteController(FederationSiteService federationSiteService,
		SystemRepository systemRepository,
		FederationService federationService,
		ServerService serverService,
		ComponentService componentService,
		ChannelService channelService,
		ComponentRepositoryV2 componentRepository,
		ChannelRepositoryV2 channelRepository,
		ConfigShareService configurator) {
		this.federationSiteService = federationSiteService;
		this.systemRepository = systemRepository;
		this.federationService = federationService;
		this.serverService = serverService;
		this.componentService = componentService;
		this.channelService = channelService;
		this.componentRepository = componentRepository;
		this.channelRepository = channelRepository;
		this.configurator = configurator;
	}

	@RequestMapping(path = "/v2/federation/sites", method = RequestMethod.GET)
	public List<FederationSite> getSites(HttpServletRequest request) {
		return federationSiteService.getFederationSites(request.getLocalAddr());
	}

	@RequestMapping(path = "/v2/federation/sites/{id}", method = RequestMethod.GET)
	public FederationSite getSiteById(HttpServletRequest request, @PathVariable(value = "id") String guid) {
		return federationSiteService.getfederationSiteById(guid, request.getLocalAddr());
	}

	@RequestMapping(path = "/v2/federation/sites", method = RequestMethod.POST)
	public FederationSite addSite(HttpServletRequest request, @RequestBody FederationSite federationSite) {
		SessionInformation sessionInfo = (SessionInformation) request.getAttribute("sessionInfo");
		// The body is converted to an SsmSystem for the service and the returned system converted
		// back, so the response reflects what the service returned rather than the request body.
		SsmSystem registeredSite = federationSiteService.addSite(Conversion.convert(federationSite), sessionInfo, request.getLocalAddr());
		return Conversion.convert(registeredSite);
	}

	@RequestMapping(path = "/v2/federation/sites/{id}", method = RequestMethod.PUT)
	public String updateSite(HttpServletRequest request, @PathVariable(value = "id") String guid, @RequestBody FederationSite federationSite) {
		SessionInformation sessionInfo = (SessionInformation) request.getAttribute("sessionInfo");
		// The path guid replaces any guid in the body so the update targets the site named in the
		// URL.
		federationSite.setGuid(guid);
		return federationSiteService.updateSite(federationSite, sessionInfo);
	}

	@RequestMapping(path = "/v2/federation/sites/{id}", method = RequestMethod.DELETE)
	public String deleteSite(HttpServletRequest request, @PathVariable(value = "id") String guid) {
		SessionInformation sessionInfo = (SessionInformation) request.getAttribute("sessionInfo");
		// Starts empty so that deleting the sm_guid site logs 0 channels and skips the channel
		// step.
		List<String> channelGuids = new ArrayList<>();
		// Channel guids must be read before deleteSite runs, since they are looked up from the
		// system, its child systems and their servers as they stand before deletion;
		// reDelteFederationChannel receives them only afterwards.
		if (!configurator.getConfig("sm_guid").equals(guid)) {
			channelGuids = getFederationChannelGuids(guid);
		}

		// Logs the count collected, not how many are actually removed.
		logger.info("[Delete FederationSite] Try to delete federation {} channel", channelGuids.size());
		// sessionInfo must be present, since its uid is read directly.
		String result = federationSiteService.deleteSite(guid, sessionInfo.getUid());

		if (!configurator.getConfig("sm_guid").equals(guid)) {
			federationService.reDelteFederationChannel(channelGuids);
		}
		return result;
	}

	//Collects the channel guids of the system and its child systems
	private List<String> getFederationChannelGuids(String systemGuid) {
		List<String> channelGuids = new ArrayList<>();
		List<String> systemGuids = new ArrayList<>();
		// An unknown guid yields no system, so systemGuids stays empty and an empty list is
		// returned.
		SsmSystem ssmSystem = systemRepository.findByGuid(systemGuid);
		if (ssmSystem != null) {
			systemGuids.add(ssmSystem.getGuid());
			// Child guids are appended after the parent's; a null or empty result adds nothing.
			List<String> childSystemIds = federationService.getChildSystemGuid(ssmSystem);
			if (childSystemIds != null && childSystemIds.size() > 0) {
				systemGuids.addAll(childSystemIds);
			}
		}

		if (systemGuids.size() > 0) {
			for (String guid : systemGuids) {
				// Example: a system with one child, each having one server with two components of
				// three channels, yields 2 x 2 x 3 = 12 guids in parent-first order; each is also
				// logged with its server and component guid.
				List<Server> servers = Lists.newArrayList(serverService.getServersBySystemGuid(guid));
				if (servers != null && servers.size() > 0) {
					for (Server server : servers) {
						if (server.getComponentList() != null && server.getComponentList().size() > 0) {
							for (ComponentV2 component : server.getComponentList()) {
								if (component.getChannelList() != null && component.getChannelList().size() > 0) {
									for (ChannelV2 channel : component.getChannelList()) {
										channelGuids.add(channel.getGuid());
										logger.info("[Delete FederationSite] Try to delete federation channel : Server {} : Component {} : Channel {}", server.getGuid(), component.getGuid(), channel.getGuid());
									}
								}
							}
						}
					}
				}
			}
		}
		return channelGuids;
	}
}
