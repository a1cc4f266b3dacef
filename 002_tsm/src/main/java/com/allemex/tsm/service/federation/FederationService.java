/*
 * Serves federation between systems. It answers a child system's request for changes since a
 * timestamp by packing systems, sites, servers, components and channels into a UnitWrapper, and it
 * runs per-site syncs through FederationDataSync. Those syncs are guarded by the static
 * syncJobStatusMap, where 2 marks a sync in progress and 1 marks one that may start. On sync
 * failures it can tear down a federated system and its descendants, collecting MQ DB-update
 * messages that are sent on a separate thread. Callers get message lists back from dataSync and
 * nonBlockingDataSync and hand them to sendAsyncSendMqMsg.
 */
package com.allemex.tsm.service.federation;

import com.google.common.collect.Lists;
import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.UnitWrapper;
import com.allemex.tsm.model.federation.wrapper.UnitChannelV2;
import com.allemex.tsm.model.federation.wrapper.UnitComponentV2;
import com.allemex.tsm.model.federation.wrapper.UnitServer;
import com.allemex.tsm.model.federation.wrapper.UnitSite;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.FederationSyncRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.ComponentService;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;
import com.allemex.tsm.service.site.SiteService;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.ResourceLoader;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class FederationService {

    private static final Logger logger = LoggerFactory.getLogger("sm.federation.federationService");

    final static String FEDERATION_CONST_VAL_1 = "federationSite";
    final static String FEDERATION_CONST_SYNC_INTERVAL = "syncInterval";

    final static String FEDERATION_SITE_SERVICE_KEY = "federationSiteService";
    final static String FEDERATION_SYNC_SERVICE_KEY = "fedService";
    final static String FEDERATION_MQ_SERVICE_KEY = "mqServiceKey";

    final static String FEDERATION_MQ_BROKER_URL_KEY = "mqBrokerUrlKey";
    final static String FEDERATION_SITE_UID_KEY = "siteUidKey";

    final static String FEDERATION_EVENT_PROCESSOR_SERVICE_KEY = "fed_eventProcessor";

    final static TSMScheduler.TSM_SCHEDULE_GROUP MQ_SYNC_GROUP = TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_FEDERATION_MQ;


    final static String FEDERATION_JOB_SERVICE_KEY = "federationJobManager";

    final static String FEDERATION_SYSTEM_REPOSITORY_KEY = "systemRepository";
    final static String FEDERATION_EVENT_PROCESSOR_KEY = "eventProcessor";


    final static String FEDERATION_SERVER_SERVICE_KEY = "federation_server_service_key";
    final static String FEDERATION_SYNC_REPOSITORY_KEY = "federation_sync_repository_key";
    final static String FEDERATION_COMPONENT_SERVICE_KEY = "federation_component_service_key";
    final static String FEDERATION_CHANNEL_SERVICE_KEY = "federation_channel_service_key";
    final static String FEDERATION_REQUESTER_USER_ID = "federation_requester_user_id";
    final static String FEDERATION_CURRENT_SITE_UID_KEY = "federation_current_site_guid_key";
    final static String FEDERATION_SERVER_REPOSITORY_KEY = "federation_server_repository_key";
    final static String FEDERATION_CHANNEL_REPOSITORY_KEY = "federation_channel_repository_key";
    final static String FEDERATION_COMPONENT_REPOSITORY_KEY = "federation_component_repository_key";
    final static String FEDERATION_SITE_REPOSITORY_KEY = "federation_site_repository_key";
    final static String FEDERATION_CONFIGSHARESERVICE_KEY = "federation_configshareservice_key";
    final static String FEDERATION_SITEASSIGNSERVICE_KEY = "federation_siteassignservice_key";
    final static String FEDERATION_SITECHANNEL_REPOSITORY_KEY = "federation_sitechannel_repository_key";



    final static String FEDERATION_PUBLISHER_KEY = "federation_publisher_key";

    final static String FEDERATION_DATASYNC_KEY = "federation_datasync_key";

    /**
     * Static, so every instance shares it; it is keyed by site GUID. dataSync stores 2 while a
     * sync runs and 1 once it finishes. setLastSyncStatus also stores 1. getSyncJobStatus reports
     * -1 for a GUID with no entry, and deleteJob removes the entry.
     */
    public static Map<String, Integer> syncJobStatusMap = new ConcurrentHashMap<>();

    // service
    final private SystemRepository systemRepository;
    final private ConfigShareService configShareService;
    final private ServerService serverService;
    final private ComponentService componentService;
    final private ChannelService channelService;
    final private SiteService siteService;
    final private FederationDataSync federationDataSync;
    final private FederationSyncRepository federationSyncRepository;
    final private SchedulerService schedulerService;
    final private IMqService mqService;
    /**
     * Read once from the "sm_guid" config at construction. It is the local system's GUID and also
     * the acting user GUID in every MQ message built here; getChangedData reads the config again
     * instead of using this field.
     */
    private String smGuid = null;
    final private ChannelRepositoryV2 channelRepository;
    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private ResourceLoader resourceLoader;

    @Autowired
    public FederationService(
            SystemRepository systemRepository,
            ConfigShareService configShareService,
            ServerService serverService,
            ComponentService componentService,
            ChannelService channelService,
            SiteService siteService,
            FederationDataSync federationDataSync,
            FederationSyncRepository federationSyncRepository,
            SchedulerService schedulerService,
            IMqService mqService,
            ChannelRepositoryV2 channelRepository
    ) {
        this.systemRepository = systemRepository;
        this.configShareService = configShareService;
        this.serverService = serverService;
        this.componentService = componentService;
        this.channelService = channelService;
        this.siteService = siteService;
        this.federationDataSync = federationDataSync;
        this.federationSyncRepository = federationSyncRepository;
        this.schedulerService = schedulerService;
        this.mqService = mqService;
        this.channelRepository = channelRepository;
        smGuid = configShareService.getConfig("sm_guid");
    }

    /**
     * Child SM이 Parent SM에게 최신정보 요청 시 실행되는 메소드
     *
     * @param fromTime Child SM의 마지막 Synchronize(동기화) 시간
     * @return 변경된 정보를 담은 UnitWrapper
     */
    public UnitWrapper getChangedData(long fromTime) {
        // The wrapper is stamped with the time taken before any query runs, so a row updated while
        // the queries execute has an update time at or after this stamp.
        long toTime = System.currentTimeMillis();
        UnitWrapper unitWrapper = new UnitWrapper(toTime);
        Date updateDate = new Date(fromTime);

        // System Info 최신 정보 Sync
        SsmSystem localSystemInformation = systemRepository.findByGuid(configShareService.getConfig("sm_guid"));
        // Other systems, meaning every GUID except the local one, whose status is not 0 and that
        // were updated after fromTime.
        List<SsmSystem> fedList = systemRepository.findByGuidNotAndStatusNotInAndUpdateDateGreaterThan(
                configShareService.getConfig("sm_guid"), 0L, updateDate);

        // Both branches end with the local system appended, so the federated system list always
        // holds at least the local entry even when no other system changed.
        if(fedList != null && fedList.size() > 0) {
            fedList.add(localSystemInformation);
            unitWrapper.setFedSystemList(fedList);
        } else {
            fedList = new ArrayList<>();
            fedList.add(localSystemInformation);
            unitWrapper.setFedSystemList(fedList);
        }

        // Site 최신 정보 Sync
        List<SiteORM> siteList = new ArrayList<>();
        // A fromTime of 0 asks for everything and returns only non-deleted sites. An incremental
        // request also returns deleted sites, and their deleted flag is copied into UnitSite.
        // Servers, components and channels below follow the same rule.
        if(fromTime == 0) {
            siteList = siteService.getSiteORMByUpdateDateAfterAndDeleteFalse(updateDate);
        } else {
            siteList = siteService.getSiteORMByUpdateDateAfter(updateDate);
        }
        List<UnitSite> unitSiteList = new ArrayList<>();
        Map<String, List<String>> siteChannelMap = new HashMap<>();

        if(siteList != null && siteList.size() > 0) {

            for(SiteORM site : siteList) {
                UnitSite unitSite = new UnitSite();
                unitSite.setSiteORM(site);
                unitSite.setDeleted(site.isDeleted());
                // Parents are sent by GUID only, so the receiver must resolve the parent site on
                // its own side.
                if(site.getParentSite() != null ) {
                    unitSite.setParentSiteGuid(site.getParentSite().getGuid());
                }

                unitSiteList.add(unitSite);

                if(site.getSiteChannelMapping() != null && site.getSiteChannelMapping().size() > 0) {
                    List<String> channelGuids = new ArrayList<>();
                    for(SiteChannelMapping siteChannelMapping : site.getSiteChannelMapping()) {
                        channelGuids.add(siteChannelMapping.getChannel().getGuid());
                    }
                    siteChannelMap.put(site.getGuid(), channelGuids);
                } else {
                    siteChannelMap.put(site.getGuid(), new ArrayList<>());
                }
            }
            // The site list is only set when at least one site changed; otherwise the wrapper's
            // list is left as UnitWrapper created it. The server, component and channel lists
            // follow the same rule.
            unitWrapper.setSiteList(unitSiteList);
        }

        // site와 channel의 관계 Sync (site에서 매핑 제거된 경우도 포함)
        unitWrapper.setSiteChannelMap(siteChannelMap);

        // Federation 최신 정보 Sync
        List<Server> serverList = new ArrayList<>();
        if(fromTime == 0) {
            serverList = Lists.newArrayList(serverService.getServersByUpdateDateAfterAndDeletedFalse(updateDate));
        } else {
            serverList = Lists.newArrayList(serverService.getServers(updateDate));
        }
        List<UnitServer> unitServerList = new ArrayList<>();
        if( serverList != null && serverList.size() > 0) {
            for(Server server : serverList) {
                UnitServer unitServer = new UnitServer();
                unitServer.setServer(server);
                unitServer.setDeleted(server.isDeleted());
                unitServerList.add(unitServer);
            }

            unitWrapper.setServerList(unitServerList);
        }
        List<ComponentV2> componentList =new ArrayList<>();
        if(fromTime == 0) {
            componentList = Lists.newArrayList(componentService.getComponentsByUpdateDateAfterAndDeletedFalse(updateDate));
        } else {
            componentList = Lists.newArrayList(componentService.getComponents(updateDate));
        }
        List<UnitComponentV2> unitComponentV2List = new ArrayList<>();
        if(componentList != null && componentList.size() > 0) {
            for(ComponentV2 component : componentList) {
                UnitComponentV2 unitComponentV2 = new UnitComponentV2();
                // Conversion.convert fills the wrapper from the entity; the deleted flag and
                // parent link are then set explicitly.
                Conversion.convert(unitComponentV2, component);
                unitComponentV2.setDeleted(component.isDeleted());
                if(component.getServer() != null) {
                    unitComponentV2.setParentGuid(component.getServer().getGuid());
                }
                unitComponentV2List.add(unitComponentV2);
            }
            unitWrapper.setComponentList(unitComponentV2List);
        }

        List<ChannelV2> channelList =new ArrayList<>();
        if(fromTime == 0) {
            channelList = Lists.newArrayList(channelService.getChannelsByUpdateDateAfterAndDeletedFalse(updateDate));
        } else {
            channelList = Lists.newArrayList(channelService.getChannels(updateDate));
        }
        List<UnitChannelV2> unitChannelV2List = new ArrayList<>();
        if(channelList != null && channelList.size() > 0) {
            for(ChannelV2 channel : channelList) {
                UnitChannelV2 unitChannelV2 = new UnitChannelV2();
                Conversion.convert(unitChannelV2, channel);
                unitChannelV2.setDeleted(channel.isDeleted());
                if(channel.getPresetList()!=null){
                    unitChannelV2.setPresetList(channel.getPresetList());
                }
                // Channel links in both directions are flattened to GUID lists, because the linked
                // channels may not be in this batch.
                if(channel.getChildChannel() != null) {
                    for (ChannelV2 childChannel : channel.getChildChannel()) {
                        unitChannelV2.getChildChannelGuidList().add(childChannel.getGuid());
                    }
                }
                if(channel.getParentChannel() != null) {
                    for (ChannelV2 parentChannel : channel.getParentChannel()) {
                        unitChannelV2.getParentChannelGuidList().add(parentChannel.getGuid());
                    }
                }
                if(channel.getComponent()!=null) {
                    unitChannelV2.setParentGuid(channel.getComponent().getGuid());
                }

                unitChannelV2List.add(unitChannelV2);
            }
            unitWrapper.setChannelList(unitChannelV2List);
        }


        return unitWrapper;
    }

    /**
     * Returns an empty list when the site has no sync record or its status is not exactly 1 (for
     * example 2 while a sync runs, or no entry at all). replace(siteGuid, 1, 2) is atomic, so if
     * two callers both see status 1, only the first wins the swap and runs dataSync; the other
     * gets an empty list. Syncing resumes from the record's childsynctime.
     */
    public List<MQMessage> nonBlockingDataSync(String siteGuid) {
        List<MQMessage> asyncMqMsgs = new ArrayList<>();
        FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);

        // 마지막으로 sync한 시간 이후 변경된 데이터 한번에 가져와서 sync
        if(federationSyncOrm != null && syncJobStatusMap.replace(siteGuid, 1, 2)) {
            asyncMqMsgs = dataSync(siteGuid, federationSyncOrm.getChildsynctime());
        }

        return asyncMqMsgs;
    }

    /**
     * Marks the site as syncing (status 2, last sync time = now) before calling
     * FederationDataSync, then resets the map status to 1 on success. Any exception is not
     * rethrown: a DefederateInfo event is published through Spring and an empty list is returned.
     * The returned messages are not sent here; the caller passes them to sendAsyncSendMqMsg.
     */
    public List<MQMessage> dataSync(String siteGuid, long lastSyncTimestamp) {
        List<MQMessage> asyncMqMsgs = new ArrayList<>();
        try{
            updateDataSyncJobStatus(siteGuid, 2, System.currentTimeMillis());
            asyncMqMsgs = federationDataSync.sync(siteGuid, lastSyncTimestamp);
            addSyncJobStatus(siteGuid, 1);
        } catch(Exception e) {
            sendSyncErrorEvent(siteGuid, e);
        }

        return asyncMqMsgs;
    }

    /**
     * Each non-empty batch gets its own new thread, so sending does not block the caller or its
     * transaction. The null second argument differs from handleException, which passes the site
     * GUID.
     */
    public void sendAsyncSendMqMsg(List<MQMessage> asyncMqMsgs) {
        if(asyncMqMsgs.size() > 0) {
            new Thread(new AsyncSendMqMsg(asyncMqMsgs,null, mqService)).start();
        }
    }

    /**
     * Carries this service, the exception and the site GUID to whatever listeners handle
     * DefederateInfo.
     */
    private void sendSyncErrorEvent(String siteGuid, Exception e){
        DefederateInfo info = new DefederateInfo(this, e, siteGuid);
        publisher.publishEvent(info);
    }

    /**
     * Has no effect when the site has no sync record. Otherwise it records the outcome flag and
     * sets both the entity status and the map status to 1, so nonBlockingDataSync can start a new
     * sync for the site.
     */
    private void setLastSyncStatus(String siteGuid, boolean status) {
        FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
        if(federationSyncOrm != null) {
            federationSyncOrm.setLastsyncstatus(status);
            federationSyncOrm.setStatus(1l);
            addSyncJobStatus(siteGuid, 1);
        }
    }

    /**
     * Keeps the persisted status and the in-memory map in step, and stamps the sync start time.
     */
    private void updateDataSyncJobStatus(String siteGuid, int status, long lastSyncTime) {
        FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
        federationSyncOrm.setStatus(status);
        federationSyncOrm.setLastsynctime(lastSyncTime);
        addSyncJobStatus(siteGuid, status);
    }

    /**
     * Always marks the last sync as failed, then branches on the failure. A login-ID error code or
     * HTTP 401 fully defederates that system if it is known locally. A host-connection-failure
     * code only turns off auto sync. Every path finally queues one DB-update message for the site
     * and sends the batch on a new thread.
     */
    public void handleException(String siteGuid, TSMException tsme) {
        logger.error(tsme.getMessage());
        this.setLastSyncStatus(siteGuid, false);
        List<MQMessage> asyncMQMsgList = new ArrayList<>();


        if (tsme.getResponse().getCode().equals(TSMException.Code.LOGIN_ID_ERROR.getStatus()) || tsme.getHttpStatus() == HttpStatus.UNAUTHORIZED) {
            SsmSystem ssmSystem = systemRepository.findByGuid(siteGuid);

            if (ssmSystem != null) {
                // Sync Job Delete
                this.deleteJob(siteGuid);
                // Child System delete, then their Server, Component, Channel delete (mq)
                List<String> childSystemGuids = this.deleteChildSystem(ssmSystem);
                if(childSystemGuids != null && childSystemGuids.size() > 0) {
                    for(String guid : childSystemGuids) {
                        deleteFederationUnit(smGuid, asyncMQMsgList, guid);
                    }
                }
                // System Info Defederate (database)
                boolean requestPending = ssmSystem.getStatus() != 0;
                this.updateDefederateInfo(ssmSystem);

                // Site Delete
                this.deleteSite(smGuid, asyncMQMsgList, ssmSystem);

                // Server, Component, Channel Delete
                deleteFederationUnit(smGuid, asyncMQMsgList, ssmSystem.getGuid());
                // Federation Request status
                if(requestPending)
                    this.makeRequestNotPendingMQ(smGuid, asyncMQMsgList, ssmSystem);

            }
        } else if (tsme.getResponse().getCode().equals((TSMException.Code.FEDERATION_CONNECTION_HOST_FAIL.getStatus()))) {
            // The record's enable flag is set to false; the record itself and the sync job are
            // kept.
            this.setDisableAutoSync(siteGuid, false);
        }


        asyncMQMsgList.add(mqService.makeDBUpdateMsg(siteGuid, smGuid, 4096L,
                25600, smGuid ));

        if(asyncMQMsgList.size() > 0) {
            new Thread(new AsyncSendMqMsg(asyncMQMsgList, siteGuid, mqService)).start();
        }

    }

    private void setDisableAutoSync(String siteGuid, boolean status) {
        FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
        if (federationSyncOrm != null) {
            federationSyncOrm.setEnable(status);
        }
    }

    /**
     * Unlike handleException, nothing is deleted or defederated. It marks the last sync failed,
     * logs, and queues the single DB-update message for the site.
     */
    public void handleUnexpectedException(String siteid, Exception e) {
        this.setLastSyncStatus(siteid, false);
        List<MQMessage> asyncMQMsgList = new ArrayList<>();

        if(e instanceof SocketException) {
            // A SocketException is logged with a fixed cause label; other exceptions log their
            // actual cause.
            logger.error("[Exception] Cause : {} , Message {}", "Socket Exception", e.getMessage());
        } else {
            logger.error("[Exception] Cause : {} , Message {}", e.getCause(), e.getMessage());
        }

        asyncMQMsgList.add(mqService.makeDBUpdateMsg(siteid, smGuid, 4096L,
                25600, smGuid));

        if(asyncMQMsgList.size() > 0) {
            new Thread(new AsyncSendMqMsg(asyncMQMsgList, null, mqService)).start();
        }

    }

    /**
     * Status -1 marks the system as defederated, and the stored user name, password and MQ info
     * are blanked.
     */
    private void updateDefederateInfo(SsmSystem ssmSystem) {
        ssmSystem.setStatus(-1l);
        ssmSystem.setUserName("");
        ssmSystem.setPassword("");
        ssmSystem.setMqInfo("");
    }

    /**
     * The job is paused first only when a sync record exists and the map shows a running sync
     * (status 2). The record, the scheduled job and the map entry are then deleted, in that order.
     */
    public void deleteJob(String systemGuid) {
        FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(systemGuid);
        if (federationSyncOrm != null && getSyncJobStatus(systemGuid) == 2) {
            schedulerService.pauseJob(FederationJobManager.FEDERATION_JOB_GROUP, systemGuid);
        }
        federationSyncRepository.deleteBySiteuid(systemGuid);
        schedulerService.deleteJob(FederationJobManager.FEDERATION_JOB_GROUP, systemGuid);
        this.deleteSyncJobStatus(systemGuid);
    }

    /**
     * Each descendant's GUID is read before its row is deleted, because findOne would not return
     * it afterwards. Returns an empty list when there are no descendants.
     */
    public List<String> deleteChildSystem(SsmSystem ssmSystem) {
        List<String> childFederatedSiteGuids = new ArrayList<>();
        List<Integer> childFederatedSiteIds = getHierarchyFederatedSite(ssmSystem);
        if (childFederatedSiteIds != null && childFederatedSiteIds.size() > 0) {
            for (Integer childFederationId : childFederatedSiteIds) {
                childFederatedSiteGuids.add(systemRepository.findOne(childFederationId).getGuid());
                systemRepository.delete(childFederationId);
            }
        }
        return childFederatedSiteGuids;
    }

    /**
     * Walks the same descendant hierarchy as deleteChildSystem but deletes nothing.
     */
    public List<String> getChildSystemGuid(SsmSystem ssmSystem) {
        List<String> childFederatedSiteGuids = new ArrayList<>();
        List<Integer> childFederatedSiteIds = getHierarchyFederatedSite(ssmSystem);
        if (childFederatedSiteIds != null && childFederatedSiteIds.size() > 0) {
            for (Integer childFederationId : childFederatedSiteIds) {
                childFederatedSiteGuids.add(systemRepository.findOne(childFederationId).getGuid());
            }
        }
        return childFederatedSiteGuids;
    }

    /**
     * One message per site owned by the system; siteService.deleteSite both deletes the site and
     * supplies the message.
     */
    public void deleteSite(String userGuid, List<MQMessage> asyncMqMsgList, SsmSystem ssmSystem) {
        List<SiteORM> deleteSiteList = siteService.getSiteORMBySystemGuid(ssmSystem.getGuid());
        for (SiteORM deleteSite : deleteSiteList) {
            asyncMqMsgList.add(siteService.deleteSite(deleteSite.getGuid(), userGuid));
        }
    }

    /**
     * For each server of the system, channel messages are queued before their component's message,
     * and component messages before the server's. The server message has a null parent. Only after
     * the messages are built is the server deleted through serverService.
     */
    public void deleteFederationUnit(String userGuid, List<MQMessage> asyncMqMsgList, String ssmSystemGuid) {
        List<Server> deleteServerList = Lists.newArrayList(serverService.getServersBySystemGuid(ssmSystemGuid));
        for (Server deleteServer : deleteServerList) {
            if (deleteServer.getComponentList().size() > 0) {
                for (ComponentV2 deleteComponent : deleteServer.getComponentList()) {
                    if (deleteComponent.getChannelList().size() > 0) {
                        for (ChannelV2 deleteChannel : deleteComponent.getChannelList()) {
                            asyncMqMsgList.add(mqService.makeDBUpdateMsg(deleteChannel.getGuid(), deleteChannel.getComponent().getGuid(), deleteChannel.getType().intValue(), 4, userGuid));
                        }
                    }
                    asyncMqMsgList.add(mqService.makeDBUpdateMsg(deleteComponent.getGuid(), deleteComponent.getServer().getGuid(), deleteComponent.getType().intValue(), 4, userGuid));
                }
            }
            asyncMqMsgList.add(mqService.makeDBUpdateMsg(deleteServer.getGuid(), null, deleteServer.getType().intValue(), 4, userGuid));
            serverService.deleteServer(deleteServer.getGuid());
        }
    }

    /**
     * Adds three messages in a fixed order: an update for the local system, a channel update
     * naming the defederated system's GUID, and a DB update for that system.
     */
    public void makeRequestNotPendingMQ(String userGuid, List<MQMessage> asyncMqMsgList, SsmSystem ssmSystem) {
        asyncMqMsgList.add(mqService.makeDBUpdateMsg(smGuid, "00000000-0000-0000-0000-000000000000", 4096L,
                5632, userGuid));

        List<String> siteUidList = new ArrayList<>();
        siteUidList.add(ssmSystem.getGuid());

        asyncMqMsgList.add(mqService.makeMQMsgForChannelUpdate(null, siteUidList, 12800, smGuid));
        asyncMqMsgList.add(mqService.makeDBUpdateMsg(ssmSystem.getGuid(), smGuid, 4096L,
                25600, smGuid));
    }

    /**
     * Collects all descendants depth-first, each parent before its own children. For example, if A
     * has children B and C and B has child D, the result is [B, D, C]. When a system has no
     * children it returns null, not an empty list, which is why every caller null-checks the
     * result.
     */
    public List<Integer> getHierarchyFederatedSite(SsmSystem ssmSystem) {
        List<Integer> childFederatedSiteIds = new ArrayList<>();
        List<SsmSystem> childFederatedSites = systemRepository.findByParentGuid(ssmSystem.getGuid());

        if (childFederatedSites != null && childFederatedSites.size() != 0) {
            for (SsmSystem childFederatedSite : childFederatedSites) {
                childFederatedSiteIds.add(childFederatedSite.getId());
                List<Integer> ret = getHierarchyFederatedSite(childFederatedSite);
                if (ret != null)
                    childFederatedSiteIds.addAll(ret);
            }
        } else
            return null;

        return childFederatedSiteIds;
    }

    /**
     * Each GUID that still names a non-deleted channel is marked deleted and detached from its
     * component. GUIDs that are unknown or already deleted are skipped, and a null or empty list
     * only produces the start and end log lines.
     */
    public void reDelteFederationChannel(List<String> channelGuids){
        logger.info("[Delete FederationSite] Start Redelete channel");

        if(channelGuids != null && channelGuids.size() > 0){
            for(String guid : channelGuids){
                ChannelV2 channel = channelRepository.findByGuidAndDeletedFalse(guid);
                if(channel != null) {
                    channel.setDeleted(true);
                    channel.setComponent(null);
                    logger.info("[Delete FederationSite] Redelete channel {}", guid);
                }
            }
        }

        logger.info("[Delete FederationSite] End Redelete channel");
    }

    /**
     * put overwrites any existing status for the site.
     */
    public void addSyncJobStatus(String siteGuid, int status) {
        syncJobStatusMap.put(siteGuid, status);
        logger.info("[Federation] Add or Update federation sync job status. SiteGuid:{}, Status:{}", siteGuid,status);
    }

    public void deleteSyncJobStatus(String siteGuid) {
        if(syncJobStatusMap.containsKey(siteGuid)) {
            syncJobStatusMap.remove(siteGuid);
            logger.info("[Federation] Delete federation sync job status. SiteGuid:{}", siteGuid);
        }
    }

    /**
     * Returns -1 when the site has no entry, which callers such as deleteJob treat as not running.
     */
    public int getSyncJobStatus(String siteGuid) {
        if(syncJobStatusMap.containsKey(siteGuid)) {
            return syncJobStatusMap.get(siteGuid);
        }

        return -1;
    }
}
