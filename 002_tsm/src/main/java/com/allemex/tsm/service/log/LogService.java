/*
 * Collects log and event messages from across the application, buffers them in a static queue and
 * writes them to storage in batches; it also answers event searches. Construction queues a
 * system-start event and schedules LoggingJob, which receives this service. loggingAll drains the
 * queue into a LoggingByJpaThread that runs on a shared pool of ten threads. logging fills in a
 * guid and the source's site group before queueing, and it trims the queue when it grows too
 * large. At shutdown, deactivate queues a system-end event and writes whatever remains on the
 * calling thread, while searchEventInfos turns a query into filter sets and dispatches to
 * LogSearchService by time base.
 */
package com.allemex.tsm.service.log;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.search.query.EventSearchQuery;
import com.allemex.tsm.model.event.search.result.EventSearchResult;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.LogRepository;
import com.allemex.tsm.repository.UserLogMessageRepository;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;
import com.allemex.tsm.service.site.SiteAssignService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class LogService {
    private final static Logger logger = LoggerFactory.getLogger(LogService.class.getName());

    private final ConfigShareService configurator;
    private final IMqService mqService;
    private final LogRepository logRepository;
    private final LogTypeService logTypeService;
    private final UserLogMessageRepository userLogMessageRepository;
    private final SiteAssignService siteAssignService;
    private final LogSearchService logSearchService;
    private final JdbcTemplate jdbcTemplate;

    /**
     * Static, so every instance of this class shares the pool and the queue; batches on different
     * pool threads may reach storage in any order relative to each other.
     */
    private final static ExecutorService threadPool = Executors.newFixedThreadPool(10);
    private final static Deque<LogMessage> queue = new ConcurrentLinkedDeque<>();

    @Autowired
    public LogService(final IMqService mqService,
                      final ConfigShareService configurator,
                      final UserLogMessageRepository userLogMessageRepository,
                      final LogRepository logRepository,
                      final SiteAssignService siteAssignService,
                      final LogSearchService logSearchService,
                      final LogTypeService logTypeService,
                      final SchedulerService schedulerService,
                      final JdbcTemplate jdbcTemplate) {
        this.mqService = mqService;
        this.configurator = configurator;
        this.userLogMessageRepository = userLogMessageRepository;
        this.logRepository = logRepository;
        this.siteAssignService = siteAssignService;
        this.logSearchService = logSearchService;
        this.logTypeService = logTypeService;
        this.jdbcTemplate = jdbcTemplate;

        // Called from the constructor, so the start event is published now but waits in the queue
        // until the bulk logging job first runs after its delay.
        setSystemEvent(EventConstant.EVENT_SYSTEM.LT_SYSTEM_START.toString(), EventConstant.EVENT_SYSTEM.LT_SYSTEM_START.getType());
        //Logging Job 스케줄러 생성
        Map dataMap = new HashMap<>();
        dataMap.put("logService", this);
        // dataMap passes this service to LoggingJob under the key logService; the 1000 interval
        // argument sets how often that job repeats.
        schedulerService.addDelayedRepeatJob(
                LoggingJob.class,
                TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SYSTEM,
                "BulkLogging",
                5000,
                0,
                1000,
                dataMap
        );

    }

    /**
     * The end event is queued first so the drain below includes it. The batch is written with
     * run() on the calling thread, not on the pool, so it finishes before threadPool.shutdown(),
     * which lets already submitted batches finish but accepts no new ones.
     */
    @PreDestroy
    public void deactivate(){
        setSystemEvent(EventConstant.EVENT_SYSTEM.LT_SYSTEM_END.toString(), EventConstant.EVENT_SYSTEM.LT_SYSTEM_END.getType());
        List<LogMessage> logs = new ArrayList<>();
        LogMessage log;
        while ((log = queue.pollFirst()) != null) {
            logs.add(log);
        }
        new LoggingByJpaThread(logRepository, logs).run();
        threadPool.shutdown();
    }

    public void logging(EventMessage event) {
        logging(event.getLogMessage());
    }

    /**
     * A null or empty guid gets a random UUID, so every queued message has a key. The source uid
     * is looked up as a channel; when it maps to a site, the site's guid and name become the
     * source group, and otherwise those fields keep their values.
     */
    public void logging(LogMessage log) {
        if (log.getGuid() == null || log.getGuid().equals("")) {
            log.setGuid(UUID.randomUUID().toString());
        }

        SiteORM site = siteAssignService.findSiteByChannel(log.getSourceUid());
        if(site != null){
            log.setSourceGroup(site.getGuid());
            log.setSourceGroupName(site.getName());
        }

        //queue added
        if (queue.offerLast(log) && queue.size() > 2000) {
            logger.warn("Too many logs[{}] are inserted, executing the flow-control", queue.size());
            while (queue.size() > 5000) {
                queue.pollFirst();
            }
        }
    }

    /**
     * The size is read once, so only entries present at that moment go into this batch, and
     * messages queued during polling wait for the next call. The batch is written asynchronously
     * on the pool, and this method returns at once.
     */
    public void loggingAll() {
        int size = queue.size();
        if (size > 0) {
            List<LogMessage> logs = new ArrayList<>();
            while (size-- > 0) {
                logs.add(queue.pollFirst());
            }

            threadPool.execute(
                    new LoggingByJpaThread(
                            logRepository,
                            logs
                    )
            );
        }
    }

    /**
     * The event uses the sm_guid configuration value as user uid and source id, leaves occurrence
     * and confirm times at 0 and stamps the detection time with the current time. It is queued for
     * storage through logging and also published as JSON on the event topic.
     */
    private void setSystemEvent(String result, int eventType) {
        String smUID = configurator.getConfig("sm_guid");

        EventMessage event = new EventMessage();
        UUID uuid = UUID.randomUUID();
        event.setId(uuid.toString());
        event.setType(eventType);
        event.setClassification(EventConstant.EVENT_SOURCE.EST_SYSTEM.toString());
        event.setStatus(EventMessage.CMS_LOG);
        event.setSourceType(EventConstant.EVENT_SOURCE.EST_SYSTEM.getType());
        event.setUserID("");
        event.setUserUID(smUID);
        event.setSourceID(smUID);
        event.setSourceParentID(null);
        event.setResultKeyword(result);
        event.setResultDescription(result);
        event.setOccurrenceTime(0L);
        event.setDetectionTime(System.currentTimeMillis());
        event.setConfirmTime(0L);
        logging(event);
        mqService.sendJSON(IMqService.TOPIC.EVENT_TOPIC, event.convertToEventJSON(), null);

        logger.info("SystemManager({}) is {}", smUID, result);
    }

    /**
     * The confirm time is set first because setLogConfirm copies it from the event. The user log
     * message is saved directly, while the updated log message goes back through the queue, so its
     * change reaches storage only on a later bulk write.
     */
    public EventMessage logConfirm(EventMessage event) {
        event.setConfirmTime(System.currentTimeMillis());

        // status 32 is kept as it is, any other status becomes 16
        if(event.getStatus() == EventMessage.CMS_CLOSE){
            event.setStatus(event.getStatus());
        } else {
            event.setStatus(EventMessage.CMS_CONFIRM);
        }
        userLogMessageRepository.save(event.getUserLogMessage());
        LogMessage log = setLogConfirm(event);
        logging(log);
        return event;
    }

    /**
     * Loads the stored message by the event id and overlays the confirming user's id, uid, confirm
     * time and status, plus the result keyword and description as user keyword and description. If
     * no message has that id, findOne returns null and the first setter throws
     * NullPointerException.
     */
    private LogMessage setLogConfirm(EventMessage event) {
        LogMessage log = logRepository.findOne(event.getId());
        log.setUserId(event.getUserID());
        log.setUserUid(event.getUserUID());
        log.setConfirmTime(event.getConfirmTime());
        log.setStatus(event.getStatus());
        log.setUserKeyword(event.getResultKeyword());
        log.setUserDescription(event.getResultDescription());
        return log;
    }

    public EventSearchResult searchEventInfos(EventSearchQuery query) {
        EventSearchResult eventSearchResult;

        Set<Integer> statuses;
        // With no status filter, the five statuses 32, 16, 1, 2 and 4 are all searched, so an
        // empty status list means all of them rather than none.
        if (query.getStatus() == null || query.getStatus().getId().size() == 0) {
            statuses = new HashSet<>();
            statuses.add(32);
            statuses.add(16);
            statuses.add(1);
            statuses.add(2);
            statuses.add(4);
        } else {
            statuses = query.getStatus().getId();
        }

        Set<String> sourceUids = null;
        Set<String> sourcePids = null;
        Set<String> locations = new HashSet<>();
        // A non-empty site list filters by location and leaves both source sets null; otherwise
        // the source uid and parent id sets come from the query or start empty.
        if (query.getSiteID() != null && query.getSiteID().getId() != null && query.getSiteID().getId().size() > 0) {
            locations.addAll(query.getSiteID().getId());
        } else if (query.getSiteID() != null && query.getSiteID().getId() != null && query.getSiteID().getId().contains("all_site")) {
            // all sites: no source filter
        } else {
            if (query.getSourceID() != null && query.getSourceID().getId() != null) {
                sourceUids = query.getSourceID().getId();
            } else {
                sourceUids = new HashSet<>();
            }

            if (query.getSourcePID() != null && query.getSourcePID().getId() != null) {
                sourcePids = query.getSourcePID().getId();
            } else {
                sourcePids = new HashSet<>();
            }
        }

        Set<Integer> types;
        if (query.getType() != null && query.getType().getType() != null) {
            types = query.getType().getType();
        } else {
            types = new HashSet<>();
        }

        // 0 is added to both the type set and the category set in every case, so neither is empty
        // after this point.
        types.add(0);

        Set<Integer> categories;
        if (query.getSourceType() != null && query.getSourceType().getId() != null) {
            categories = query.getSourceType().getId();
        } else {
            categories = new HashSet<>();
        }

        categories.add(0);

        // Any requested type value that is also a category id is added to the categories. Example:
        // types {0, 7}, with category ids that include 7, adds 7 to categories.
        Set<Integer> foundCategories = findCategoryInTypes(types);
        categories.addAll(foundCategories);

        Set<String> userNames;
        Set<String> keys;
        if (query.getEtc() != null) {
            if (query.getEtc().getUser() != null && query.getEtc().getUser().getName() != null) {
                userNames = query.getEtc().getUser().getName();
            } else {
                userNames = new HashSet<>();
            }

            if (query.getEtc().getKeyword() != null && query.getEtc().getKeyword().getId() != null) {
                keys = query.getEtc().getKeyword().getId();
            } else {
                keys = new HashSet<>();
            }
        } else {
            userNames = new HashSet<>();
            keys = new HashSet<>();
        }

        Set<String> keywords = new HashSet<>();
        keywords.addAll(keys);


        // Page index and page size come from the query, and results are sorted in descending order
        // on the field named by the time base string.
        PageRequest pageRequest = new PageRequest(query.getPage().intValue(), query.getNumPerPage().intValue(), Sort.Direction.DESC, query.getTimeBaseString());

        // Time base 분기
        if (query.getTimeBase() == 4 ||
                query.getTimeBase() == 1) {
            eventSearchResult = new EventSearchResult();

            long startMill = Long.parseLong(query.getStartTime()) * 1000;
            long endMill = Long.parseLong(query.getEndTime()) * 1000;

            Iterable<LogMessage> logs = logSearchService.searchEventLog(query.getTimeBaseString(), startMill, endMill, sourceUids, sourcePids, types, categories, statuses, keywords, userNames, locations, pageRequest);
            // 검색시 로그 집계가 통계 부분을 담당
            // Aggregate Query 수행
            List<LogAggregateResult> aggregateResult = logSearchService.aggregateEventLogSearch(query.getTimeBaseString(), startMill, endMill, statuses, keywords, userNames, sourceUids, sourcePids, locations, types, categories);

            eventSearchResult.setLogMessages(logs);
            eventSearchResult.setReportingInfo(aggregateResult);

            // result end time setting
            long resultEndTime = 0L;
            // The detection time of the first listed event becomes the result end time, and 0 is
            // used when nothing was found.
            if (eventSearchResult.getEventMessageList() != null && eventSearchResult.getEventMessageList().getEventMessage().size() > 0) {
                resultEndTime = eventSearchResult.getEventMessageList().getEventMessage().get(0).getDetectionTime();
            }

            eventSearchResult.getSearchMetaInfo().setResultEndTime(String.valueOf(resultEndTime));
        } else if (query.getTimeBase() == 2) {
            // Time base 2 needs at least one source uid or parent id. When a site filter was
            // given, both sets are null, so this branch always rejects that query with
            // BAD_REQUEST.
            if ((sourceUids == null ? 0 : sourceUids.size()) + (sourcePids == null ? 0 : sourcePids.size()) == 0) {
                throw new TSMException(HttpStatus.BAD_REQUEST, "Choose device or channels");
            }

            if (types.size() + categories.size() == 0) {
                throw new TSMException(HttpStatus.BAD_REQUEST, "Choose log types");
            }

            // Types from the HA, user, system and SM inner event categories are removed before
            // this search, and the start and end times are passed on as the raw query strings.
            removeNoneLocalLogTypes(types);

            String startDateTime = query.getStartTime();
            String endDateTime = query.getEndTime();

            eventSearchResult = logSearchService.findByOccurrenceTime(keywords, userNames, startDateTime, endDateTime,
                    statuses, sourceUids, sourcePids, types, categories, pageRequest);
        } else {
            eventSearchResult = new EventSearchResult();
        }

        return eventSearchResult;
    }

    /**
     * Loads all category entries on every call; a null types set gives an empty result.
     */
    private Set<Integer> findCategoryInTypes(Set<Integer> types) {
        Set<Integer> foundCategories = new HashSet<>();
        List<LogType> categories = logTypeService.findAllCatagory();
        Set<Integer> categoryValues = new HashSet<>();
        for (LogType category : categories) {
            categoryValues.add(category.getId());
        }

        if (types != null) {
            for (int type : types) {
                if (categoryValues.contains(type)) {
                    foundCategories.add(type);
                }
            }
        }
        return foundCategories;
    }

    private void removeNoneLocalLogTypes(Set<Integer> types) {
        removeCategory(types, EventConstant.EVENT_SOURCE.EST_HA.getType());
        removeCategory(types, EventConstant.EVENT_SOURCE.EST_USER.getType());
        removeCategory(types, EventConstant.EVENT_SOURCE.EST_SYSTEM.getType());
        removeCategory(types, EventConstant.EVENT_SOURCE.EST_SM_INNER_EVENT.getType());
    }

    /**
     * Removes each log type id of the given category from the set; ids that are not in the set are
     * ignored.
     */
    private void removeCategory(Set<Integer> types, int category) {
        List<LogType> noneLocalTypes = logTypeService.findByCatagory(category);
        for (LogType logType : noneLocalTypes) {
            types.remove(logType.getId());
        }
    }

    /**
     * Pages messages whose detection time is at or after fromDate and strictly before toDate, so
     * consecutive ranges that share a boundary don't overlap.
     */
    public Page<LogMessage> getLog(Date fromDate, Date toDate, Pageable pageable) {
        return logRepository.findByDetectionDateTimeGreaterThanEqualAndDetectionDateTimeLessThan(fromDate, toDate, pageable);
    }
}
