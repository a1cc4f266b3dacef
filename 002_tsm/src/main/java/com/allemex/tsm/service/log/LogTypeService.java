/*
 * Keeps every log type in a static in-memory map keyed by id, which the constructor fills from the
 * repository and the lookup methods read. Saves, updates and deletes write to the repository
 * first, then adjust the map, then publish a RestartRuleEngineEvent. New types get ids above the
 * highest stored id, starting at 10001, under a lock held until the saving transaction ends. A
 * type cached during a transaction that rolls back is removed from the map again.
 */
package com.allemex.tsm.service.log;

import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.eventtype.EventType;
import com.allemex.tsm.model.eventtype.EventTypeMetaInfo;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.service.common.RestartRuleEngineEvent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Component
@Transactional
public class LogTypeService {

    private final LogTypeRepository logTypeRepository;
    private final ApplicationEventPublisher publisher;

    /**
     * Static, so it is shared by every instance of the service. findAll, findOne, saves and
     * updates add or overwrite entries; delete and the rollback hook remove them.
     */
    private final static Map<Integer, LogType> logTypeById = new ConcurrentHashMap<Integer, LogType>();

    /**
     * Held from the first new id until the saving transaction ends, so a concurrent save reads the
     * highest id only after the earlier one is committed or rolled back.
     */
    private final static ReentrantLock newIdLock = new ReentrantLock();

    @Autowired
    public LogTypeService(LogTypeRepository logTypeRepository, ApplicationEventPublisher publisher) {
        this.logTypeRepository = logTypeRepository;
        this.publisher = publisher;
        // Loads the whole table into the map when the bean is built, so the cache-only queries
        // below have data from the start.
        findAll();
    }

    public Map<Integer, LogType> getLogTypes() {

        // Reloads only when the map is completely empty; entries already present are never
        // refreshed here.
        if (logTypeById.size() == 0) {
            findAll();
        }

        return logTypeById;
    }

    /**
     * A category is a type whose id equals its own category. For example, id 3 with category 3 is
     * a category, while id 10002 with category 3 belongs to it. Reads the map only, with no
     * repository fallback.
     */
    public List<LogType> findAllCatagory() {

        return logTypeById
                .values()
                .stream()
                .filter(type -> type.getId() == type.getCategory())
                .collect(Collectors.toList());
    }

    public List<LogType> findByCatagory(int category) {

        return logTypeById
                .values()
                .stream()
                .filter(type -> type.getCategory() == category)
                .collect(Collectors.toList());
    }

    /**
     * Returns null when nothing matches. The iteration order of ConcurrentHashMap is unspecified,
     * so if several types share an extkey, which one comes back is not defined.
     */
    public LogType findByExtkey(String eventCode) {

        Optional<LogType> logtype = logTypeById.
                values().
                stream()
                .filter(type -> type.getExtkey().equals(eventCode))
                .findFirst();

        return logtype.isPresent() ? logtype.get() : null;
    }

    /**
     * Checks the map first and falls back to the repository on a miss. A null result is not
     * cached, so each lookup of a missing id queries the repository again.
     */
    public LogType findOne(int id) {

        LogType type = logTypeById.get(id);

        if (type == null) {

            type = logTypeRepository.findOne(id);

            if (type != null) {
                caching(type);
            }
        }

        return type;
    }

    private void caching(LogType type) {
        logTypeById.put(type.getId(), type);
    }

    /**
     * Selects levels 0 and 1; convert gives every new type level 1, so saved types appear here.
     */
    public List<LogType> findSystemAndCustomType() {
        return logTypeById
                .values()
                .stream()
                .filter(type -> type.getLevel() == 0 || type.getLevel() == 1)
                .collect(Collectors.toList());
    }

    /**
     * Each iteration asks nextID for the highest stored id again after the previous save. The
     * returned list is the input list, with the new ids written into each EventType's value.
     */
    public List<EventType> saveLogTypes(List<EventType> eventTypeList) {

        lockNewIdsUntilCompletion();

        for (EventType type : eventTypeList) {

            long nextID = nextID();

            // The long id is narrowed to int and written back into the input object, which convert
            // then copies into the entity id and default extkey.
            type.setValue((int) nextID);

            LogType logType = convert(type);
            logType.setFederated(true);

            logTypeRepository.save(logType);

            // Cached before the transaction commits; the next line registers removal in case it
            // rolls back.
            caching(logType);
            uncacheOnRollback(logType);
        }

        // Publishes one restart event per call, including for an empty list.
        publisher.publishEvent(new RestartRuleEngineEvent("RestartRuleEngineEvent"));

        return eventTypeList;
    }

    /**
     * Ids not found in the repository are skipped silently, but the restart event is still
     * published.
     */
    public List<EventType> update(List<EventType> eventTypeList) {

        for (EventType type : eventTypeList) {

            update(type);
        }

        publisher.publishEvent(new RestartRuleEngineEvent("RestartRuleEngineEvent"));

        return eventTypeList;
    }

    /**
     * Removes the row, then the map entry, then asks the rule engine to restart.
     */
    public void delete(int id) {

        logTypeRepository.delete(id);

        deleteCaching(id);

        publisher.publishEvent(new RestartRuleEngineEvent("RestartRuleEngineEvent"));
    }

    private void deleteCaching(int id) {
        logTypeById.remove(id);
    }

    /**
     * Takes the lock only inside an active transaction, and only once per thread, because
     * afterCompletion unlocks exactly once. A second lock by the same thread would leave a hold
     * behind. Without transaction synchronization no lock is taken at all.
     */
    private void lockNewIdsUntilCompletion() {
        if (TransactionSynchronizationManager.isSynchronizationActive() && !newIdLock.isHeldByCurrentThread()) {
            newIdLock.lock();
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    // Runs on commit and on rollback alike, so the lock is released whatever the
                    // outcome.
                    newIdLock.unlock();
                }
            });
        }
    }

    /**
     * Only a rollback removes the entry; on commit the entry cached during the save stays.
     */
    private void uncacheOnRollback(final LogType type) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    if (status == STATUS_ROLLED_BACK) {
                        deleteCaching(type.getId());
                    }
                }
            });
        }
    }

    /**
     * Adds or overwrites entries but never removes ones that are no longer in the table.
     */
    private List<LogType> findAll() {

        List<LogType> data = logTypeRepository.findAll();

        data.forEach(this::caching);

        return data;
    }

    /**
     * Loads the current entity from the repository rather than the map, changes it, then caches
     * that object. A missing id does nothing.
     */
    private void update(EventType updateType) {

        LogType currentType = logTypeRepository.findOne(updateType.getValue());

        if (currentType != null) {

            // system event types keep their name, category and explanation
            if (currentType.getLevel() != EventConstant.EVENT_TYPE.SYSTEM_EVENT.getInt()) {

                updateMandatory(currentType, updateType);
            }

            updateOptionals(currentType, updateType);

            caching(currentType);
        }
    }

    /**
     * The name is kept when the update's name is null, and the category is kept when the source is
     * 0. The explanation is always overwritten, even with null.
     */
    private void updateMandatory(LogType currentType, EventType updateType) {

        if (updateType.getName() != null) {

            currentType.setName(updateType.getName());
        }

        if (updateType.getSource() != 0) {

            currentType.setCategory(updateType.getSource());
        }

        currentType.setExplanation(updateType.getExplanation());
    }

    /**
     * The four meta fields are replaced together only when meta info is present. Description and
     * filter are always overwritten, even with null. Extkey changes only for custom-level types.
     */
    private void updateOptionals(LogType type, EventType update) {

        if (update.getEventTypeMetaInfo() != null) {
            type.setDisplay(update.getEventTypeMetaInfo().getDisplay());
            type.setUsedEventAction(update.getEventTypeMetaInfo().getUsedEventAction());
            type.setColor(update.getEventTypeMetaInfo().getColor());
            type.setPriority(update.getEventTypeMetaInfo().getPriority());
        }

        type.setDescription(update.getDescription());
        type.setFilter(update.getFilter());

        if (update.getExtkey() != null && type.getLevel() == EventConstant.EVENT_TYPE.CUSTOM_EVENT.getInt()) {

            type.setExtkey(update.getExtkey());
        }
    }

    /**
     * Fills defaults before copying. With source 0 and unit type 7, findTopByUnitType(7) supplies
     * the category and the location flag. An empty extkey becomes the id, for example "10001". An
     * empty explanation takes the description, and a null priority becomes 5.
     */
    private LogType convert(EventType eventType) {

        // without a source, take category and location flag from an existing type of the same unit type
        if (eventType.getSource() == 0) {

            LogType selByUnitType = null;

            if (eventType.getEventTypeMetaInfo() != null && eventType.getEventTypeMetaInfo().getUnitType()!=0) {

                selByUnitType = logTypeRepository.findTopByUnitType(eventType.getEventTypeMetaInfo().getUnitType());

            }

            if (selByUnitType != null) {

                eventType.setSource(selByUnitType.getCategory());
                // The meta info is non-null here, because selByUnitType is only looked up when
                // meta info exists.
                eventType.getEventTypeMetaInfo().setRelatedLocation(selByUnitType.getRelatedWithLocation());
            }
        }

        if (eventType.getExtkey() == null || eventType.getExtkey().equals("")) {

            eventType.setExtkey(String.valueOf(eventType.getValue()));
        }

        if (eventType.getExplanation() == null || eventType.getExplanation().equals("")) {

            eventType.setExplanation(eventType.getDescription());
        }

        if (eventType.getExtkey() == null || eventType.getExtkey().equals("")) {

            eventType.setExtkey(String.valueOf(eventType.getValue()));
        }

        LogType logType = new LogType();

        if (eventType.getEventTypeMetaInfo() != null) {
            logType.setRelatedWithLocation(eventType.getEventTypeMetaInfo().isRelatedLocation());
        }
        logType.setCategory(eventType.getSource());
        logType.setId(eventType.getValue());
        logType.setFilter(eventType.getFilter());
        // Level 1 matches the custom-level filter in findSystemAndCustomType.
        logType.setLevel(1);
        logType.setName(eventType.getName());
        logType.setDescription(eventType.getDescription());
        logType.setExplanation(eventType.getExplanation());
        logType.setExtkey(eventType.getExtkey());

        if (eventType.getEventTypeMetaInfo() != null) {

            EventTypeMetaInfo meta = eventType.getEventTypeMetaInfo();

            if (meta.getPriority() == null) {
                // The default is also written back into the caller's meta object.
                meta.setPriority(5);
            }

            logType.setPriority(meta.getPriority());
            logType.setDisplay(meta.getDisplay());
            logType.setUnitType(meta.getUnitType());
            logType.setUsedEventAction(meta.getUsedEventAction());
            logType.setColor(meta.getColor());
        }

        return logType;
    }

    // new type ids start at 10001
    private long nextID() {

        // If the highest stored id is 10050 the result is 10051. If it is 500, or the table is
        // empty (max 0), the result is 10001.
        long nextID = 10001;
        long lastId = findMaxID();

        if (lastId != 0 && lastId >= 10001) {
            nextID = lastId + 1;
        }

        return nextID;
    }

    private long findMaxID() {

        LogType logType = logTypeRepository.findTopByOrderByIdDesc();

        // Returns 0 for an empty table, which nextID maps to 10001.
        return logType != null ? logType.getId() : 0L;
    }
}
