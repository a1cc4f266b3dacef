/*
 * Keeps, per system UUID, the set of event codes chosen for federation, mirrored from the
 * federated flag and system-UUID sets of LogType records. checkMemoryCache fills the cache lazily
 * on first use and again after removeSite resets isLoaded. saveFederatedEventTypes rewrites both
 * the records and the cache. updateMemory also sets parentSystemUuid, which callers use to choose
 * the set to check. The public methods that change or read the map are synchronized on the
 * instance.
 */
package com.allemex.tsm.service.event.federation;

import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.federation.event.FederationEventFilter;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.repository.SystemRepository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class FedEventFilterService {
    private final LogTypeRepository logTypeRepository;
    private final SystemRepository systemRepository;
    /**
     * The values are plain LinkedHashSets; they are changed only from methods that hold the
     * instance lock.
     */
    private ConcurrentHashMap<String, LinkedHashSet<Integer>> federatedEventMap = new ConcurrentHashMap<>();
    private volatile boolean isLoaded = false;
    private String parentSystemUuid;
    private String systemUuid;

    @Autowired
    public FedEventFilterService(LogTypeRepository logTypeRepository, SystemRepository systemRepository) {
        this.logTypeRepository = logTypeRepository;
        this.systemRepository = systemRepository;
    }

    public String getSystemUuid() {
        checkMemoryCache();
        return systemUuid;
    }

    public String getParentSystemUuid() {
        checkMemoryCache();
        return parentSystemUuid;
    }

    /**
     * 연계 이벤트 필터 목록 정보 조회
     */
    public List<FederationEventFilter> findFederationEventTypes() {
        // Inside checkMemoryCache this runs with systemUuid already set, so the null check does
        // not re-enter the loader. A filter gets status 1 when its LogType already has at least
        // one federated system UUID; the others keep whatever status getFederationEventFilter gave
        // them.
        List<FederationEventFilter> filters = new ArrayList<>();
        List<LogType> logTypes = logTypeRepository.findByFederated(true);
        for (LogType type : logTypes) {
            // Uses the cached systemUuid, loaded through checkMemoryCache when not yet set.
            if (systemUuid == null) {
                checkMemoryCache();
            }
            FederationEventFilter filter = type.getFederationEventFilter(systemUuid, 0);
            if (type.getFederatedSystemUuid() != null && type.getFederatedSystemUuid().size() > 0) {
                filter.setStatus(1L);
            }
            filters.add(filter);
        }
        return filters;
    }

    /**
     * 연계 이벤트 설정 정보 데이터 저장
     */
    public synchronized void saveFederatedEventTypes(List<FederationEventFilter> eventFilters) {
        // Filters with event code 0 are dropped, and if none remain the records and cache stay as
        // they were. Loading first sets isLoaded, so the next access does not load the stored
        // state over the rebuilt map. After that, every federated LogType's UUID set and the map
        // are emptied, and only status-1 filters are written back.
        List<FederationEventFilter> filters = eventFilters.stream().filter(event -> event.getEventCode() != 0).collect(Collectors.toList());
        if (filters.size() > 0) {
            checkMemoryCache();
            clearFederationEventTypes();//전체 SITE 대상에 대해 초기화
            federatedEventMap.clear();
            updateFederationEventTypes(filters);
        }
    }

    /**
     * Site 삭제 시 메모리에서 해당 SITE 정보 제거 및 전체 연계 이벤트 필터 초기화
     */
    public synchronized void removeSite(String federationSiteUuid) {
        // The site's entry is removed, and then the whole map is cleared anyway. With isLoaded
        // false, the next call that checks the cache reloads systemUuid and the map from the
        // repositories.
        federatedEventMap.remove(federationSiteUuid);
        clearFederationEventTypes();
        federatedEventMap.clear();
        isLoaded = false;
    }

    public synchronized boolean isFiltered(String systemUuid, int eventType) {
        checkMemoryCache();
        // Returns true only when the system has a set and that set holds the event type; an
        // unknown system gives false.
        if (federatedEventMap.containsKey(systemUuid)) {
            LinkedHashSet<Integer> eventTypes = federatedEventMap.get(systemUuid);
            return eventTypes.contains(eventType);
        }
        return false;
    }

    /**
     * Only the collections of the loaded entities are emptied; no save call is made here, so
     * persisting the change depends on the surrounding transaction.
     */
    private void clearFederationEventTypes() {
        List<LogType> filters = logTypeRepository.findByFederated(true);
        for (LogType filter : filters) {
            filter.getFederatedSystemUuid().clear();
        }
    }

    private synchronized void checkMemoryCache() {
        if (!isLoaded) {
            // Takes the first system the repository returns for the fixed parent GUID; an empty
            // result throws IndexOutOfBoundsException and leaves isLoaded false. systemUuid is set
            // before findFederationEventTypes runs, because that method calls back here while
            // systemUuid is null.
            SsmSystem system = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
            systemUuid = system.getGuid();
            List<FederationEventFilter> filters = findFederationEventTypes();
            updateFederationEventTypes(filters);
            isLoaded = true;
        }
    }

    private void updateFederationEventTypes(List<FederationEventFilter> federatedEvents) {
        for (FederationEventFilter federatedEvent : federatedEvents) {
            if (federatedEvent.getStatus() == 1L) {
                updateDB(federatedEvent);
                updateMemory(federatedEvent);
            }
        }
    }

    private void updateMemory(FederationEventFilter federatedEvent) {
        // parentSystemUuid is overwritten for every applied filter, so it ends up as the system
        // UUID of the last status-1 filter, and it keeps its old value when no filter is applied.
        parentSystemUuid = federatedEvent.getSystemUuid();
        LinkedHashSet<Integer> eventCodeList = federatedEventMap.get(parentSystemUuid);
        if (eventCodeList == null) {
            eventCodeList = new LinkedHashSet<>();
            federatedEventMap.put(parentSystemUuid, eventCodeList);
        }
        eventCodeList.add(federatedEvent.getEventCode());
    }

    private void updateDB(FederationEventFilter federatedEvent) {
        // A filter whose event code has no LogType is skipped here, but updateMemory still adds
        // its code to the map.
        LogType logType = logTypeRepository.findOne(federatedEvent.getEventCode());
        if (logType == null) {
            return;
        }
        logType.getFederatedSystemUuid().add(federatedEvent.getSystemUuid());
    }
}
