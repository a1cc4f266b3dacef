/*
 * Gathers health samples from system manager sessions, user sessions, media gateways and devices
 * into in-memory maps, and serves them back to callers. Each map is keyed by a session ID or a
 * guid, and a sample replaces the cached one only if its timestamp is newer. The gateway and
 * device maps start empty and are built on first access from the server and component services. A
 * RestartDBEvent drops them so the next access rebuilds them. Accepted system manager, gateway and
 * device samples are also written as time series through RrdService, and device samples go to
 * StatusService. The class also keeps RAID storage information per node and builds paged dashboard
 * statuses for the channels of a site tree.
 */
package com.allemex.tsm.service.monitoring;

import com.google.common.collect.Lists;
import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.DashBoardStatus;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.health.HealthMonitoring;
import com.allemex.tsm.model.health.HealthMonitoringList;
import com.allemex.tsm.model.monitoring.ApplicationRUsageModel;
import com.allemex.tsm.model.monitoring.ComponentMonitoringModel;
import com.allemex.tsm.model.monitoring.MachineRUsageModel;
import com.allemex.tsm.model.status.Statuses;
import com.allemex.tsm.model.storage.MediaServerRaidInfo;
import com.allemex.tsm.model.storage.MediaServerRaidInfoList;
import com.allemex.tsm.model.storage.RaidControllerList;
import com.allemex.tsm.repository.SiteChannelRepository;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.ComponentService;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.mgmt.RestartDBEvent;
import com.allemex.tsm.service.monitoring.util.MonitoringScheduler;
import com.allemex.tsm.service.monitoring.util.SelfMonitorScheduler;
import com.allemex.tsm.service.rrd.RrdService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;
import com.allemex.tsm.service.session.SessionService;
import com.allemex.tsm.service.site.SiteService;
import com.allemex.tsm.service.smdomain.DomainService;
import com.allemex.tsm.service.status.StatusService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.shiro.session.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * One Spring-managed instance serves both request threads and the cron jobs registered in
 * activate, so every cache here is shared between them.
 */
@Component
public class HealthMonitorService {
    private static final Logger messageLogger = LoggerFactory.getLogger(HealthMonitorService.class.getName());
    /**
     * Property keys added to DashBoardStatus entries by getStatusBySiteId.
     */
    private final String STATUS = "status";
    private final String SITEID = "sid";
    private final String SITENAME = "sname";
    private final String CHANNEL_NAME = "channel_name";
    private final String DEVICE_NAME = "device_name";
    private final String DEVICE_ADDRESS = "device_address";
    private final String CPU_USE = "cpu_use";
    private final String MEM_USE = "mem_use";
    private final String NETWORK_USE = "network_use";
    private final String DISK_TOTAL = "disk_total";
    private final String DISK_FREE = "disk_free";
    private final SchedulerService schedulerService;
    /**
     * Time-series sink used by writeResourceToRedis, with one series per metric per uid.
     */
    private final RrdService redisService;
    private final ComponentService componentService;
    private final ChannelService channelService;
    private final StatusService statusService;
    private final ServerService serverService;
    private final ConfigShareService configurator;
    private final SessionService sessionService;
    private final SiteService siteService;
    private final SiteChannelRepository siteChannelRepository;
    private final DomainService domainService;

    /**
     * Always-present caches. Type 0 samples go into the system manager map and types 1 and 2 into
     * the user map. Both are keyed by the session ID passed to addMonitoredData.
     */
    private Map<String, HealthMonitoring> systemManagerMonitoringCache = new ConcurrentHashMap<String, HealthMonitoring>(3, 0.9f, 1);
    private Map<String, HealthMonitoring> userMonitoringCache = new ConcurrentHashMap<String, HealthMonitoring>(3, 0.9f, 1);
    /**
     * Null until getLoadedMediaGatewayCache or getLoadedDeviceCache first loads it, and set back
     * to null by handleRestartDBEvent so it is reloaded from the services.
     */
    private Map<String, HealthMonitoring> mediaGatewayMonitoringCache = null;
    private Map<String, HealthMonitoring> deviceMonitoringCache = null;
    /**
     * Keys of the form "type:uid" for every resource written by writeResourceToRedis. Types 0 and
     * 3 go to componentKeyList and type 4 goes to deviceKeyList. A key is added only if it is not
     * already present.
     */
    List<String> componentKeyList = Collections.synchronizedList(new ArrayList<String>());
    List<String> deviceKeyList = Collections.synchronizedList(new ArrayList<String>());

    private static final int REPEAT_INITIAL_DELAY = 5000;
    private static final int REPEAT_DELAY = 5000;

    @Autowired
    public HealthMonitorService(SchedulerService schedulerService, RrdService redisService, StatusService statusService, ServerService serverService, ComponentService componentService, ChannelService channelService, ConfigShareService configurator, SessionService sessionService, SiteService siteService, SiteChannelRepository siteChannelRepository, DomainService domainService) {
        this.schedulerService = schedulerService;
        this.redisService = redisService;
        this.statusService = statusService;
        this.serverService = serverService;
        this.componentService = componentService;
        this.channelService = channelService;
        this.configurator = configurator;
        this.sessionService = sessionService;
        this.siteService = siteService;
        this.siteChannelRepository = siteChannelRepository;
        this.domainService = domainService;
    }

    public Map<String, HealthMonitoring> getSystemManagerMonitoringCache() {
        return systemManagerMonitoringCache;
    }

    /**
     * RAID information per node uid, replaced as a whole by insertStorageStatus and emptied in
     * place by deleteRaidInfo.
     */
    private Map<String, MediaServerRaidInfo> storageCache = new ConcurrentHashMap<>();

    /**
     * Registers two Quartz cron jobs that fire every 10 seconds ("0/10 * * * * ?"). Both receive
     * the same map instance holding this service, and "systemManagerGuid" (from config key
     * sm_guid) is put into that map only after the first job is added.
     */
    @PostConstruct
    public void activate() {
        String systemManagerGuid = configurator.getConfig("sm_guid");

        Map<String, Object> serviceObject = new HashMap<>();
        serviceObject.put("monitoringService", this);
        schedulerService.addCronScheduledJob(MonitoringScheduler.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DELETE_USER_CACHE, "UserCache", "0/10 * * * * ?", serviceObject);
        serviceObject.put("systemManagerGuid", systemManagerGuid);
        schedulerService.addCronScheduledJob(SelfMonitorScheduler.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SM_MONITORING, "selfMonitor", "0/10 * * * * ?", serviceObject);
        messageLogger.info("[MONITORING] JOB_GROUP_SM_MONITORING");
    }

    /**
     * Removes the two jobs by the same group and name pairs used in activate.
     */
    @PreDestroy
    public void deactivate() {
        schedulerService.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SM_MONITORING, "selfMonitor");
        schedulerService.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DELETE_USER_CACHE, "UserCache");
    }

    /**
     * Synchronized like the lazy loaders, so a reload cannot run between clearing and nulling.
     * Clearing first means any caller still holding the old map sees it empty, and nulling makes
     * the next access reload from the services.
     */
    @EventListener
    public synchronized void handleRestartDBEvent(RestartDBEvent event) {
        this.userMonitoringCache.clear();
        this.systemManagerMonitoringCache.clear();
        if(this.mediaGatewayMonitoringCache != null) {
            this.mediaGatewayMonitoringCache.clear();
        }
        this.mediaGatewayMonitoringCache = null;
        if(this.deviceMonitoringCache != null) {
            this.deviceMonitoringCache.clear();
        }
        this.deviceMonitoringCache = null;
    }

    /**
     * Only device-disconnect events are handled, and the event source ID is taken as the node uid.
     */
    @EventListener
    public void handleEvent(EventMessage event) {
        messageLogger.debug("EVENT TYPE>{}, SOURCE TYPE>{}", event.getType(), event.getSourceType());
        if(event.getType() == EventConstant.EVENT_DEVICE.LT_DEVICE_DISCONNECT.getType()) {
            String removedUID = event.getSourceID();
            deleteRaidInfo(removedUID);
        }
    }

    /**
     * Keeps the node's entry but sets status 1 and empties its controller list, so
     * getStorageStatus still returns the node. An uid with no entry is ignored.
     */
    private void deleteRaidInfo(String uid) {
        MediaServerRaidInfo oldRaidInfo = this.storageCache.get(uid);
        if(oldRaidInfo == null) {
            return;
        }
        oldRaidInfo.setStatus(1L);
        RaidControllerList raidControllerList = oldRaidInfo.getRaidControllerList();
        if(raidControllerList.getRaidController() == null) {
            raidControllerList.setRaidController(new ArrayList<>());
        }
        raidControllerList.getRaidController().clear();
    }

    /**
     * Turns a component resource report into a HealthMonitoring sample. The session type picks the
     * monitoring type: 4096 gives 0, 268435457 gives 1 or 2 depending on the service type, and
     * 4097 gives 3. The sample is then stored through addMonitoredData.
     */
    public void insertComponentMonitoringData(ComponentMonitoringModel request, String sessionID, String name, long type, String guid, String address, long serviceType) {

        HealthMonitoring healthMonitoring = new HealthMonitoring();
        long monitoringType = -1;
        healthMonitoring.setUid(guid);
        healthMonitoring.setAddress(address);

        // Type 0 is rejected with an exception. Any other unlisted type returns without storing
        // anything.
        if(type == 0) {
            throw new TSMException("Session type is undefined : { " + type + " }", TSMException.Code.MONITORING_SESSION_TYPE_NULL);
        } else if(type == 4096L) {
            monitoringType = 0L;
        } else if(type == 268435457L) {
            // For this session type, only console and config manager services produce a sample.
            // Other services are dropped.
            if(serviceType == SessionService.ServiceType.CONSOLE_SERVICE) {
                monitoringType = 1L;
            } else if (serviceType == SessionService.ServiceType.CONFIG_MANAGER_SERVICE) {
                monitoringType = 2L;
            } else {
                return;
            }
        } else if(type == 4097L) {
            monitoringType = 3L;
            // A type-3 sample is kept only if the server service knows a local server by this
            // name. The stored name then becomes that server's name.
            Server server = this.serverService.getLocalServers(name);
            if(server == null) return;
            name = server.getName();
        } else {
            return;
        }
        healthMonitoring.setType(monitoringType);
        healthMonitoring.setName(name);
        // Every sample built here starts with status 0.
        healthMonitoring.setStatus(0);

        MachineRUsageModel machineRUData = request.getMachine();
        ApplicationRUsageModel appRUData = request.getApplication();

        // Processor usage is capped at 100, with no lower bound applied.
        double processorUsage = appRUData.getProcessorUsage();
        if(processorUsage > 100) processorUsage = 100;
        healthMonitoring.setProcessorUsage(processorUsage);

        // Percentage of machine memory used by the application. For example, 2e9 used of 8e9 total
        // gives 25. A -1 in either input means unknown and yields -1; otherwise the result is
        // capped at 100.
        double memoryUsage = (appRUData.getMemoryUsage() * 100 / machineRUData.getMemoryTotalBytes());
        if(machineRUData.getMemoryTotalBytes() == -1d || appRUData.getMemoryUsage() == -1d) {
            memoryUsage = -1;
        } else {
            if (memoryUsage > 100) memoryUsage = 100;
        }
        healthMonitoring.setMemoryUsage(memoryUsage);

        double networkUsage = machineRUData.getNetworkBytesPerSec();
        healthMonitoring.setNetworkBytesPerSec(networkUsage);

        double diskFreePer = machineRUData.getLogicalDiskFreePercentage();
        // Disk sizes are truncated to whole megabytes by the long cast.
        long logicaldiskFreeSize = (long) machineRUData.getLogicalDiskFreeMBytes();
        long logicaldiskTotalSize = (long) machineRUData.getLogicalDiskTotalMBytes();
        healthMonitoring.setDiskFreePercentage(diskFreePer);
        healthMonitoring.setDiskTotalSize(logicaldiskTotalSize);
        healthMonitoring.setDiskFreeSize(logicaldiskFreeSize);
        // Timestamp in whole seconds. checkNewestData compares these values, so a second sample
        // for the same key within the same second is dropped.
        healthMonitoring.setCurrentTime(System.currentTimeMillis() / 1000);

        // Gateway samples are keyed by guid so they overwrite the entries that
        // initMediaGatewayCache seeds by server guid. Other types are keyed by session ID, which
        // removeExpiredSessionCache matches against live sessions for the user map.
        if(monitoringType == 3L) {
            addMonitoredData(String.valueOf(healthMonitoring.getUid()), monitoringType, healthMonitoring);
        } else {
            addMonitoredData(sessionID, monitoringType, healthMonitoring);
        }
    }

    /**
     * Stores a single sample as a device sample: it forces type 4 and the current time, then keys
     * the sample by its own uid.
     */
    @Transactional
    public void addMonitoredData(HealthMonitoring healthMonitoring) {
        healthMonitoring.setType(4L);
        healthMonitoring.setCurrentTime(System.currentTimeMillis() / 1000);
        addMonitoredData(healthMonitoring.getUid(), healthMonitoring.getType(), healthMonitoring);
    }

    /**
     * Routes a sample to the cache for its type and stores it only when checkNewestData accepts
     * it. Types 1 and 2 are cached but never written to RRD, and unknown types are only logged.
     */
    public void addMonitoredData(String cacheId, long type, HealthMonitoring healthMonitoring) {
        switch ((int) type) {
            case 0:
                if(checkNewestData(systemManagerMonitoringCache, cacheId, healthMonitoring)) {
                    systemManagerMonitoringCache.put(cacheId, healthMonitoring);
                    writeResourceToRedis(healthMonitoring, componentKeyList);
                }
                break;
            case 1:
            case 2:
                if(checkNewestData(userMonitoringCache, cacheId, healthMonitoring)) {
                    userMonitoringCache.put(cacheId, healthMonitoring);
                }
                break;
            case 3:
                // The first gateway sample triggers the lazy load of the gateway map.
                Map<String, HealthMonitoring> gatewayCache = getLoadedMediaGatewayCache();
                if(checkNewestData(gatewayCache, cacheId, healthMonitoring)) {
                    gatewayCache.put(cacheId, healthMonitoring);
                    writeResourceToRedis(healthMonitoring, componentKeyList);
                }
                break;
            case 4:
                Map<String, HealthMonitoring> deviceCache = getLoadedDeviceCache();
                if(checkNewestData(deviceCache, cacheId, healthMonitoring)) {
                    // The old entry is removed before the put, so a status-3 sample leaves the
                    // device out of the cache instead of replacing it.
                    if(deviceCache.containsKey(cacheId)) {
                        deviceCache.remove(cacheId);
                    }
                    long errorCode = healthMonitoring.getStatus();
                    if(3L != errorCode) {       // status 3 is not kept in the cache
                        deviceCache.put(cacheId, healthMonitoring);
                    }

                    // On status 1, the device's status record is set to 0. Every cached entry
                    // whose parentUid equals this id, such as the cameras seeded under a recording
                    // server, is then marked status 1.
                    if(errorCode == 1) {
                        statusService.updateStatus(cacheId, 0);
                        Collection<HealthMonitoring> devicelist = deviceCache.values();
                        Iterator<HealthMonitoring> iteratorMonitoring = devicelist.iterator();
                        while(iteratorMonitoring.hasNext()) {
                            HealthMonitoring monitoring = iteratorMonitoring.next();
                            if(cacheId.equals(monitoring.getParentUid())) {
                                deviceCache.get(monitoring.getUid()).setStatus(1);    // replace status
                            }
                        }
                    }
                    // Even a status-3 sample that was not cached is still written to RRD and
                    // passed to statusService.
                    writeResourceToRedis(healthMonitoring, deviceKeyList);
                    statusService.insertStatus(healthMonitoring);
                }
                break;
            default:
                messageLogger.warn("[MONITORING] addMonitoredData - invaild type {}", type);
                break;
        }
    }

    /**
     * Accepts a sample when nothing is cached for the key or when it is strictly newer. For
     * example, a cached time of 1000 rejects an incoming 1000 and accepts 1001.
     */
    private boolean checkNewestData(Map<String, HealthMonitoring> monitoringCache, String cacheId, HealthMonitoring healthMonitoring) {
        HealthMonitoring cachedData = monitoringCache.get(cacheId);
        if(cachedData == null) {
            return true;
        } else if(cachedData.getCurrentTime() < healthMonitoring.getCurrentTime()) {
            return true;
        }
        return false;
    }

    /**
     * Latest resource written to RRD for each "type:uid" key.
     */
    Map<String, HealthMonitoring> resource_map = new ConcurrentHashMap<String, HealthMonitoring>();
    /**
     * Writes five series under uid-prefixed keys, stamped with the current second rather than the
     * sample's own time. Usage values are cast to float, and disk sizes are passed in megabytes.
     */
    private void writeResourceToRedis(HealthMonitoring resource, List<String> keyList) {
        if(resource != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            redisService.add(resource.getUid() + ":CPU_USE", currentTime, (float) resource.getProcessorUsage());
            redisService.add(resource.getUid() + ":MEM_USE", currentTime, (float) resource.getMemoryUsage());
            redisService.add(resource.getUid() + ":NETWORK_USE", currentTime, (float) resource.getNetworkBytesPerSec());
            redisService.add(resource.getUid() + ":DISK_TOTAL", currentTime, resource.getDiskTotalSize());
            redisService.add(resource.getUid() + ":DISK_FREE", currentTime, resource.getDiskFreeSize());
            // The remove followed by put replaces any previous resource for the key. The key list
            // only gains keys it does not already hold.
            if (resource_map.containsKey(resource.getType() + ":" + resource.getUid())) {
                resource_map.remove(resource.getType() + ":" + resource.getUid());
            }
            resource_map.put(resource.getType() + ":" + resource.getUid(), resource);
            if (!keyList.contains(resource.getType() + ":" + resource.getUid())) {
                keyList.add(resource.getType() + ":" + resource.getUid());
            }
        }
    }

    /**
     * Looks only in the device cache, loading it on first use, and returns null for an unknown id.
     */
    public HealthMonitoring getMonitoringData(String id) throws TSMException {
        return getLoadedDeviceCache().get(id);
    }

    /**
     * Types 1 and 2 both return the whole user cache, and an unknown type returns an empty
     * wrapper. The inner list is set here only when at least one entry is added.
     */
    public HealthMonitoringList getMonitoringData(long type) throws TSMException {
        HealthMonitoringList healthMonitoringList = new HealthMonitoringList();

        Set<Map.Entry<String, HealthMonitoring>> cacheEntrySet = null;

        if(type == 0L) {
            cacheEntrySet = this.systemManagerMonitoringCache.entrySet();
        } else if(type == 1L || type == 2L) {
            cacheEntrySet = this.userMonitoringCache.entrySet();
        } else if(type == 3L) {
            cacheEntrySet = getLoadedMediaGatewayCache().entrySet();
        } else if(type == 4L) {
            cacheEntrySet = getLoadedDeviceCache().entrySet();
        }

        if(cacheEntrySet != null) {
            for(Map.Entry<String, HealthMonitoring > cacheEntry : cacheEntrySet) {
                HealthMonitoring monitoringData = cacheEntry.getValue();
                if(healthMonitoringList.getHealthMonitoring() == null) {
                    healthMonitoringList.setHealthMonitoring(new ArrayList<>());
                }
                healthMonitoringList.getHealthMonitoring().add(monitoringData);
            }
        }
        return healthMonitoringList;
    }

    /**
     * Runs three passes. User entries whose key is not a current Shiro session ID are removed.
     * Gateway and device entries older than 30 seconds are then rechecked against the services.
     * The gateway and device maps are read through their fields, so a map not yet loaded is
     * skipped rather than loaded.
     */
    public void removeExpiredSessionCache() throws TSMException {
        if(this.userMonitoringCache != null) {
            // Session IDs are turned into strings because the user cache is keyed by string
            // session IDs.
            List<String> sessionGuidList = new ArrayList<>();
            Collection<Session> sessionCollection = sessionService.getShiroSessions();
            for(Session session : sessionCollection) {
                String sessionGuid = session.getId().toString();
                sessionGuidList.add(sessionGuid);
            }
            Set<Map.Entry<String, HealthMonitoring>> monitoringSet = this.userMonitoringCache.entrySet();
            Iterator<Map.Entry<String, HealthMonitoring>> monitoringIterator = monitoringSet.iterator();
            Map.Entry<String, HealthMonitoring> monitoringEntry;
            while(monitoringIterator.hasNext()) {
                monitoringEntry = monitoringIterator.next();
                String cacheID = monitoringEntry.getKey();
                // Removing through the map while iterating its entry set is allowed on
                // ConcurrentHashMap, whose iterators are weakly consistent and never throw
                // ConcurrentModificationException.
                if(!sessionGuidList.contains(cacheID)) {
                    this.userMonitoringCache.remove(cacheID);
                }
            }
        }

        // The field is read once into a local, so if a restart event nulls the field mid-pass,
        // this pass finishes on the old map.
        Map<String, HealthMonitoring> gatewayCache = this.mediaGatewayMonitoringCache;
        if(gatewayCache != null) {
            Set<Map.Entry<String, HealthMonitoring>> monitoringSet = gatewayCache.entrySet();
            Iterator<Map.Entry<String, HealthMonitoring>> monitoringIterator = monitoringSet.iterator();
            Map.Entry<String, HealthMonitoring> monitoringEntry;
            while(monitoringIterator.hasNext()) {
                monitoringEntry = monitoringIterator.next();
                String cacheID = monitoringEntry.getKey();
                HealthMonitoring monitoring = monitoringEntry.getValue();

                long cacheTime = monitoring.getCurrentTime();
                long currentTime = System.currentTimeMillis() / 1000;

                // An entry is stale once more than 30 seconds have passed. For example, cached
                // 1000 with now at 1031 is stale, but at 1030 it is not. Resetting the time means
                // a stale entry is rechecked about every 30 seconds rather than on every run.
                if((currentTime - cacheTime) > 30) {
                    gatewayCache.get(cacheID).setCurrentTime(currentTime);
                    boolean returnValue = checkMediaGatewayStatus(cacheID);
                    if(returnValue) {
                        gatewayCache.get(cacheID).setStatus(1);    // replace status
                        statusService.updateStatus(cacheID, 0);
                    } else {
                        // A gateway the server service no longer knows is dropped from the cache
                        // and its server status is deleted.
                        gatewayCache.remove(cacheID);
                        statusService.deleteServerStatus(cacheID);
                    }
                }
            }
        }

        Map<String, HealthMonitoring> deviceCache = this.deviceMonitoringCache;
        if(deviceCache != null) {
            Set<Map.Entry<String, HealthMonitoring>> monitoringSet = deviceCache.entrySet();
            Iterator<Map.Entry<String, HealthMonitoring>> monitoringIterator = monitoringSet.iterator();
            Map.Entry<String, HealthMonitoring> monitoringEntry;
            while(monitoringIterator.hasNext()) {
                monitoringEntry = monitoringIterator.next();
                String cacheID = monitoringEntry.getKey();
                HealthMonitoring monitoring = monitoringEntry.getValue();

                long cacheTime = monitoring.getCurrentTime();
                long currentTime = System.currentTimeMillis() / 1000;

                if((currentTime - cacheTime) > 30) {
                    // The timestamp is reset before the lookup, so an entry that is kept gets
                    // another 30 seconds before its next check.
                    deviceCache.get(cacheID).setCurrentTime(currentTime);
                    boolean returnValue = checkDeviceStatus(cacheID);


                    if(returnValue) {
                        deviceCache.get(cacheID).setStatus(1);    // replace status
                        statusService.updateStatus(cacheID, 0);
                    } else {
                        // A device found neither as a component nor as a channel is dropped from
                        // the cache only. No status call is made for it.
                        deviceCache.remove(cacheID);
                    }
                }
            }
        }
    }

    /**
     * Returns true while the server service still returns a server for the guid.
     */
    private boolean checkMediaGatewayStatus(String guid) {
        boolean returnValue = true;

        Server server = this.serverService.getServer(guid);
        if(server == null) {
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Returns true when the guid resolves to a component or, failing that, to a channel.
     */
    private boolean checkDeviceStatus(String guid) {
        boolean returnValue = true;
        ComponentV2 component = this.componentService.getComponent(guid);
        if(component == null) {
            ChannelV2 channel = this.channelService.getChannel(guid);
            if(channel == null) {
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Batch form of addMonitoredData for devices: every item is forced to type 4 and stamped
     * separately, and a null list is ignored. Two items with the same uid in the same second keep
     * only the first, because checkNewestData rejects equal times.
     */
    public void insertMonitoringData(HealthMonitoringList healthMonitoringListObject) {
        List<HealthMonitoring> healthMonitoringList = healthMonitoringListObject.getHealthMonitoring();
        if(healthMonitoringList != null) {
            for (HealthMonitoring healthMonitoring : healthMonitoringList) {
                healthMonitoring.setType(4L);
                healthMonitoring.setCurrentTime(System.currentTimeMillis() / 1000);
                addMonitoredData(healthMonitoring.getUid(), healthMonitoring.getType(), healthMonitoring);
            }
        }
    }

    /**
     * Copies the current cache values into a new wrapper, in map iteration order.
     */
    public MediaServerRaidInfoList getStorageStatus() throws TSMException {
        MediaServerRaidInfoList raidInfoList = new MediaServerRaidInfoList();
        Collection<MediaServerRaidInfo> raidInfoCollection = this.storageCache.values();
        for(MediaServerRaidInfo raidInfo : raidInfoCollection) {
            raidInfoList.getMediaServerRaidInfo().add(raidInfo);
        }
        return raidInfoList;
    }

    /**
     * Returns null for an uid with no stored info.
     */
    public MediaServerRaidInfo getStorageStatus(String uid) throws TSMException {
        return this.storageCache.get(uid);
    }

    /**
     * add storage information of node
     * @param raidInfo storage information of node
     */
    public void insertStorageStatus(MediaServerRaidInfo raidInfo, SessionInformation sessionInfo) throws TSMException {
        // Replaces any earlier info for the uid, including an entry that deleteRaidInfo emptied.
        this.storageCache.put(raidInfo.getUid(), raidInfo);
    }

    /**
     * Synchronized and null-checked so that only the first caller builds the map. It is seeded
     * with every local server of type 4097 at status 1 and the current time, so a gateway that
     * never reports goes stale after 30 seconds and is rechecked by removeExpiredSessionCache.
     */
    private synchronized void initMediaGatewayCache() {
        if(mediaGatewayMonitoringCache == null) {
            mediaGatewayMonitoringCache = new ConcurrentHashMap<String, HealthMonitoring>(3, 0.9f, 1);
            List<Server> servers = Lists.newArrayList(serverService.getLocalServersByType(4097L));
            if(servers != null && servers.size() > 0) {
                for(Server server : servers) {
                    mediaGatewayMonitoringCache.put(server.getGuid(), getDefaultServerMonitoring(server));
                }
            }
        }
    }

    /**
     * Seeds the device map with local components of the five listed recorder types. For recording
     * servers and netiware, it also adds their type-8192 channels that pass isActiveCamera. Every
     * entry starts at status 1.
     */
    private synchronized void initDeviceCache() {
        if(deviceMonitoringCache == null) {
            deviceMonitoringCache = new ConcurrentHashMap<String, HealthMonitoring>(3, 0.9f ,1);
            List<ComponentV2> componentV2List = Lists.newArrayList(this.componentService.getLocalComponentsByRecorderTypes(Arrays.asList(ComponentV2.ComponentType.dvr, ComponentV2.ComponentType.camera, ComponentV2.ComponentType.nvr, ComponentV2.ComponentType.recordingserver, ComponentV2.ComponentType.netiware)));
            if(componentV2List != null && componentV2List.size() > 0) {
                for(ComponentV2 componentV2 : componentV2List) {
                    deviceMonitoringCache.put(componentV2.getGuid(), getDefaultComponentMonitoring(componentV2));
                    if(componentV2.getRecorderType() == ComponentV2.ComponentType.recordingserver || componentV2.getRecorderType() == ComponentV2.ComponentType.netiware) {
                        Set<ChannelV2> channels = componentV2.getChannelList();
                        if(channels != null && channels.size() > 0) {
                            for(ChannelV2 channel : channels) {
                                // Type 8192 is also the default unit type used in
                                // getStatusBySiteId.
                                if(channel.getType().longValue() == 8192L && isActiveCamera(channel)) {
                                    deviceMonitoringCache.put(channel.getGuid(), getDefaultRSCamereMonitoring(channel));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both getters are synchronized on this, like handleRestartDBEvent, so the field cannot be
     * nulled between the init call and the return.
     */
    private synchronized Map<String, HealthMonitoring> getLoadedMediaGatewayCache() {
        initMediaGatewayCache();
        return mediaGatewayMonitoringCache;
    }

    private synchronized Map<String, HealthMonitoring> getLoadedDeviceCache() {
        initDeviceCache();
        return deviceMonitoringCache;
    }

    /**
     * True when bit 0 of the capability is clear. For example, capability 6 (binary 110) gives
     * true and 5 (binary 101) gives false.
     */
    private boolean isActiveCamera(ChannelV2 channel) {
        return (channel.getCapability().longValue() & 1L) != 1L;
    }

    /**
     * Seed entry for a gateway. The address is the HTTP address, or null when network info or its
     * address list is absent.
     */
    private HealthMonitoring getDefaultServerMonitoring(Server server) {
        HealthMonitoring healthMonitoring = new HealthMonitoring();
        healthMonitoring.setUid(server.getGuid());
        healthMonitoring.setName(server.getName());
        healthMonitoring.setAddress(server.getNetworkInfo() == null || server.getNetworkInfo().getAddressList() == null ? null : server.getNetworkInfo().getAddressList().getHttp());
        healthMonitoring.setStatus(1);
        healthMonitoring.setType(3L);
        healthMonitoring.setSubType(0);
        healthMonitoring.setCurrentTime(System.currentTimeMillis() / 1000);
        healthMonitoring.setCreateTime(server.getCreateTime());
        return healthMonitoring;
    }

    private HealthMonitoring getDefaultComponentMonitoring(ComponentV2 componentV2) {
        HealthMonitoring healthMonitoring = new HealthMonitoring();
        healthMonitoring.setUid(componentV2.getGuid());
        healthMonitoring.setName(componentV2.getName());
        healthMonitoring.setNameExt(componentV2.getName2());
        healthMonitoring.setAddress(componentV2.getNetworkInfo() == null || componentV2.getNetworkInfo().getAddressList() == null ? null : componentV2.getNetworkInfo().getAddressList().getHttp());
        healthMonitoring.setStatus(1);
        // The parent is the component's server guid. Case 4 of addMonitoredData uses parentUid to
        // mark children when a parent reports status 1.
        healthMonitoring.setParentUid(componentV2.getServer().getGuid());
        healthMonitoring.setType(4L);
        healthMonitoring.setSubType(0);
        healthMonitoring.setCurrentTime(System.currentTimeMillis() / 1000);
        healthMonitoring.setCreateTime(componentV2.getCreateTime());
        return healthMonitoring;
    }

    /**
     * Seed entry for a channel under a recording server, with an empty address and the owning
     * component as parent.
     */
    private HealthMonitoring getDefaultRSCamereMonitoring(ChannelV2 channelV2) {
        HealthMonitoring healthMonitoring = new HealthMonitoring();
        healthMonitoring.setUid(channelV2.getGuid());
        healthMonitoring.setName(channelV2.getName());
        healthMonitoring.setNameExt(channelV2.getName2());
        healthMonitoring.setAddress("");
        healthMonitoring.setStatus(1);
        healthMonitoring.setParentUid(channelV2.getComponent().getGuid());
        healthMonitoring.setType(4L);
        healthMonitoring.setSubType(0);
        healthMonitoring.setCurrentTime(System.currentTimeMillis() / 1000);
        healthMonitoring.setCreateTime(channelV2.getCreateTime());
        return healthMonitoring;
    }

    /**
     * Builds one page of dashboard statuses for a site and all its descendant sites. It collects
     * the guids of mapped channels whose type is in unitTypeList, pages their cached statuses
     * filtered by statusValue, and then adds site, name and resource properties to each status.
     */
    public Statuses getStatusBySiteId(String siteId, long page, long pageCount, List<Long> unitTypeList, long statusValue) {
        Statuses resultStatuses = new Statuses();
        List<SiteORM> siteORMList = new ArrayList<>();
        SiteORM parentSite = this.siteService.getSiteORM(siteId);
        if(parentSite == null) {
            throw new TSMException(HttpStatus.BAD_REQUEST, TSMException.Code.NOT_EXIST_UID_INFO, "Invaild Site guid");
        }
        siteORMList.add(parentSite);
        List<String> childSiteGuidList = getHierarchySite(parentSite);
        if(childSiteGuidList != null && childSiteGuidList.size() > 0) {
            for(String childSiteGuid : childSiteGuidList) {
                SiteORM childSite = this.siteService.getSiteORM(childSiteGuid);
                if(childSite != null) siteORMList.add(childSite);
            }
        }

        // A null or empty filter means only type 8192 channels are counted.
        if(unitTypeList == null || unitTypeList.size() == 0) {
            unitTypeList = new ArrayList<>();
            unitTypeList.add(8192L);
        }

        List<String> channelGuidList = new ArrayList<>();
        List<SiteChannelMapping> siteChannelMappingList = this.siteChannelRepository.findBySiteIn(siteORMList);   // site가 여러개중 하나를 검색
        if(siteChannelMappingList != null && siteChannelMappingList.size() > 0) {
            for(SiteChannelMapping siteChannelMapping : siteChannelMappingList) {
                ChannelV2 channel = siteChannelMapping.getChannel();
                if(channel != null) {
                    // List.contains compares with Long.equals, so the boxed channel type matches
                    // an entry with the same numeric value.
                    if(unitTypeList.contains(channel.getType())) {
                        channelGuidList.add(channel.getGuid());
                    }
                }
            }
        }

        Statuses pagedStatuses = getCacheStatusPage(channelGuidList, page, pageCount, statusValue);
        if(pagedStatuses != null) {
            resultStatuses.setTotalCount(pagedStatuses.getTotalCount());
            for (DashBoardStatus dashBoardStatus : pagedStatuses.getStatuses()) {
                String searchId = null;
                // A component id gets resource figures only when its type is 4104, looked up by
                // its own id. Any other id is treated as a channel: it gets site details from its
                // first site mapping, plus channel and device names, peer address and status. Its
                // resource figures come from the entry for its pid.
                ComponentV2 componentV2 = this.componentService.getComponent(dashBoardStatus.getId());
                if (componentV2 != null) {
                    if (componentV2.getType().longValue() == 4104L) {
                        searchId = dashBoardStatus.getId();
                    }
                } else {
                    ChannelV2 channel = this.channelService.getChannel(dashBoardStatus.getId());
                    SiteORM siteORM = channel.getSiteChannelMappingList().get(0).getSite();
                    dashBoardStatus.setId(dashBoardStatus.getId());
                    dashBoardStatus.addProperty(SITEID, siteORM.getGuid());
                    dashBoardStatus.addProperty(CHANNEL_NAME, channel.getName());
                    dashBoardStatus.addProperty(DEVICE_NAME, channel.getComponent().getName());
                    dashBoardStatus.addProperty(DEVICE_ADDRESS, channel.getPeerAddress());
                    dashBoardStatus.addProperty(SITENAME, siteORM.getName());
                    dashBoardStatus.addProperty(STATUS, Long.toString(dashBoardStatus.getStatus()));

                    searchId = dashBoardStatus.getPid();    // for search device cache of monitoringData
                }
                // Values are written with Double.toString, so a disk total of 1024 MB appears as
                // "1024.0".
                if(searchId != null) {
                    HealthMonitoring monitoring = getMonitoringData(searchId);
                    if(monitoring != null) {
                        dashBoardStatus.addProperty(CPU_USE, Double.toString(monitoring.getProcessorUsage()));
                        dashBoardStatus.addProperty(MEM_USE, Double.toString(monitoring.getMemoryUsage()));
                        dashBoardStatus.addProperty(NETWORK_USE, Double.toString(monitoring.getNetworkBytesPerSec()));
                        dashBoardStatus.addProperty(DISK_TOTAL, Double.toString(monitoring.getDiskTotalSize()));
                        dashBoardStatus.addProperty(DISK_FREE, Double.toString(monitoring.getDiskFreeSize()));
                    }
                }

                resultStatuses.getStatuses().add(dashBoardStatus);
            }
        }

        return resultStatuses;
    }

    /**
     * Depth-first preorder of all descendant guids. For A with children B (which has child C) and
     * D, the result is [B, C, D]. A site without children returns null rather than an empty list,
     * and callers check for that.
     */
    private List<String> getHierarchySite(SiteORM parentSite) {
        List<String> childSiteGuidList = new ArrayList<>();
        List<SiteORM> childSiteList = parentSite.getChildSite();
        if(childSiteList == null || childSiteList.size() == 0) {
            return null;
        } else {
            for(SiteORM site : childSiteList) {
                childSiteGuidList.add(site.getGuid());
                List<String> ret = getHierarchySite(site);
                if(ret != null) {
                    childSiteGuidList.addAll(ret);
                }
            }
            return childSiteGuidList;
        }
    }

    /**
     * Pages are 1-based with start index (page - 1) * pageCount. For example, 25 matches with page
     * 3 and count 10 give items 20 to 24, with total 25. The total is always the full filtered
     * count, and a page past the end is empty.
     */
    private Statuses getCacheStatusPage(List<String> channelGuidList, long page, long pageCount, long statusValue) {
        List<DashBoardStatus> statuses = getCacheStatusIdsAndStatus(channelGuidList, statusValue);
        Statuses pagedStatuses = new Statuses();
        pagedStatuses.setTotalCount(statuses.size());
        int startIndex = ((int) page - 1) * (int) pageCount;

        if(statuses.size() > 0) {
            for(int i = startIndex; i < statuses.size(); i++) {
                // Stops once pageCount items have been collected.
                if(pagedStatuses.getStatuses().size() != pageCount) {
                    pagedStatuses.getStatuses().add(statuses.get(i));
                } else {
                    break;
                }
            }
        }
        return pagedStatuses;
    }

    /**
     * Keeps only the ids present in the dashboard status cache, in the order given. A status of -1
     * means no filter; any other value must match exactly.
     */
    private List<DashBoardStatus> getCacheStatusIdsAndStatus(List<String> ids, long status) {
        Map<String, DashBoardStatus> dashBoardStatusCache = this.statusService.getDashBoardStatusCache();
        List<DashBoardStatus> statusList = new ArrayList<>();
        if(ids.size() > 0) {
            for(String id : ids) {
                if(dashBoardStatusCache.containsKey(id)) {
                    if(status == -1) {
                        statusList.add(dashBoardStatusCache.get(id));
                    } else {
                        if(dashBoardStatusCache.get(id).getStatus() == status) {
                            statusList.add(dashBoardStatusCache.get(id));
                        }
                    }
                }
            }
        }
        return statusList;
    }
}
