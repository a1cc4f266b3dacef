/*
 * Pulls a child site's federation data over HTTP and writes it into the local database, then
 * returns the MQ messages that announce the changes. For a real site, sync logs into the child,
 * fetches a UnitWrapper of changes since the given timestamp and logs out; for the guid "test" it
 * reads a classpath JSON file instead. It then applies systems, sites, servers, components,
 * channels and site-channel mappings in that fixed order, and each step adds to its own message
 * list. The site step records the sites it skipped so that the mapping step leaves them out.
 * makeAsyncMqMsgs finally joins the lists in a set order and adds summary messages.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.SystemEventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.FederationSite;
import com.allemex.tsm.model.federation.UnitWrapper;
import com.allemex.tsm.model.federation.wrapper.UnitChannelV2;
import com.allemex.tsm.model.federation.wrapper.UnitComponentV2;
import com.allemex.tsm.model.federation.wrapper.UnitServer;
import com.allemex.tsm.model.federation.wrapper.UnitSite;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.FederationSyncRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.ComponentService;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.site.SiteAssignService;
import com.allemex.tsm.service.site.SiteService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean; the login, logout, crypto, authHeader and encodeUTF members it uses are inherited
 * from WebClientService.
 */
@Component
public class FederationDataSync extends WebClientService {
	private static final Logger logger = LoggerFactory.getLogger("sm.federation.sync");
	private final FederationSyncRepository federationSyncRepository;
	private final SystemRepository systemRepository;
	private final IMqService mqService;
	private final ConfigShareService configShareService;
	private final SiteAssignService siteAssignService;
	private final SiteService siteService;
	private final ServerService serverService;
	private final ComponentService componentService;
	private final ChannelService channelService;
	private final DomainRepository domainRepository;
	private final ApplicationEventPublisher publisher;
	/**
	 * Local site-manager guid, read once from the "sm_guid" config entry in the constructor and
	 * passed as the last argument to each mqService call in this class.
	 */
	private String smGuid = null;
	
	/**
	 * Resolves the "classpath:" location of the test data file in getResource.
	 */
	private ResourceLoader resourceLoader;

	@Autowired
	public FederationDataSync(FederationSyncRepository federationSyncRepository, SystemRepository systemRepository,
			IMqService mqService, ConfigShareService configShareService, SiteAssignService siteAssignService,
			SiteService siteService, ServerService serverService, ComponentService componentService,
			ChannelService channelService, ApplicationEventPublisher publisher, DomainRepository domainRepository, ResourceLoader resourceLoader) {
		this.federationSyncRepository = federationSyncRepository;
		this.systemRepository = systemRepository;
		this.mqService = mqService;
		this.configShareService = configShareService;
		this.siteAssignService = siteAssignService;
		this.siteService = siteService;
		this.serverService = serverService;
		this.componentService = componentService;
		this.channelService = channelService;
		this.publisher = publisher;
		this.domainRepository = domainRepository;
		this.resourceLoader = resourceLoader;
		// Read only at construction, so a later change to "sm_guid" is not seen here, unlike
		// saveOrUpdateSite, which reads the config again for each site delete and update.
		smGuid = configShareService.getConfig("sm_guid");
	}

	// a failed sync leaves its caller's transaction, where the failure is handled, to commit
	@Transactional(noRollbackFor = TSMException.class)
	public List<MQMessage> sync(String federationSiteGuid, long lastSyncTimestamp) {
		// Returns the built messages to the caller. Every failure leaves as a TSMException: no
		// site info, a non-200 or unparsable reply, an IOException (reported as ENCODING_ERROR),
		// or any exception while saving (reported as FEDERATION_DATA_SAVE_FAILED).
		logger.info("SYNCING");
		FederationSite fedSiteInfo = null;
		String sessionId = null;
		UnitWrapper unitWrapper = null;
		// The literal guid "test" switches to the bundled sync_data.json and skips login, logout
		// and the sync-status update; fedSiteInfo stays null on that path.
		if (federationSiteGuid.equals("test")) {
			unitWrapper = getTestData();
		} else {
			fedSiteInfo = getFederatedSiteInfo(federationSiteGuid);
			if (fedSiteInfo == null) {
				throw new TSMException(TSMException.Code.FEDERATION_NO_SITE_INFO_AVAILABLE);
			}
			logger.info("LOGGING INTO SITE");
			// Login and logout receive the password as stored, while the data request receives
			// crypto.decrypt of it, because getFederatedData signs its request with that value.
			sessionId = loginToSite(fedSiteInfo.getUserName(), fedSiteInfo.getPassword(), fedSiteInfo.getIp(),
					fedSiteInfo.getPort());
			// The finally block logs out even when the data request throws, so the child's session
			// is closed before the exception leaves this method.
			try {
				unitWrapper = getFederatedData(sessionId, crypto.decrypt(fedSiteInfo.getPassword()), fedSiteInfo.getIp(),
						fedSiteInfo.getPort(), lastSyncTimestamp);
			} catch (IOException e) {
				// Any IOException from the connection or the stream, not only an encoding problem,
				// is reported with this code.
				throw new TSMException(TSMException.Code.ENCODING_ERROR);
			} finally {
				logger.info("Logging Out");
				if (!federationSiteGuid.equals("test")) {
					logoutFromSite(sessionId, fedSiteInfo.getPassword(), fedSiteInfo.getIp(), fedSiteInfo.getPort());
				}
			}
		}
		// Combined with |= below; it becomes true if the system, site or mapping step reports a
		// change, and decides whether makeAsyncMqMsgs adds the local-system update message.
		Boolean systemInfoModified = false;
		List<String> deletedSystemGuidList = new ArrayList<String>();
		List<MQMessage> siteMqMsgs = new ArrayList<MQMessage>();
		List<MQMessage> serverMqMsgs = new ArrayList<MQMessage>();
		List<MQMessage> componentMqMsgs = new ArrayList<MQMessage>();
		List<MQMessage> channelMqMsgs = new ArrayList<MQMessage>();
		List<MQMessage> channelsiteMappingMqMsgs = new ArrayList<MQMessage>();
		List<MQMessage> asyncMqMsgs = new ArrayList<MQMessage>();
		// Filled by saveOrUpdateSite with the guids of new sites whose parent is unknown locally
		// and read by updateOrDeleteSiteChannelMapping, so the site step must run before the
		// mapping step.
		List<String> skipSiteGuid = new ArrayList<String>();
		if (unitWrapper != null) {
			// the test data path has no site info
			String fedSiteName = fedSiteInfo != null ? fedSiteInfo.getSiteName() : federationSiteGuid;
			// Both times are in milliseconds, so diff is in seconds and is positive when the
			// child's time is behind. Example: 1,000,000 ms behind gives diff 1000, logged as 16
			// min by integer division, and because it is at least 900 (15 min) it is also warned
			// and published as a system event.
			long diff = (System.currentTimeMillis() - unitWrapper.getSyncTime()) / 1000l;
			logger.info("The UTC time difference from federating site({}) is {} min.", fedSiteName,
					diff == 0 ? String.valueOf(diff) : String.valueOf(diff / 60));
			// Math.abs makes a child clock that is ahead warn just like one that is behind; 899
			// seconds (14 min) passes without a warning.
			if (Math.abs(diff) >= 900) {
				String str = String.format("The UTC time difference from federating site(%s) is %s min.",
						fedSiteName, diff == 0 ? String.valueOf(diff) : String.valueOf(diff / 60));
				logger.warn(str);
				publisher.publishEvent(
						new SystemEventMessage(str, EventConstant.EVENT_SYSTEM.LT_SYSTEM_MESSAGE.getType(), str));
			}
			// The steps run in sequence, and the first one that throws stops the rest.
			try {
				systemInfoModified |= saveOrUpdateSystem(unitWrapper, deletedSystemGuidList);
				systemInfoModified |= saveOrUpdateSite(unitWrapper, siteMqMsgs, skipSiteGuid);
				saveOrUpdateServer(unitWrapper, serverMqMsgs);
				saveOrUpdateComponent(unitWrapper, componentMqMsgs);
				saveOrUpdateChannel(unitWrapper, channelMqMsgs);
				systemInfoModified |= updateOrDeleteSiteChannelMapping(unitWrapper, channelsiteMappingMqMsgs,
						skipSiteGuid);
			} catch (Exception e) {
				throw new TSMException(TSMException.Code.FEDERATION_DATA_SAVE_FAILED);
			}
			// update sync status in sitemanager db
			if (!federationSiteGuid.equals("test")) {
				// The entity is changed in place within this transaction, with no save call. Its
				// result is used without a null check, so a sync record must exist for every
				// non-test site.
				FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(federationSiteGuid);
				// Stores the child's reported sync time, not local time.
				federationSyncOrm.setChildsynctime(unitWrapper.getSyncTime());
				federationSyncOrm.setLastsyncstatus(true);
				federationSyncOrm.setStatus(1l);
			}
			// Reached only when every save step has succeeded.
			asyncMqMsgs = makeAsyncMqMsgs(federationSiteGuid, systemInfoModified, deletedSystemGuidList, siteMqMsgs,
					serverMqMsgs, componentMqMsgs, channelMqMsgs, channelsiteMappingMqMsgs);
			return asyncMqMsgs;
		} else {
			throw new TSMException(TSMException.Code.FEDERATION_INVALID_SYNC_RESPONSE);
		}
	}

	private List<MQMessage> makeAsyncMqMsgs(String federationSiteGuid, Boolean systemInfoModified,
			List<String> deletedSystemGuidList, List<MQMessage> siteMqMsgs, List<MQMessage> serverMqMsgs,
			List<MQMessage> componentMqMsgs, List<MQMessage> channelMqMsgs, List<MQMessage> channelsiteMappingMqMsgs) {

		// Builds the list in a fixed order: a system-deletion notice when any system was deleted,
		// then the site, server, component, channel and mapping messages in step order, a channel
		// update that names the deleted systems, one update for the federation site, and last a
		// local-system notice when systemInfoModified is true. Example: one deleted system and two
		// site messages give six entries, because a deletion also sets the flag.
		List<MQMessage> asyncMqMsgs = new ArrayList<MQMessage>();
		if (deletedSystemGuidList.size() > 0) {
			asyncMqMsgs.add(mqService.makeDBUpdateMsg(smGuid, "00000000-0000-0000-0000-000000000000", 4096L,
					2, smGuid));
		}
		if (siteMqMsgs.size() > 0)
			asyncMqMsgs.addAll(siteMqMsgs);
		if (serverMqMsgs.size() > 0)
			asyncMqMsgs.addAll(serverMqMsgs);
		if (componentMqMsgs.size() > 0)
			asyncMqMsgs.addAll(componentMqMsgs);
		if (channelMqMsgs.size() > 0)
			asyncMqMsgs.addAll(channelMqMsgs);
		if (channelsiteMappingMqMsgs.size() > 0)
			asyncMqMsgs.addAll(channelsiteMappingMqMsgs);

		if (deletedSystemGuidList.size() > 0) {
			asyncMqMsgs.add(mqService.makeMQMsgForChannelUpdate(null, deletedSystemGuidList,
					12800, smGuid));
		}
		asyncMqMsgs.add(mqService.makeDBUpdateMsg(federationSiteGuid, smGuid, 4096L,
				12800, smGuid));

		// send an federation update msg. which indicate that something changes on sm
		// database.
		if (systemInfoModified) {
			// Takes the first system with that fixed parent guid; at least one such row must
			// exist, since get(0) throws on an empty list.
			SsmSystem localSystem = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
			asyncMqMsgs.add(mqService.makeDBUpdateMsg(localSystem.getGuid(), localSystem.getParentGuid(),
					4096L, 5632, smGuid));
			logger.info("System information modified. Sent federation update notification.");
		}
		return asyncMqMsgs;

	}

	/**
	 * Obtains an InputStream from a classpath resource
	 * 
	 * @param classpath
	 *            path to a classpath resource
	 * @return InputStream reference to content
	 */
	private InputStream getResource(final String classpath) {
		// Returns null instead of throwing when the resource cannot be opened; only the error is
		// logged.
		InputStream templateStream = null;
		try {

			Resource resource = resourceLoader.getResource(classpath);
			templateStream = resource.getInputStream();

		} catch (IOException e) {
			logger.error("[RULE] cannot read rule template file from classpath {}", classpath);
		}
		return templateStream;
	}
	
	private UnitWrapper getTestData() {
		
		// The bundled file is parsed by the same marshaller as a live reply, so the test path runs
		// through the same save steps.
		InputStream stream = getResource("classpath:/sync_data.json");
		String json = null;
		try {
			json = IOUtils.toString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return JacksonJSONMarshaller.marshalling(json, UnitWrapper.class);
		
	}
	/**
	 * Saves the federated system list received from the child site and collects
	 * the guids of deleted systems.
	 * 
	 * @return true if system is SystemDB is modified.
	 */
	private Boolean saveOrUpdateSystem(UnitWrapper unitWrapper, List<String> deletedSystemGuidList) {

		// Four cases, chosen by whether the guid is known locally and whether the child marks it
		// deleted: unknown and deleted is ignored; known and deleted is flagged and its guid
		// collected; unknown and live is saved as received; known and live only takes the incoming
		// domain guid. Only the middle two set the result to true.
		Boolean systemInfoModified = false;
		if (unitWrapper.getFedSystemList() != null && unitWrapper.getFedSystemList().size() > 0) {
			List<SsmSystem> federatedSystemList = unitWrapper.getFedSystemList();
			if (federatedSystemList != null) {
				logger.info("[Starting] Save federated System list information from child site.");
				for (SsmSystem federatedSystem : federatedSystemList) {
					// get from sitemanager system db
					SsmSystem federatedSystemInDB = systemRepository.findByGuid(federatedSystem.getGuid());
					if (federatedSystemInDB == null && federatedSystem.isDeleted()) {
						continue;
					} else if (federatedSystemInDB != null && federatedSystem.isDeleted()) {
						// The row is flagged, not removed, and is changed in place without a save
						// call; the collected guid later drives the deletion messages in
						// makeAsyncMqMsgs.
						federatedSystemInDB.setDeleted(true);
						deletedSystemGuidList.add(federatedSystemInDB.getGuid());
						systemInfoModified = true;
					} else if (federatedSystemInDB == null && !federatedSystem.isDeleted()) {
						systemRepository.save(federatedSystem);
						systemInfoModified = true;
					} else if (federatedSystemInDB != null && !federatedSystem.isDeleted()) {
						// A domain change alone does not count as a modification, so it produces
						// no local-system update message.
						federatedSystemInDB.setDomainGuid(federatedSystem.getDomainGuid());
					}
				}
				logger.info("[End] Save federated System list information from child site.");
			}
		}
		return systemInfoModified;

	}

	/**
	 * Saves the site list received from the child site and prepares the MQ
	 * messages for async threads
	 * 
	 * @return true if site is modified in DB.
	 */
	private Boolean saveOrUpdateSite(UnitWrapper unitWrapper, List<MQMessage> siteMqMsgs, List<String> skipSiteGuid) {

		// Uses the same four-case split as systems, keyed on the site guid through siteService.
		// Deletion and creation set the result, while an update only adds its message.
		boolean systemInfoModified = false;
		if (unitWrapper.getSiteList() != null && unitWrapper.getSiteList().size() > 0) {
			List<UnitSite> unitSiteList = unitWrapper.getSiteList();
			if (unitSiteList != null) {
				logger.info("[Starting] Save site list information from child site.");
				for (UnitSite unitSite : unitSiteList) {
					SiteORM siteORM = unitSite.getSiteORM();

					SiteORM siteInDB = siteService.getSiteORM(siteORM.getGuid());

					if (siteInDB == null && unitSite.isDeleted()) {
						continue;
					} else if (siteInDB != null && unitSite.isDeleted()) {
						// The delete and update calls read "sm_guid" from config each time instead
						// of using smGuid.
						siteMqMsgs.add(siteService.deleteSite(siteInDB.getGuid(), configShareService.getConfig("sm_guid")));
						systemInfoModified = true;
					} else if (siteInDB == null && !unitSite.isDeleted()) {
						// check if parent is existing. if not do not add
						if (siteORM.getParentSite() != null
								&& siteService.getSiteORM(siteORM.getParentSite().getGuid()) == null) {
							// A new site whose parent is set but unknown locally is not created.
							// Its guid is recorded so that its channel mapping is skipped later,
							// and an administrator event is published. A site with no parent set
							// is created directly.
							skipSiteGuid.add(siteORM.getGuid());
							String str = String.format(
									"The site's(%s) parent does not exist. Please contact the administrator of the federated site",
									siteORM.getGuid());
							logger.error(str);
							publisher.publishEvent(new SystemEventMessage(str,
									EventConstant.EVENT_SYSTEM.LT_SYSTEM_MESSAGE.getType(), str));
						} else {
							siteMqMsgs.add(siteService.createSite(siteORM));
							systemInfoModified = true;
						}
					} else if (siteInDB != null && !unitSite.isDeleted()) {
						siteMqMsgs.add(siteService.updateSite(siteORM, configShareService.getConfig("sm_guid")));
					}
				}
				logger.info("[End] Save site list information from child site.");
			}
		}
		return systemInfoModified;

	}

	/**
	 * Saves the server list received from the child site and prepares the MQ
	 * messages for async threads
	 */
	private void saveOrUpdateServer(UnitWrapper unitWrapper, List<MQMessage> serverMqMsgs) {
		// Uses the same four-case split as the other steps. Delete, create and update each add one
		// message, passing 4, 1 and 2 respectively. The delete message uses the stored server's
		// type; the others use the incoming type.
		if (unitWrapper.getServerList() != null && unitWrapper.getServerList().size() > 0) {
			List<UnitServer> unitServerList = unitWrapper.getServerList();
			if (unitServerList != null) {
				logger.info("[Starting] Save server list information from child site.");
				for (UnitServer unitServer : unitServerList) {
					Server server = unitServer.getServer();
					// The incoming server's current domain guid is cleared before lookup, so
					// neither the save nor the update keeps the child's value.
					server.setCurrentDomainGuid(null);
					Server serverInDB = serverService.getServer(server.getGuid());
					if (serverInDB == null && unitServer.isDeleted()) {
						continue;
					} else if (serverInDB != null && unitServer.isDeleted()) {
						serverService.deleteServer(serverInDB.getGuid());
						MQMessage mqMessage = mqService.makeDBUpdateMsg(serverInDB.getGuid(), null,
								serverInDB.getType().intValue(), 4, smGuid);
						serverMqMsgs.add(mqMessage);
					} else if (serverInDB == null && !unitServer.isDeleted()) {
						serverService.saveServer(server);
						MQMessage mqMessage = mqService.makeDBUpdateMsg(server.getGuid(), null,
								server.getType().intValue(), 1, smGuid);
						serverMqMsgs.add(mqMessage);
					} else if (serverInDB != null && !unitServer.isDeleted()) {
						serverService.updateServer(server, server.getGuid());
						MQMessage mqMessage = mqService.makeDBUpdateMsg(server.getGuid(), null,
								server.getType().intValue(), 2, smGuid);
						serverMqMsgs.add(mqMessage);
					}
				}
				logger.info("[End] Save server list information from child site.");
			}
		}

	}

	/**
	 * Saves the component list received from the child site and prepares the MQ
	 * messages for async threads
	 */
	private void saveOrUpdateComponent(UnitWrapper unitWrapper, List<MQMessage> componentMqMsgs) {
		// Each unit is copied into a new ComponentV2 through Conversion before lookup. A new
		// component is saved together with its mapping to the parent guid but adds no message; one
		// without a parent guid is only logged.
		if (unitWrapper.getComponentList() != null && unitWrapper.getComponentList().size() > 0) {
			List<UnitComponentV2> unitComponentV2List = unitWrapper.getComponentList();
			if (unitComponentV2List != null) {
				logger.info("[Starting] Save component list information from child site.");
				for (UnitComponentV2 unitComponentV2 : unitComponentV2List) {
					ComponentV2 component = new ComponentV2();
					Conversion.convert(component, unitComponentV2);
					ComponentV2 componentInDB = componentService.getComponent(component.getGuid());
					if (componentInDB == null && unitComponentV2.isDeleted()) {
						continue;
					} else if (componentInDB != null && unitComponentV2.isDeleted()) {
						componentService.deleteComponent(componentInDB.getGuid());
						// The delete uses the stored component's type and the unit's parent guid,
						// with the same code 4 as the server step.
						MQMessage mqMessage = mqService.makeDBUpdateMsg(componentInDB.getGuid(),
								unitComponentV2.getParentGuid(), componentInDB.getType(), 4,
								smGuid);
						componentMqMsgs.add(mqMessage);
					} else if (componentInDB == null && !unitComponentV2.isDeleted()) {
						if (unitComponentV2.getParentGuid() != null) {
							component = componentService.saveComponentAndMapping(component,
									unitComponentV2.getParentGuid());
						} else {
							logger.info("Fail to save component:{}, ServerGuid is null", component.getGuid());
						}
					} else if (componentInDB != null && !unitComponentV2.isDeleted()) {
						if (unitComponentV2.getParentGuid() != null) {
							componentService.updateFederationComponent(component, component.getGuid());
						} else {
							logger.info("Fail to save component:{}, ServerGuid is null", component.getGuid());
						}
						// This message is added even when a null parent guid skipped the update,
						// and in that case it carries a null parent.
						MQMessage mqMessage = mqService.makeDBUpdateMsg(component.getGuid(), unitComponentV2.getParentGuid(),
								component.getType(), 2, smGuid);
						componentMqMsgs.add(mqMessage);
					}
				}
				logger.info("[End] Save component list information from child site.");
			}
		}

	}

	/**
	 * Saves the channel list received from the child site, links parent and child
	 * channels and prepares the MQ messages for async threads
	 */
	private void saveOrUpdateChannel(UnitWrapper unitWrapper, List<MQMessage> channelMqMsgs) {
		// Works in two passes. The first pass saves, updates or deletes each channel and records
		// its parent and child channel guids. The second pass runs after the whole list has been
		// handled and resolves those guids to stored channels, so a link can point to a channel
		// that appears later in the same list. Example: if A lists B as a child and B comes after
		// A, B can only be found once it has been saved.
		if (unitWrapper.getChannelList() != null && unitWrapper.getChannelList().size() > 0) {
			List<UnitChannelV2> unitChannelList = unitWrapper.getChannelList();
			if (unitChannelList != null) {
				logger.info("[Starting] Save channel list information from child site.");
				Map<ChannelV2, List<String>> updateParentChannel = new HashMap<ChannelV2, List<String>>();
				Map<ChannelV2, List<String>> updateChildChannel = new HashMap<ChannelV2, List<String>>();
				for (UnitChannelV2 unitChannelV2 : unitChannelList) {
					ChannelV2 channel = new ChannelV2();
					Conversion.convert(channel, unitChannelV2);
					ChannelV2 channelInDB = channelService.getChannel(channel.getGuid());
					if (channelInDB == null && unitChannelV2.isDeleted()) {
						continue;
					} else if (channelInDB != null && unitChannelV2.isDeleted()) {
						channelService.deleteChannel(channelInDB.getGuid(), null);
						// The delete message takes its parent guid and type from the stored
						// channel, not from the unit.
						MQMessage mqMessage = mqService.makeDBUpdateMsg(channelInDB.getGuid(),
								channelInDB.getComponent().getGuid(), channelInDB.getType().intValue(),
								4, smGuid);
						channelMqMsgs.add(mqMessage);
					} else if (channelInDB == null && !unitChannelV2.isDeleted()) {
						// A new channel is saved with its component mapping but, unlike an update,
						// adds no message; it is still recorded for the link passes.
						if (unitChannelV2.getParentGuid() != null) {
							channelService.saveChannelAndMapping(channel, unitChannelV2.getParentGuid());
						} else {
							logger.info("Fail to save channel:{}, ComponentGuid is null", channel.getGuid());
						}
						// The preset list is set on the object after the save or update call has
						// run.
						if (unitChannelV2.getPresetList() != null)
							channel.setPresetList(unitChannelV2.getPresetList());
						updateParentChannel.put(channel, unitChannelV2.getParentChannelGuidList());
						updateChildChannel.put(channel, unitChannelV2.getChildChannelGuidList());
					} else if (channelInDB != null && !unitChannelV2.isDeleted()) {
						if (unitChannelV2.getParentGuid() != null) {
							channelService.updateChannel(channel, channel.getGuid());
						} else {
							logger.info("Fail to save to channel:{}, ComponentGuid is null", channel.getGuid());
						}
						if (unitChannelV2.getPresetList() != null)
							channel.setPresetList(unitChannelV2.getPresetList());
						updateParentChannel.put(channel, unitChannelV2.getParentChannelGuidList());
						updateChildChannel.put(channel, unitChannelV2.getChildChannelGuidList());
						MQMessage mqMessage = mqService.makeDBUpdateMsg(channel.getGuid(), unitChannelV2.getParentGuid(),
								channel.getType().intValue(), 2, smGuid);
						channelMqMsgs.add(mqMessage);
					}
				}

				// Guids that resolve to no channel are dropped, and getChannel runs twice for each
				// guid that resolves. Example: ["p1", "missing"] yields a list holding only p1's
				// channel, which replaces the channel's previous parents.
				for (ChannelV2 channel : updateParentChannel.keySet()) {
					List<ChannelV2> parentChannelList = new ArrayList<ChannelV2>();
					for (String parentChannelGuid : updateParentChannel.get(channel)) {
						if (channelService.getChannel(parentChannelGuid) != null) {
							parentChannelList.add(channelService.getChannel(parentChannelGuid));
						}
					}
					channel.setParentChannel(parentChannelList);
				}

				// Resolves child guids the same way, and the result replaces the channel's
				// previous children.
				for (ChannelV2 channel : updateChildChannel.keySet()) {
					List<ChannelV2> childChannelList = new ArrayList<ChannelV2>();
					for (String childChannelGuid : updateChildChannel.get(channel)) {
						if (channelService.getChannel(childChannelGuid) != null)
							childChannelList.add(channelService.getChannel(childChannelGuid));
					}
					channel.setChildChannel(childChannelList);
				}

				logger.info("[End] Save channel list information from child site.");
			}
		}

	}

	/**
	 * Updates the site channel mapping received from the child site and prepares
	 * the MQ messages for async threads
	 * 
	 * @return true if site is modified in DB.
	 */
	private Boolean updateOrDeleteSiteChannelMapping(UnitWrapper unitWrapper,
			List<MQMessage> channelsiteMappingMqMsgs, List<String> skipSiteGuid) {

		// For each site guid, its channel guids go into a HashSet so that duplicates collapse; for
		// example ["c1","c1","c2"] becomes {c1, c2}. The set is passed to siteAssignService as the
		// site's channel list. Each entry that is not skipped sets the result to true, whether or
		// not anything changed.
		Boolean systemInfoModified = false;
		if (unitWrapper.getSiteChannelMap() != null && unitWrapper.getSiteChannelMap().size() > 0) {
			Map<String, List<String>> siteChannelMap = unitWrapper.getSiteChannelMap();
			if (siteChannelMap != null) {
				logger.info("[Starting] Save site channel mapping information from child site.");
				for (Map.Entry<String, List<String>> entry : siteChannelMap.entrySet()) {
					// Sites skipped by saveOrUpdateSite for a missing parent were never created,
					// so their mappings are left out.
					if (skipSiteGuid.contains(entry.getKey())) {
						logger.error("skip to update sitechannelMapping. ({})", entry.getKey());
						continue;
					}
					Set<String> channelGuids = new HashSet<String>();
					entry.getValue().forEach(guid -> channelGuids.add(guid));
					channelsiteMappingMqMsgs
							.addAll(siteAssignService.updateChannelsInSite(entry.getKey(), channelGuids, null));
					systemInfoModified = true;
				}
				logger.info("[End] Save site channel mapping information from child site.");
			}
		}
		return systemInfoModified;

	}

	/**
	 * Make the rest call to child site to get federation data
	 * 
	 * @return the federation data, or null if the child site did not answer with 200
	 * @throws IOException
	 */
	private UnitWrapper getFederatedData(String sessionId, String pwd, String host, String port, long lastsynctime)
			throws IOException {
		// The request is signed with the current Unix time in seconds. authHeader.encrypt receives
		// the request path, that time and the decrypted password; the same time goes in
		// x-ssm-date, and Authorization carries "TSM " followed by encodeUTF of
		// sessionId:signature.
		UnitWrapper unitWrapperObj;
		try {
			long time = System.currentTimeMillis() / 1000l;
			String time1 = Long.toString(time);
			String result = authHeader.encrypt("/v2/federation/data/" + lastsynctime, time1, pwd);
			String finalstr = encodeUTF(sessionId + ":" + result);
			// Plain HTTP to the child's host and port; the URL path must match the path signed
			// above.
			String url = "http://" + host + ":" + port + "/v2/federation/data/" + lastsynctime;
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-type", "application/json; charset=utf-8");
			con.setRequestProperty("x-ssm-date", time1);
			con.setRequestProperty("Authorization", "TSM " + finalstr);
			con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			// getResponseCode sends the request; a connection failure here throws IOException,
			// which sync reports as ENCODING_ERROR.
			int responseCode = con.getResponseCode();
			logger.info("status code: " + responseCode);
			// Any other status falls through to return null, which sync turns into
			// FEDERATION_INVALID_SYNC_RESPONSE.
			if (responseCode == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String inputLine;
				StringBuffer response = new StringBuffer();
				try {
					logger.info("Reading data from input stream.");
					// readLine drops the line breaks, so the body is joined into one string before
					// it is parsed.
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
				} finally {
					in.close();
				}
				logger.debug("Data:  " + response);
				// A parse failure becomes FEDERATION_DATA_PARSING_ERROR carrying the parser's
				// message.
				try {
					logger.info("Unmarshalling read data from input stream.");
						unitWrapperObj = JacksonJSONMarshaller.marshalling(response.toString(),
							UnitWrapper.class);
						return unitWrapperObj;
				} catch (Exception e) {
					logger.error(e.getMessage());
					throw new TSMException(TSMException.Code.FEDERATION_DATA_PARSING_ERROR, e.getMessage());
				}
			}
		} catch (InvalidKeyException | NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
			throw new TSMException(TSMException.Code.ENCODING_ERROR, e.getMessage());
		}
		return null;
	}

	/**
	 * Get system information of child site from sitemanager db to make sync
	 * 
	 * @return the site information, or null if the system is unknown
	 */
	private FederationSite getFederatedSiteInfo(String siteid) {
		// Looks up the child as a local system record by its guid and converts it to the login
		// details that sync needs. A null result means the guid is unknown, and sync then fails
		// with FEDERATION_NO_SITE_INFO_AVAILABLE.
		FederationSite user = null;
		SsmSystem ssmSystem = systemRepository.findByGuid(siteid);
		if (ssmSystem != null) {
			user = Conversion.convert(ssmSystem);
		}
		return user;
	}
}
