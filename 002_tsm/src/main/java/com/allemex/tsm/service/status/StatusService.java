/*
 * Keeps an in-memory map from device or channel guid to DashBoardStatus and answers dashboard
 * status queries from it. The map is built lazily on first use from repository data for the
 * configured system guid. Three update paths then change it: pushed DashBoardStatus objects
 * (inserStatus), agent HealthMonitoring reports (insertStatus) and bulk status changes for a
 * server or component (updateStatus). Reads resolve components and channels through the
 * repositories, then pull the matching cache entries and write status, type, parent and site
 * properties into them. Every public method except deleteServerStatus calls initDashBoardStatus
 * first, because the private cache helpers dereference the map directly.
 */
package com.allemex.tsm.service.status;

import com.google.common.collect.Lists;
import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.DashBoardStatus;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.ComponentV2.ComponentType;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.health.HealthMonitoring;
import com.allemex.tsm.model.status.Statuses;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * TSM StatusService
 * tsm 디바이스 및 채널 상태 서비스
 *
 */

@Component
@Transactional
public class StatusService {

    private final static Logger logger = LoggerFactory.getLogger(StatusService.class.getName());

    /**
     * Depth value that makes the status queries return the component entry together with its
     * channel entries.
     */
    private final String DEEP = "deep";
    /**
     * Keys of the additionalProperties map on each DashBoardStatus. STATUS holds the status number
     * as a decimal string, which update and makeSaveStatus parse back with Long.parseLong.
     */
    private final String COL_STATUS = "STATUS";
    private final String COL_TYPE = "TYPE";
    private final String COL_PARENTID = "PID";
    private final String COL_NAME = "NAME";
    private final String COL_SITEID = "SID";
    private final String COL_SITENAME = "SNAME";

    /**
     * Agent reports and dashboard entries use opposite encodings. A report of 0 becomes dashboard
     * status 1 and a report of 1 becomes 0, as done in makeMonitoringStatus and
     * updateMonitoringStatus.
     */
    private final int HEALTHMONITORING_STATUS_CONNECT = 0;
    private final int HEALTHMONITORING_STATUS_DISCONNECT = 1;
    private final long DASHBOARD_STATUS_CONNECT = 1;
    private final long DASHBOARD_STATUS_DISCONNECT = 0;

    private final ServerRepository serverRepository;
    private final ComponentRepositoryV2 componentRepository;

    /**
     * Read from the shared configuration key sm_guid; only initDashBoardStatus uses it, to limit
     * the initial load to components of this system.
     */
    private String smGuid = null;

    /* Caching for fast access */
    private Map<String, DashBoardStatus> dashBoardStatusCache = null;

    @Autowired
    public StatusService(ServerRepository serverRepository,
                         ComponentRepositoryV2 componentRepository,
                         ConfigShareService configShareService) {
        this.serverRepository = serverRepository;
        this.componentRepository = componentRepository;
        this.smGuid = configShareService.getConfig("sm_guid");
    }

    /**
     * Builds the cache on the first call only; later calls stop at the null check. It is
     * synchronized so that concurrent first callers don't both build it. Entries keep insertion
     * order, and each starts disconnected with the current time in seconds.
     */
    private synchronized void initDashBoardStatus() {
        if (dashBoardStatusCache == null) {
            dashBoardStatusCache = new LinkedHashMap<>();

            List<ComponentV2> componentV2List = Lists.newArrayList(componentRepository.
                    findByRecorderTypeInAndSystemGuidAndDeletedFalse(Arrays.asList(ComponentType.nvr, ComponentType.camera,
                            ComponentType.recordingserver), this.smGuid));

            if (componentV2List != null && componentV2List.size() > 0) {
                for (ComponentV2 componentV2 : componentV2List) {

                    /* 모니터링 상태 관리가 되는 카메라를 제외한 Component들만 초기화 한다.
                     * 카메라의 상태는 Component(-)의 상태에 따라서 변경이 되고, 해당 Component상태가 Connected(+)인 경우에는
                     * 카메라들의 상태는 개별 카메라들의 Polling에 의해서 Status 업데이트가 된다.
                     */
                    if ( (componentV2.getRecorderType() != ComponentType.camera) && this.isComponentAssigned(componentV2)) {
                        /* nvr, rs initialize */
                        this.dashBoardStatusCache.put(componentV2.getGuid(), this.getDefaultDashBoardStatus(componentV2));
                    }

                    /* camera initialize */
                    Set<ChannelV2> channels = componentV2.getChannelList();
                    // A channel is cached only if its type is 8192, bit 0 of its capability is
                    // clear and it has at least one site mapping. Channels are checked even for
                    // camera components, which get no entry of their own.
                    if (channels != null && channels.size() > 0) {
                        for (ChannelV2 channel : channels) {
                            if ((channel.getType() == 8192L)
                                    && this.isActiveCamera(channel)
                                    && isChannelAssigned(channel)) {
                                this.dashBoardStatusCache.put(channel.getGuid(), this.getDefaultDashBoardStatus(channel));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when bit 0 of the capability mask is 0; for example, capability 6 gives true and
     * capability 7 gives false.
     */
    private boolean isActiveCamera(ChannelV2 channel) {
        return ((channel.getCapability() & 1L) != 1L);
    }

    /**
     * Component entries take the server guid as parent id and channel entries take the component
     * guid; any other object yields null.
     */
    private DashBoardStatus getDefaultDashBoardStatus(Object o) {
        DashBoardStatus status = null;

        if (o instanceof ComponentV2) {
            ComponentV2 component = (ComponentV2) o;
            status = new DashBoardStatus(component.getGuid(), component.getServer().getGuid(), component.getType(),
                    DASHBOARD_STATUS_DISCONNECT, System.currentTimeMillis() / 1000L);

        } else if (o instanceof ChannelV2) {
            ChannelV2 channel = (ChannelV2) o;
            status = new DashBoardStatus(channel.getGuid(), channel.getComponent().getGuid(), channel.getType(),
                    DASHBOARD_STATUS_DISCONNECT, System.currentTimeMillis() / 1000L);
        }

        return status;
    }

    /**
     * componentGuid 에 대응되는 Camera 정보는 dashBoardStatusCache 에서 삭제
     *
     * @param guid
     */
    public void deleteComponentStatus(String guid) {

        // Removes only the component's channel entries; the component's own entry, if cached,
        // stays.
        initDashBoardStatus();

        ComponentV2 component = componentRepository.findOne(guid);
        if (component != null && component.getChannelList() != null && component.getChannelList().size() > 0) {
            for (ChannelV2 channel : component.getChannelList()) {
                this.deleteCacheStatus(channel.getGuid());
            }
        }
    }

    public void deleteChannelStatus(String guid) {

        initDashBoardStatus();
        // Guids that are not in the cache are ignored.
        this.deleteCacheStatus(guid);
    }

    /**
     * @param uid(serverGuid)
     * 서버 하위 레코딩서버 및 채널 상태를 캐시에서 삭제한다.
     */
    public void deleteServerStatus(String uid) {

        // Builds no cache here; the cache is built through deleteChannelStatus, which runs before
        // any cache access.
        Server server = this.serverRepository.findByGuidAndDeletedFalse(uid);
        Set<ChannelV2> channelV2List = new HashSet<>();
        if (server != null && server.getComponentList() != null && server.getComponentList().size() > 0) {
            for (ComponentV2 componentV2 : server.getComponentList()) {
                // Only components of type 4104 are handled. Their own entry is removed via
                // deleteChannelStatus, and their channels are gathered in a set so that each is
                // removed once.
                if (componentV2.getType() == 4104L) {
                    this.deleteChannelStatus(componentV2.getGuid());
                    channelV2List.addAll(componentV2.getChannelList());
                }
            }
        }

        if (channelV2List.size() > 0) {
            for (ChannelV2 channelV2 : channelV2List) {
                this.deleteChannelStatus(channelV2.getGuid());
            }
        }
    }

    /**
     * @param recorderType
     * @param depth
     * @return statuses
     * 컴포넌트 타입으로 상태 정보를 얻는다. 컴포넌트 상태가 cache 에 있으면 depth 가 deep 인 경우
     * 컴포넌트 및 하위 채널 상태를 채우고, 없으면 cache 에 있는 하위 채널 상태만 채운다.
     */
    public Statuses getStatusByType(ComponentType recorderType, String depth) {

        // Unlike initialisation, the lookup below filters by recorder type only, so components of
        // any system guid are visited; only entries present in the cache end up in the result.
        this.initDashBoardStatus();

        Statuses statuses = new Statuses();

        Iterable<ComponentV2> componentV2List = this.componentRepository.findByRecorderTypeAndDeletedFalse(recorderType);
        if (componentV2List != null) {
            for (ComponentV2 componentV2 : componentV2List) {

                // The channel entries are looked up, and their properties are written into the
                // cached objects, even when the branch below does not return them.
                DashBoardStatus status = getComponentCacheStatus(componentV2);
                Map<String, List<SiteChannelMapping>> channelSiteInfo = this.getChannelSiteInfo(componentV2);
                List<DashBoardStatus> statusList = this.getStatusListByIds(channelSiteInfo);

                // When the component has a cache entry but depth is not deep, neither it nor its
                // channels are added. When it has no entry, its cached channels are added whatever
                // the depth.
                if (status != null) {

                    if (depth != null && depth.equals(DEEP)) {

                        // A component entry is returned only while at least one of its channels
                        // has a site mapping.
                        if (isComponentAssigned(componentV2)) {
                            statuses.getStatuses().add(status);
                        }
                        statuses.getStatuses().addAll(statusList);
                        // The total is recomputed from the accumulated list, so after several
                        // components it counts the entries of all of them.
                        statuses.setTotalCount(statuses.getStatuses().size());
                    }
                } else {
                    logger.debug("get device status from Database status fail (Guid : {})", componentV2.getGuid());

                    if (statusList.size() > 0) {
                        statuses.getStatuses().addAll(statusList);
                        statuses.setTotalCount(statuses.getStatuses().size());
                    }
                }
            }
        }
        return statuses;
    }

    /**
     * Maps each site-assigned channel guid to its site mapping list and leaves unassigned channels
     * out. Every list stored here is therefore non-empty, which updateStatusProperties relies on
     * when it reads element 0.
     */
    private Map<String, List<SiteChannelMapping>> getChannelSiteInfo(ComponentV2 componentV2) {
        Map<String, List<SiteChannelMapping>> channelSiteInfo = new HashMap<>();

        Set<ChannelV2> channelList = componentV2.getChannelList();

        for (ChannelV2 channel : channelList) {
            if (isChannelAssigned(channel)) {
                channelSiteInfo.put(channel.getGuid(), channel.getSiteChannelMappingList());
            }
        }

        return channelSiteInfo;
    }

    /**
     * Returns the cached entries only for channel guids present in the cache, each decorated with
     * its first site mapping. The order follows the HashMap key set and is not fixed.
     */
    private List<DashBoardStatus> getStatusListByIds(Map<String, List<SiteChannelMapping>> channelSiteInfo) {
        List<DashBoardStatus> dashBoardStatusList = new ArrayList<>();

        // Site-Channel 매핑 정보가 있는 경우에만 조회한다.
        if (channelSiteInfo.size() != 0) {
            List<DashBoardStatus> cacheStatusList = getCacheStatusIds(Lists.newArrayList(channelSiteInfo.keySet()));

            if (dashBoardStatusList != null) {
                for (DashBoardStatus dashBoardStatus : cacheStatusList) {
                    dashBoardStatusList.add(updateStatusProperties(dashBoardStatus, null, channelSiteInfo.get(dashBoardStatus.getId())));
                }
            }
        }

        return dashBoardStatusList;
    }

    // status property 를 설정한다.
    private DashBoardStatus updateStatusProperties(DashBoardStatus dashBoardStatus, String name, List<SiteChannelMapping> siteMapping) {
        dashBoardStatus.addProperty(COL_STATUS,
                Long.toString(dashBoardStatus.getStatus()));
        dashBoardStatus.addProperty(COL_TYPE,
                Long.toString(dashBoardStatus.getType()));
        dashBoardStatus.addProperty(COL_PARENTID,
                dashBoardStatus.getPid());

        if (name != null) {
            dashBoardStatus.addProperty(COL_NAME, name);
        }

        if (siteMapping != null && siteMapping.get(0) != null) {
            dashBoardStatus.addProperty(COL_NAME,
                    siteMapping.get(0).getChannel().getName());
            dashBoardStatus.addProperty(COL_SITEID,
                    siteMapping.get(0).getSite().getGuid());
            dashBoardStatus.addProperty(COL_SITENAME,
                    siteMapping.get(0).getSite().getName());
        }

        return dashBoardStatus;
    }

    /**
     * @param componentGuid
     * @param depth
     * @return
     * 컴포넌트 guid 로 상태 정보를 얻는다. 컴포넌트 상태가 cache 에 있으면 depth 가 deep 인 경우
     * 컴포넌트 및 하위 채널 상태를 채우고, 없으면 cache 에 있는 하위 채널 상태만 채운다.
     */
    public Statuses getStatusById(String componentGuid, String depth) {

        // Applies the same selection rules as getStatusByType to a single undeleted component; an
        // unknown or deleted guid yields an empty result.
        this.initDashBoardStatus();

        Statuses statuses = new Statuses();

        ComponentV2 componentV2 = componentRepository.findByGuidAndDeletedFalse(componentGuid);

        if (componentV2 != null) {

            DashBoardStatus componentStatus = this.getComponentCacheStatus(componentV2);
            Map<String, List<SiteChannelMapping>> channelSiteInfo = this.getChannelSiteInfo(componentV2);
            List<DashBoardStatus> statusList = this.getStatusListByIds(channelSiteInfo);

            if (componentStatus != null) {
                if (depth != null && depth.equals(DEEP)) {
                    if (isComponentAssigned(componentV2)) {
                        statuses.getStatuses().add(componentStatus);
                    }

                    statuses.getStatuses().addAll(statusList);
                    statuses.setTotalCount(statuses.getStatuses().size());
                }
            } else {
                logger.debug("get device status from Database status fail (Guid : {})", componentV2.getGuid());

                if (statusList.size() > 0) {
                    statuses.getStatuses().addAll(statusList);
                    statuses.setTotalCount(statuses.getStatuses().size());
                }
            }
        }

        return statuses;
    }

    /**
     * Sums the site mappings over all channels. For example, channels with 0, 0 and 2 mappings
     * give 2, so the component counts as assigned; a component without channels gives 0 and false.
     */
    private boolean isComponentAssigned(ComponentV2 componentV2) {

        int siteCnt = 0;

        Set<ChannelV2> channels = componentV2.getChannelList();
        if (channels != null && channels.size() > 0) {
            for (ChannelV2 channel : channels) {
                siteCnt += channel.getSiteChannelMappingList().size();
            }
        }

        if (siteCnt > 0) {
            return true;
        }

        return false;
    }

    private boolean isChannelAssigned(ChannelV2 channelV2) {
        if ((channelV2.getSiteChannelMappingList() != null
                && channelV2.getSiteChannelMappingList().size() > 0)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the cached entry itself, after stamping status, type, parent id and the component
     * name into its properties, or null when it is not cached.
     */
    private DashBoardStatus getComponentCacheStatus(ComponentV2 component) {
        DashBoardStatus dashBoardStatus = getCacheStatus(component.getGuid());

        if (dashBoardStatus != null) {
            dashBoardStatus = updateStatusProperties(dashBoardStatus, component.getName(), null);
        }

        return dashBoardStatus;
    }

    public void inserStatus(DashBoardStatus status) {

        // Stamps the incoming status with the current time in seconds. An id already in the cache
        // is then merged by update, and any other id is added by save.
        status.setCurrentTime(System.currentTimeMillis() / 1000L);

        this.initDashBoardStatus();

        if (this.dashBoardStatusCache.containsKey(status.getId())) {
            this.update(this.dashBoardStatusCache.get(status.getId()), status);
        } else {
            this.save(status);
        }
    }

    private void save(DashBoardStatus status) {
        status = this.makeSaveStatus(status);
        if (status != null) {
            this.insertCacheStatus(status);
        }
    }

    /**
     * Derives the numeric status from the STATUS property. {STATUS: "1"} gives 1, and a property
     * map without STATUS gives 0. A null property map leaves the status as received, and a
     * non-numeric value makes Long.parseLong throw NumberFormatException to the caller.
     */
    private DashBoardStatus makeSaveStatus(DashBoardStatus status) {
        if (status != null && status.getAdditionalProperties() != null) {
            status.setAdditionalProperties(status.getAdditionalProperties());
            if (status.getAdditionalProperties().containsKey(COL_STATUS)) {
                status.setStatus(Long.parseLong((String) status.getAdditionalProperties().get(COL_STATUS)));
            } else {
                status.setStatus(DASHBOARD_STATUS_DISCONNECT);
            }
        }
        return status;
    }

    /**
     * Only a disconnect cascades: each cached channel of the component is set to 0, while a
     * connect leaves the channels alone.
     */
    private void changeChildStatus(DashBoardStatus pDashBoardStatus) {
        if (pDashBoardStatus.getStatus() == DASHBOARD_STATUS_DISCONNECT) {
            ComponentV2 component = this.componentRepository.findOne(pDashBoardStatus.getId());
            if (component != null && component.getChannelList() != null && component.getChannelList().size() > 0) {
                for (ChannelV2 channel : component.getChannelList()) {
                    this.updateCacheStatus(channel.getGuid(), DASHBOARD_STATUS_DISCONNECT);
                }
            }
        }
    }

    /**
     * @param savedDashBoardStatus
     * @param newStatus
     * StatusUpdate DashBoardStatus 상태 체크 및 업데이트(nvr/rs 자신 및 하위 채널 모두 업데이트)
     */
    private void update(DashBoardStatus savedDashBoardStatus, DashBoardStatus newStatus) {

        // Drops reports older than the cached entry. For example, a saved time of 1000 and a new
        // time of 999 leave the cache unchanged, while an equal time is applied.
        if (newStatus.getCurrentTime() < savedDashBoardStatus.getCurrentTime()) {
            return;
        }

        if (newStatus != null) {
            if (newStatus.getAdditionalProperties() != null) {
                // The cached object is kept and changed in place, taking the new property map
                // wholesale. A report without properties keeps the old status but still re-stores
                // the entry and runs the child cascade.
                savedDashBoardStatus.setAdditionalProperties(newStatus.getAdditionalProperties());

                if (newStatus.getAdditionalProperties().containsKey(COL_STATUS)) {
                    savedDashBoardStatus.setStatus(Long.parseLong((String) newStatus.getAdditionalProperties().get(COL_STATUS)));
                } else {
                    savedDashBoardStatus.setStatus(DASHBOARD_STATUS_DISCONNECT);
                }
            }
            this.insertCacheStatus(savedDashBoardStatus);
            // Runs after the parent entry is stored, using its new status to decide whether to
            // disconnect the children.
            this.changeChildStatus(savedDashBoardStatus);
        }
    }

    /**
     * @param monitoring
     *                   에이전트가 모니터링을 감지해서 보내는 데이터의 경우
     *                   status 정보는 "연결(0)" "끊김(1)" 과 같은 상태 정보를 가지고 있다.
     *                   이 정보를 대쉬보드 상태 정보("연결:1" "끊김:0")로 처리하기 위해서 반전 시켜 주고 있다.
     *                   uid 로 컴포넌트를 조회하여, 카메라 컴포넌트인 경우 하위 카메라 채널들을 업데이트한다.
     */
    public void insertStatus(HealthMonitoring monitoring) {

        this.initDashBoardStatus();

        String statusUID = monitoring.getUid();
        // The report's uid is looked up as an undeleted component; unknown or deleted uids are
        // ignored.
        ComponentV2 componentV2 = componentRepository.findByGuidAndDeletedFalse(statusUID);

        if (componentV2 != null) {

            /* 카메라일 경우에는 독립적으로 상태 업데이트를 한다. */
            if (componentV2.getRecorderType() == ComponentType.camera) {
                // For a camera component the report is applied to each of its channels of type
                // 8192, and the component itself gets no entry.
                Set<ChannelV2> childChannelList = componentV2.getChannelList();
                for (ChannelV2 channelV2 : childChannelList) {
                    if ((channelV2.getType() == 8192L)) {
                        this.insertCacheStatus(this.makeStatusFromHealthMonitoring(channelV2, monitoring));
                    }
                }
            } else {
                // Other components receive the report on their own entry. Unlike inserStatus,
                // there is no time check and no child cascade, and entries are added even for
                // components not loaded at start.
                this.insertCacheStatus(this.makeStatusFromHealthMonitoring(componentV2, monitoring));
            }
        }
    }

    /**
     * Reuses the cached entry when present, changing it in place; otherwise it builds a new one
     * from the report.
     */
    private DashBoardStatus makeStatusFromHealthMonitoring(Object o, HealthMonitoring monitoring) {

        DashBoardStatus dashBoardStatus = null;

        if (o instanceof ComponentV2) {
            ComponentV2 component = (ComponentV2) o;

            dashBoardStatus = this.getCacheStatus(component.getGuid());

            if (dashBoardStatus == null) {
                dashBoardStatus = this.makeMonitoringStatus(monitoring, component);
            } else {
                dashBoardStatus = this.updateMonitoringStatus(monitoring, dashBoardStatus);
            }

        } else if (o instanceof ChannelV2) {

            ChannelV2 channel = (ChannelV2) o;
            dashBoardStatus = this.getCacheStatus(channel.getGuid());

            if (dashBoardStatus == null) {
                dashBoardStatus = this.makeMonitoringStatus(monitoring, channel);
            } else {
                dashBoardStatus = this.updateMonitoringStatus(monitoring, dashBoardStatus);
            }

        }
        return dashBoardStatus;
    }

    /**
     * A new entry takes the report's time as its own. A report status other than 0 or 1 yields
     * null, which insertCacheStatus then skips.
     */
    private DashBoardStatus makeMonitoringStatus(HealthMonitoring monitoring, Object o) {
        DashBoardStatus dashBoardStatus = null;

        if (o instanceof ComponentV2) {
            ComponentV2 component = (ComponentV2) o;
            if (monitoring.getStatus() == HEALTHMONITORING_STATUS_CONNECT) {
                dashBoardStatus = new DashBoardStatus(component.getGuid(), component.getServer().getGuid(), component.getType(),
                        DASHBOARD_STATUS_CONNECT, monitoring.getCurrentTime());
            } else if (monitoring.getStatus() == HEALTHMONITORING_STATUS_DISCONNECT) {
                dashBoardStatus = new DashBoardStatus(component.getGuid(), component.getServer().getGuid(), component.getType(),
                        DASHBOARD_STATUS_DISCONNECT, monitoring.getCurrentTime());
            }
        } else if (o instanceof ChannelV2) {
            ChannelV2 channel = (ChannelV2) o;
            if (monitoring.getStatus() == HEALTHMONITORING_STATUS_CONNECT) {
                dashBoardStatus = new DashBoardStatus(channel.getGuid(), channel.getComponent().getGuid(), channel.getType(),
                        DASHBOARD_STATUS_CONNECT, monitoring.getCurrentTime());
            } else if (monitoring.getStatus() == HEALTHMONITORING_STATUS_DISCONNECT) {
                dashBoardStatus = new DashBoardStatus(channel.getGuid(), channel.getComponent().getGuid(), channel.getType(),
                        DASHBOARD_STATUS_DISCONNECT, monitoring.getCurrentTime());
            }
        }

        return dashBoardStatus;
    }

    private DashBoardStatus updateMonitoringStatus(HealthMonitoring monitoring, DashBoardStatus dashBoardStatus) {

        // Any report status other than 0 or 1 leaves the entry unchanged.
        if (monitoring.getStatus() == HEALTHMONITORING_STATUS_CONNECT) {
            dashBoardStatus.setStatus(DASHBOARD_STATUS_CONNECT);
            dashBoardStatus.addProperty(COL_STATUS, Long.toString(DASHBOARD_STATUS_CONNECT));
        } else if (monitoring.getStatus() == HEALTHMONITORING_STATUS_DISCONNECT) {
            dashBoardStatus.setStatus(DASHBOARD_STATUS_DISCONNECT);
            dashBoardStatus.addProperty(COL_STATUS, Long.toString(DASHBOARD_STATUS_DISCONNECT));
        }
        return dashBoardStatus;
    }

    /**
     * @param pid(server 또는 component guid)
     * @param updateStatus(0,1)
     *                   서버인 경우 하위 레코딩서버 및 살아있는 카메라 채널 상태를 업데이트하고,
     *                   컴포넌트인 경우 하위 채널 상태를 업데이트한다.
     */
    public void updateStatus(String pid, long updateStatus) {

        this.initDashBoardStatus();

        // A server guid takes precedence. If an undeleted server has this guid, its recording
        // servers and active cameras are updated. Otherwise the guid is treated as a component,
        // and all of its cached channels are updated, active or not.
        if (serverRepository.findByGuidAndDeletedFalse(pid) != null) {
            this.updateCacheStatusAll(serverRepository.findByGuidAndDeletedFalse(pid), updateStatus);
        } else {
            ComponentV2 component = componentRepository.findOne(pid);
            if (component != null && component.getChannelList() != null && component.getChannelList().size() > 0) {
                for (ChannelV2 channel : component.getChannelList()) {
                    this.updateCacheStatus(channel.getGuid(), updateStatus);
                }
            }
        }
    }

    /**
     * For components of type 4104, updates the component entry and those of its type-8192 channels
     * whose capability bit 0 is clear. Other components of the server are left as they are.
     */
    private void updateCacheStatusAll(Server server, long updateStatus) {
        if (server.getComponentList() != null && server.getComponentList().size() > 0) {
            for (ComponentV2 component : server.getComponentList()) {
                if (component.getType() == 4104L) {

                    /* 레코딩서버를 Update 한다. */
                    this.updateCacheStatus(component.getGuid(), updateStatus);

                    /* 살아있는 카메라만 Update를 한다. */
                    if (component.getChannelList() != null && component.getChannelList().size() > 0) {
                        for (ChannelV2 channel : component.getChannelList()) {
                            if ((channel.getType() == 8192L) && this.isActiveCamera(channel)) {
                                this.updateCacheStatus(channel.getGuid(), updateStatus);
                            }
                        }
                    }
                }
            }
        }
    }

    private void insertCacheStatus(DashBoardStatus status) {

        // Null statuses are ignored, which absorbs the null results of makeMonitoringStatus.
        if (status != null) {
            this.dashBoardStatusCache.put(status.getId(), status);
        }
    }

    private void deleteCacheStatus(String guid) {
        if (this.dashBoardStatusCache.containsKey(guid)) {
            this.dashBoardStatusCache.remove(guid);
        }
    }

    /**
     * Changes only entries already in the cache; unknown ids are ignored rather than added. The
     * numeric status and its STATUS property are kept in step.
     */
    private void updateCacheStatus(String id, long status) {
        if (dashBoardStatusCache.containsKey(id)) {
            DashBoardStatus statusInCache = dashBoardStatusCache.get(id);
            statusInCache.setStatus(status);
            statusInCache.getAdditionalProperties().put(COL_STATUS, Long.toString(status));
            this.insertCacheStatus(statusInCache);
        }
    }

    private DashBoardStatus getCacheStatus(String guid) {
        DashBoardStatus status = null;
        if (this.dashBoardStatusCache.containsKey(guid)) {
            status = this.dashBoardStatusCache.get(guid);
        }
        return status;
    }

    private List<DashBoardStatus> getCacheStatusIds(List<String> ids) {
        // Keeps the order of ids and skips ids that have no cache entry.
        List<DashBoardStatus> statusList = new ArrayList<>();
        if (ids.size() > 0) {
            for (String id : ids) {
                if (this.dashBoardStatusCache.containsKey(id)) {
                    statusList.add(this.dashBoardStatusCache.get(id));
                }
            }
        }
        return statusList;
    }

    /**
     * Returns the live map, not a copy, so callers see later changes and any change they make
     * reaches the cache.
     */
    public Map<String, DashBoardStatus> getDashBoardStatusCache() {
        initDashBoardStatus();
        return dashBoardStatusCache;
    }
}
