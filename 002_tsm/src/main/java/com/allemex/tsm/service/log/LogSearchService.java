/*
 * Runs JPA criteria queries over LogMessage records. It serves paged event and alarm searches with
 * counts grouped by type, category and status, per-event histories, hourly and per-status counts,
 * and the records that enabled e-mail rules watch. searchEventLog and aggregateEventLogSearch
 * share the filters built by createPredicates. findByOccurrenceTime instead gives each device and
 * channel its own occurrenceTime window, converted from local strings by findTypeTimezoneDST using
 * the component's offset and DST rule. Inside that conversion, findDSTPoint places each boundary
 * and the convert methods shift it or add excluded stretches. The resulting predicate array then
 * drives both the returned page and the counts.
 */
package com.allemex.tsm.service.log;

import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.domain.SsmRuleEvent;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.UserLogMessage;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.search.result.EventSearchResult;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.LogRepository;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.repository.SsmRuleActionRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.repository.UserGroupRepository;
import com.allemex.tsm.repository.UserLogMessageRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class LogSearchService {
    /**
     * Debug output goes to the logger named "sm.log.aggregate" rather than one named after this
     * class, so it is switched on or off through that name.
     */
    private final static Logger logger = LoggerFactory.getLogger( "sm.log.aggregate" );

    private final ChannelRepositoryV2   channelRepository;
    private final ComponentRepositoryV2 componentRepository;
    private final ServerRepository      serverRepository;
    private final SystemRepository      systemRepository;
    private final UserGroupRepository   userGroupRepository;

    private final SsmRuleActionRepository ruleActionRepository;

    private final LogTypeRepository         logTypeRepository;
    private final UserLogMessageRepository  userLogMessageRepository;
    private final LogRepository                  logRepository;
    /**
     * Every criteria query below is built and run through this EntityManager; the repositories
     * only serve the lookups that decide which sources, rules or components take part.
     */
    private final EntityManager entityManager;

    /**
     * The four codes are what findDSTPoint returns: 0 outside DST, 1 within the hour DST starts, 2
     * inside DST, 3 within the hour DST ends. The two convert methods switch on them to pick how a
     * boundary is shifted.
     */
    private static final int DST_OUT_OF_TIME = 0;
    private static final int DST_START_POINT = 1;
    private static final int DST_IN_TIME = 2;
    private static final int DST_END_POINT = 3;

    /**
     * Spring passes every collaborator in through this constructor; the fields are final and set
     * only here.
     */
    @Autowired
    public LogSearchService(ComponentRepositoryV2 componentRepository
            , ServerRepository serverRepository
            , UserLogMessageRepository userLogMessageRepository
            , SsmRuleActionRepository ruleActionRepository
            , ChannelRepositoryV2 channelRepository
            , UserGroupRepository userGroupRepository
            , LogTypeRepository logTypeRepository
            , SystemRepository systemRepository
            , LogRepository logRepository
            , EntityManager entityManager){
        this.componentRepository = componentRepository;
        this.serverRepository = serverRepository;
        this.ruleActionRepository = ruleActionRepository;
        this.channelRepository    = channelRepository;
        this.userGroupRepository = userGroupRepository;
        this.systemRepository = systemRepository;
        this.userLogMessageRepository = userLogMessageRepository;
        this.logRepository = logRepository;
        this.logTypeRepository = logTypeRepository;
        this.entityManager = entityManager;
    }

    /*
     * 22.	이벤트 이력 조회
     * */
    public List<EventMessage> searchUserLogHistory(String eventId) {
        // Builds the history of one event: its confirmation records newest first, each rendered
        // against the original log, followed by the original log itself. An unknown eventId gives
        // an empty list rather than null.
        List<EventMessage> userLogHistory = new ArrayList<>();
        // LogMessage는 Search에서 제해야 하지만 해당 로그 상태를 보내주는 것이 맞기때문에 포함시킨다.
        LogMessage originLog = logRepository.findOne(eventId);

        if(originLog != null) {

            List<UserLogMessage> logs = userLogMessageRepository.findByLogIdOrderByConfirmTimeDesc(eventId);

            // A null list from the repository is treated like an empty one, so the result then
            // holds only the original log.
            if (logs != null)
                for (UserLogMessage log : logs)
                    userLogHistory.add(log.getWebModel(originLog));

            // The original is appended after the loop, so it always sits last, after the oldest
            // confirmation.
            userLogHistory.add( originLog.getWebModel().convertNewEvent() );
        }
        return userLogHistory;
    }

    /*
     * 12.	이벤트, 알람 조회
     * */
    public Iterable<LogMessage> searchEventLog(
            String timeBase,
            long startMill,
            long endMill,
            Set<String> sourceUids,
            Set<String> sourcePids,
            Set<Integer> types,
            Set<Integer> categories,
            Set<Integer> status,
            Set<String> keyword,
            Set<String> userNames,
            Set<String> locations,
            PageRequest pageRequest) {

        // With no location given, types and categories are read here and must be non-null. When
        // any requested type or category is marked as not tied to a location, every user group
        // guid is added to sourcePids and every system and server guid to sourceUids. Without
        // these additions, the source filter in createPredicates would exclude those logs. The
        // caller's sets are changed in place and must be mutable. Example: types {7}, no
        // categories, and 7 in the not-related list: the defaults are added once and the loop
        // stops at the first match.
        if((locations == null || locations.isEmpty()) && (types.size() > 0 || categories.size() > 0)) {
            List<Integer> notRelatedWithLocation = logTypeRepository.findByRelatedWithLocation(false);

            Set<Integer> mergedTypes = new HashSet<>();
            mergedTypes.addAll(types);
            mergedTypes.addAll(categories);

            for(Integer type : mergedTypes) {
                if(notRelatedWithLocation.contains(type)) {
                    addDefaultUids(sourceUids, sourcePids);
                    break;
                }
            }
        }

        return findEventLog(timeBase, status, keyword, userNames, startMill, endMill, sourceUids, sourcePids, types, categories, locations, pageRequest) ;
    }

    private void addDefaultUids(Set<String> sourceUids, Set<String> sourcePids) {
        sourcePids.addAll(findDefaultPids());
        sourceUids.addAll(findDefaultUids());
    }

    /**
     * Collects the guid of every user group; createPredicates matches these against sourcePid.
     */
    private List<String> findDefaultPids() {
        List<String> sourcePids = new ArrayList<>();
        List<UserGroupORM> userGroups = userGroupRepository.findAll();
        for(UserGroupORM userGroup : userGroups) {
            sourcePids.add(userGroup.getGuid());
        }
        return sourcePids;
    }

    /**
     * Collects the guids of every system and then every server. Duplicates stay in this list but
     * collapse once added to the caller's set.
     */
    private List<String> findDefaultUids() {
        List<String> sourceUids = new ArrayList<>();
        List<SsmSystem> systems = systemRepository.findAll();
        for(SsmSystem system : systems) {
            sourceUids.add(system.getGuid());
        }
        Iterable<Server> components = serverRepository.findAll();
        for(Server server : components) {
            sourceUids.add(server.getGuid());
        }
        return sourceUids;
    }

    /**
     * Runs one page of the filtered search, newest first by the chosen time attribute. timebase is
     * used both in the range filter and in the ordering, so it must name a mapped, comparable
     * LogMessage attribute.
     */
    private List<LogMessage> findEventLog(String timebase,
                                                       Set<Integer> status,
                                                       Set<String> keyword,
                                                       Set<String> userNames,
                                                       long startMill,
                                                       long endMill,
                                                       Set<String> sourceUids,
                                                       Set<String> sourcePids,
                                                       Set<Integer> logTypes,
                                                       Set<Integer> categories,
                                                       Set<String> locations,
                                                       PageRequest pageRequest) {


        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<LogMessage> q = cb.createQuery(LogMessage.class);
        Root<LogMessage> logMessage =  q.from(LogMessage.class);

        Predicate[] predicates = createPredicates(timebase, startMill, endMill, status, keyword, userNames, sourceUids, sourcePids, logTypes, categories, locations, cb, q, logMessage);

        q.where(predicates)
                .orderBy(cb.desc(logMessage.get(timebase)));

        TypedQuery<LogMessage> query =  entityManager.createQuery(q);

        // The offset is the page number times the page size: page 2 of size 50 skips 100 rows and
        // returns at most 50.
        query.setFirstResult(pageRequest.getPageNumber() * pageRequest.getPageSize());
        query.setMaxResults(pageRequest.getPageSize());

        List<LogMessage>results = query.getResultList();

        if(logger.isDebugEnabled()) logger.debug("LogSearch - size={}", results.size());

        return results;
    }


    /**
     * Counts logs matching the same filters as searchEventLog's query, without paging, giving one
     * row per distinct (logType, logCategory, status) triple. It does not add the default sources
     * that searchEventLog adds, so location-independent types are counted only when the caller
     * already supplied their sources.
     */
    public List<LogAggregateResult> aggregateEventLogSearch(
            String timeBase,
            long startTime,
            long endTime,
            Set<Integer> status,
            Set<String> keywords,
            Set<String> userNames,
            Set<String> sourceUids,
            Set<String> sourcePids,
            Set<String> locations,
            Set<Integer> logTypes,
            Set<Integer> categories) {

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        javax.persistence.criteria.CriteriaQuery<LogAggregateResult> q = cb.createQuery(LogAggregateResult.class);
        Root<LogMessage> logMessage =  q.from(LogMessage.class);
        Predicate[] predicates = createPredicates(timeBase, startTime, endTime, status, keywords, userNames, sourceUids, sourcePids, logTypes, categories, locations, cb, q, logMessage);
        q.where(predicates);
        q.groupBy(logMessage.get("logType"), logMessage.get("logCategory"), logMessage.get("status"));
        // The selection order must match a constructor of LogAggregateResult taking type,
        // category, status and count, because multiselect into a non-tuple class builds each row
        // by constructor. The count is taken over guid values per group.
        q.multiselect(logMessage.get("logType"), logMessage.get("logCategory"), logMessage.get("status"), cb.count(logMessage.get("guid")));

        TypedQuery<LogAggregateResult> query =  entityManager.createQuery(q);
        List<LogAggregateResult> results = query.getResultList();

        if (logger.isDebugEnabled())
            for(LogAggregateResult result : results) {
                logger.debug("aggregateEventLogSearch - {}", result.getResultString());
            }

        return results;
    }



    /**
     * Searches by occurrenceTime with a separate window per source: each device found for
     * sourcePids and each channel found for sourceUids is matched only inside its window,
     * converted with its component's zone and DST rule. Returns the requested page plus grouped
     * counts over all matching rows. Throws TSMException when no device or channel resolves, so at
     * least one known source id is required.
     */
    public EventSearchResult findByOccurrenceTime(Set<String> keywords,
                                                     Set<String> userNames,
                                                     String startTime,
                                                     String endTime,
                                                     Set<Integer> status,
                                                     Set<String> sourceUids,
                                                     Set<String> sourcePids,
                                                     Set<Integer> logTypes,
                                                     Set<Integer> categories,
                                                     PageRequest pageRequest) {

        EventSearchResult eventSearchResult = new EventSearchResult();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        javax.persistence.criteria.CriteriaQuery<LogMessage> q = cb.createQuery(LogMessage.class);
        Root<LogMessage> logMessage =  q.from(LogMessage.class);

        List<Predicate> predicates = new ArrayList<>();
        // A log passes when its type is in logTypes or its category is in categories; both sets go
        // straight into IN clauses.
        predicates.add( cb.or(
                cb.in(logMessage.get("logType")).value(logTypes),
                cb.in(logMessage.get("logCategory")).value(categories) ) );

        predicates.add(cb.in(logMessage.get("status")).value(status));

        if(keywords != null && keywords.size() > 0)
            predicates.add(cb.in(logMessage.get("userKeyword")).value(keywords));

        if (userNames != null && userNames.size() > 0)
            predicates.add(cb.in(logMessage.get("userId")).value(userNames));

        // Collects one AND-group per source. The groups are later ORed, so a row must fall inside
        // the window of the source it came from, not just any source's window.
        List<Predicate> devChAndTimePredicates = new ArrayList<>();
        // Device
        List<Predicate> devicesPredicates = new ArrayList<>();
        // Only ids that resolve to a component contribute; unknown pids drop out silently, which
        // leads to the exception below when nothing resolves at all.
        Iterable<ComponentV2> deviceIterable = componentRepository.findAll(sourcePids);
        List<ComponentV2> devices = new ArrayList<>();
        if ( deviceIterable != null ) {
            for (ComponentV2 device : deviceIterable)
                devices.add(componentRepository.findOne(device.getGuid())); //연관자 데이터 로딩을 위해 정보를 다시 읽어옴
            if ( devices.size() > 0 ) {

                for ( ComponentV2 device : devices ) {
                    // The window is built with this device's own zone and DST rule, then tied to
                    // the device through sourcePid.
                    List<Predicate> timePerDevicePredicate = getUTCTime(device.getGuid(), startTime, endTime, cb, q, logMessage);

                    timePerDevicePredicate.add(cb.equal(logMessage.get("sourcePid"), device.getGuid()));

                    devicesPredicates.add( cb.and(timePerDevicePredicate.toArray(new Predicate[timePerDevicePredicate.size()])) );
                }
            }
        }
        //Device Predicate add
        devChAndTimePredicates.addAll(devicesPredicates);

        //Channel
        List<Predicate> channelPredications = new ArrayList<>();
        List<ChannelV2> channelsIterable = channelRepository.findAll(sourceUids);
        if (channelsIterable != null) {
            List<ChannelV2> channels = new ArrayList<>();
            // Each channel's component guid is recorded here so that the second loop builds the
            // channel's window with its component's zone; every channel is therefore expected to
            // have a component.
            Map<ChannelV2, String> chAndCompGuid = new HashMap<>();
            for (ChannelV2 channel : channelsIterable) {
                channels.add(channel);
                chAndCompGuid.put(channel, channel.getComponent().getGuid());
            }
            if ( channels.size() > 0) {

                for (ChannelV2 channel : channels) {
                    List<Predicate> timePerChannelPredicate =  getUTCTime(chAndCompGuid.get(channel), startTime, endTime, cb, q, logMessage);
                    timePerChannelPredicate.add(cb.equal(logMessage.get("sourceUid"), channel.getGuid()));
                    channelPredications.add(cb.and(timePerChannelPredicate.toArray(new Predicate[timePerChannelPredicate.size()])));
                }
            }
        }
        devChAndTimePredicates.addAll(channelPredications);
        // With no resolved device or channel there is no source restriction, and the method throws
        // instead of running the query.
        if (devChAndTimePredicates.size() > 0) {
            predicates.add(cb.or(devChAndTimePredicates.toArray(new Predicate[devChAndTimePredicates.size()])));
            Predicate predicatesArr[] = predicates.toArray(new Predicate[predicates.size()]);

            q.where(cb.and(predicatesArr))
                    .orderBy(cb.desc(logMessage.get("occurrenceTime")));

            TypedQuery<LogMessage> query =  entityManager.createQuery(q);

            // Paging works as in findEventLog: the offset is the page number times the page size.
            query.setFirstResult(pageRequest.getPageNumber() * pageRequest.getPageSize());
            query.setMaxResults(pageRequest.getPageSize());

            List<LogMessage> logs = query.getResultList();

            eventSearchResult.setLogMessages(logs);

            // The counts reuse the same predicate array, so they cover every matching row across
            // all pages, not only the page returned.
            eventSearchResult.setReportingInfo( getLogAggregateResults(predicatesArr) );

        } else {
            //검색 시 소스 정보가 없으면 예외 발생
            throw new TSMException("Should choose souceId or sourcePid");
        }

        return eventSearchResult;
    }

    /**
     * Groups the rows matching the given predicates by type, category and status and counts guids.
     * The column order is the same as in aggregateEventLogSearch, so both build LogAggregateResult
     * through the same constructor.
     */
    private List<LogAggregateResult> getLogAggregateResults(Predicate[] predicatesArr) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        javax.persistence.criteria.CriteriaQuery<LogAggregateResult> aggCriteriaQuery = cb.createQuery(LogAggregateResult.class);
        Root<LogMessage> logMessage =  aggCriteriaQuery.from(LogMessage.class);

        aggCriteriaQuery.where( cb.and(predicatesArr) );
        aggCriteriaQuery.groupBy(logMessage.get("logType"), logMessage.get("logCategory"), logMessage.get("status"));
        aggCriteriaQuery.multiselect(logMessage.get("logType"), logMessage.get("logCategory"), logMessage.get("status"), cb.count(logMessage.get("guid")));

        TypedQuery<LogAggregateResult> aggQuery =  entityManager.createQuery(aggCriteriaQuery);

        return aggQuery.getResultList();
    }

    /**
     * Turns one source's local start and end strings into occurrenceTime predicates: an inclusive
     * range from START to END, plus a NOT BETWEEN for each exclusion pair the DST conversion
     * produced. findTypeTimezoneDST always puts START and END, so the range predicate is always
     * present.
     */
    private List<Predicate> getUTCTime(
                            String guid,
                            String startTime,
                            String endTime,
                            CriteriaBuilder cb,
                            javax.persistence.criteria.CriteriaQuery<LogMessage> q,
                            Root<LogMessage> logMessage
                            ) {
        // 16.	이벤트 및 알람 내역 검색
        //Component Timezone, DST
        // 1. Start Time -> UTC +  반환 값 :  component Timezone +  Timezone 차이가 있는 값 반환


        List<Predicate> criteria = new ArrayList<>();

        Map<String, Long> result = findTypeTimezoneDST(guid, startTime, endTime);
        if ((result.size()) > 0) {
            criteria.add(cb.between(logMessage.get("occurrenceTime"), result.get("START"), result.get("END")) );

            // The start pair exists only when the start time fell in the DST-end hour;
            // convertStartToUnixTimestamp shows how it is formed.
            if (result.containsKey("EXCEPT_START_AT_START") && result.containsKey("EXCEPT_END_AT_START")) {

                long exceptStartUTCAtStart = result.get("EXCEPT_START_AT_START");
                long exceptEndUTCAtStart = result.get("EXCEPT_END_AT_START");
                criteria.add(cb.not(cb.between(logMessage.get("occurrenceTime"), exceptStartUTCAtStart, exceptEndUTCAtStart)));
            }

            // The end pair exists only when the end time fell in the DST-end hour;
            // convertEndToUnixTimestamp shows how it is formed.
            if (result.containsKey("EXCEPT_START_AT_END") && result.containsKey("EXCEPT_END_AT_END")) {

                long exceptStartUTCAtEnd = result.get("EXCEPT_START_AT_END");
                long exceptEndUTCAtEnd = result.get("EXCEPT_END_AT_END");


                criteria.add(cb.not(cb.between(logMessage.get("occurrenceTime"), exceptStartUTCAtEnd, exceptEndUTCAtEnd)));
            }
        }
        return criteria;
    }







    /**
     * Returns START and END in epoch milliseconds, plus TYPE and any exclusion and RESULT_TIME
     * entries copied from the convert methods. A start containing '-' is read as "yyyy-MM-dd
     * HH:mm:ss"; otherwise both strings are Unix seconds. For formatted strings the server's
     * default zone is the fallback. It is replaced by the component's zone when the component
     * exists, has a non-zero type and has a time zone.
     */
    private Map<String, Long> findTypeTimezoneDST(String guid, String startTime, String endTime) {
        long startLongTime;
        long endLongTime;
        ComponentV2 device;
        // bias is read from the component's time zone before the DST branch uses it; a null bias
        // there becomes 0.
        long bias = -1;
        Map<String, Long> result = new HashMap<>();
        device = componentRepository.findOne(guid);

        // Only startTime is tested for '-', so both strings must use the same format.
        if (startTime.contains("-")) {
            //시간 날짜 String 포맷일 경우
            startLongTime = this.getUTCTime(startTime, 0 - TimeZone.getDefault().getRawOffset());
            // When the server zone is in daylight time, its DST saving is taken off the start and the end.
            if (TimeZone.getDefault().inDaylightTime(this.getDateTime(startTime, 0 - TimeZone.getDefault().getRawOffset()))) {
                startLongTime -= TimeZone.getDefault().getDSTSavings();
            }
            // The end gets the same daylight check as the start, evaluated at its own moment, so a
            // range spanning the server's DST change is corrected differently at each end.
            if (TimeZone.getDefault().inDaylightTime(this.getDateTime(endTime, 0 - TimeZone.getDefault().getRawOffset()))) {
                endLongTime = this.getUTCTime(endTime, 0 - TimeZone.getDefault().getRawOffset()) - TimeZone.getDefault().getDSTSavings();
            } else {
                endLongTime = this.getUTCTime(endTime, 0 - TimeZone.getDefault().getRawOffset());
            }
            if (device != null) {
                if (device.getType() != 0) {
                    result.put("TYPE", device.getType());
                } else {
                    result.put("TYPE", 0l);
                }
                if (device.getType() != 0 && device.getTimeZone() != null) {
                    // gmt arrives in minutes, with null treated as 0, and the multiplication below
                    // turns it into milliseconds. getCalendar inverts the sign, so a gmt of -540
                    // reads the strings as GMT+09:00 and 540 as GMT-09:00.
                    long gmt = (device.getTimeZone().getGmt() == null) ? 0 : device.getTimeZone().getGmt();
                    long useDST = (!device.getTimeZone().getUseDst()) ? 0 : 1;
                    bias = (device.getTimeZone().getBias() == null) ? 0 : device.getTimeZone().getBias();
                    String startDST = (device.getTimeZone().getStartDst() == null) ? "" : device.getTimeZone().getStartDst();
                    String endDST = (device.getTimeZone().getEndDst() == null) ? "" : device.getTimeZone().getEndDst();
                    gmt = gmt * 60 * 1000;
                    // With DST on, findDSTPoint places each boundary and the convert methods shift
                    // or split it; their RESULT_TIME becomes the boundary and their exclusion keys
                    // are copied into the result. Both maps carry RESULT_TIME, so the end's value
                    // overwrites the start's in result, while START and END are set separately
                    // below.
                    if (useDST == 1) {
                        Map<String, Long> start = this.convertStartToUnixTimestamp(startTime, gmt, startDST, endDST, bias);

                        Map<String, Long> end = this.convertEndToUnixTimestamp(endTime, gmt, startDST, endDST, bias);
                        startLongTime = start.get("RESULT_TIME");
                        endLongTime = end.get("RESULT_TIME");

                        result.putAll(start);
                        result.putAll(end);
                    } else {
                        // Without DST only the fixed offset applies, and the server-default DST
                        // correction made above is replaced.
                        startLongTime = this.getUTCTime(startTime, gmt);
                        endLongTime = this.getUTCTime(endTime, gmt);
                    }
                }
            }
        } else {
            //시간 유닉스타임 포맷일 경우
            result.put("TYPE", device.getType());
            // Unix seconds become milliseconds: "60" gives 60,000. No zone or DST conversion is
            // done in this branch.
            startLongTime = Long.parseLong(startTime) * 1000;
            endLongTime = Long.parseLong(endTime) * 1000;
        }
        result.put("START", startLongTime);
        result.put("END", endLongTime);
        return result;
    }


    /**
     * Epoch milliseconds of a formatted time, read in the zone that getCalendar derives from the
     * offset.
     */
    private long getUTCTime(String time, long timeZone) {
        return getDateTime(time, timeZone).getTime();
	}

	/**
	 * Same instant as getUTCTime but as a Date, which is what TimeZone.inDaylightTime takes.
	 */
	private Date getDateTime(String time, long timeZone) {
        Calendar c = getCalendar(time, timeZone);
        return c.getTime();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" by fixed positions, so the string needs at least 19 characters;
     * the separators are never checked. The offset is in milliseconds and is kept to the minute:
     * -19,800,000 (5.5 h) becomes -330.
     */
    private Calendar getCalendar(String time, long timeZone) {
        int year = Integer.parseInt(time.subSequence(0, 4).toString());
        int month = Integer.parseInt(time.substring(5, 7)) - 1; //Calendar month start 0
        int day = Integer.parseInt(time.substring(8, 10));
        int hour = Integer.parseInt(time.substring(11, 13));
        int minute = Integer.parseInt(time.substring(14, 16));
        int second = Integer.parseInt(time.substring(17, 19));


        // The Calendar starts as the current moment in the default zone and locale. Only its
        // fields are overwritten, so its week rules stay those of the default locale.
        Calendar c = Calendar.getInstance();
        // set(y, M, d, h, m, s) leaves milliseconds untouched, so they are cleared here; otherwise
        // the current millisecond would carry into the result.
        c.set(Calendar.MILLISECOND, 0);

        c.set(year, month, day, hour, minute, second);

        String timeZoneGMT = null;
        // Integer division to whole minutes feeds the format below: -330 formats as GMT+05:30, and
        // 330 as GMT-05:30.
        long timeZoneGMTLong = timeZone / 60 / 1000;


        // The offset carries the inverted sign, so a negative argument gives a zone ahead of UTC.
        // For example, -32,400,000 ms becomes "GMT+09:00", which is UTC+9. This is why callers
        // that mean the server's default zone pass its raw offset negated.
        if (timeZoneGMTLong < 0) {
            timeZoneGMT = String.format("GMT+%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
        } else {
            timeZoneGMT = String.format("GMT-%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
        }
        // The zone is set after the fields, so when the instant is computed the wall-clock fields
        // are read in this zone rather than the default one.
        c.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));

        return c;
    }
    //문자열로 넘어온 시간정보를 유닉스 타임으로 변환함
    //1. 시간대 변환
    //2. DST의 시간대에 포함될 경우 이전 시간대 반환
    //3. DS-END 와 FF 의 STRART, END 시간이 동일 할경우 FF-START 부터 FF-END 정보 EXCEPT에 추가
    private Map<String, Long> convertStartToUnixTimestamp(String starttime, long timezone, String startDST, String endDST, long bias) {

        // Always holds RESULT_TIME; the two start-exclusion keys are added only for a start in the
        // DST-end hour.
        Map<String, Long> resultMap = new HashMap<>();
        int dstPoint;
        long unixTimestamp = getUTCTime(starttime, timezone);
        // findDSTPoint returns a long holding one of the four DST codes, narrowed to int for the
        // switch. The DST_OUT_OF_TIME path has no case, so it keeps the plain offset conversion
        // made above.
        dstPoint = (int)this.findDSTPoint(starttime, timezone, startDST, endDST);

        Calendar calendar = null;
        switch (dstPoint) {
            // In the hour DST starts, the time is cut back to the top of that hour in the same
            // zone: 02:35:10 becomes 02:00:00.
            case DST_START_POINT:
                int year = Integer.parseInt(starttime.substring(0, 4));
                int month = Integer.parseInt(starttime.substring(5, 7)) - 1; //Calendar month start 0
                int day = Integer.parseInt(starttime.substring(8, 10));
                int hour = Integer.parseInt(starttime.substring(11, 13));
                int minute = 0;
                int second = 0;

                calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(year, month, day, hour, minute, second);

                String timeZoneGMT = null;
                long timeZoneGMTLong = timezone / 60 / 1000;

                if (timeZoneGMTLong < 0) {
                    timeZoneGMT = String.format("GMT+%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                } else {
                    timeZoneGMT = String.format("GMT-%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                }
                calendar.setTimeZone(java.util.TimeZone.getTimeZone(timeZoneGMT));

                unixTimestamp = calendar.getTime().getTime();
                break;
            case DST_IN_TIME:
                // Inside DST the zone's bias in minutes is added: a bias of -60 moves the boundary
                // 3,600,000 ms earlier.
                unixTimestamp = unixTimestamp + bias * 60 * 1000;
                break;
            // In the hour DST ends, the boundary moves one hour earlier, and the stretch from the
            // top of the hour up to the given time is excluded. For 01:20:00 with the hour
            // starting at H, the range starts at H minus 40 minutes and [H, H plus 20 minutes] is
            // excluded.
            case DST_END_POINT:
                //creating end time
                year = Integer.parseInt(starttime.substring(0, 4));
                month = Integer.parseInt(starttime.substring(5, 7)) - 1; //Calendar month start 0
                day = Integer.parseInt(starttime.substring(8, 10));
                hour = Integer.parseInt(starttime.substring(11, 13));
                minute = Integer.parseInt(starttime.substring(14, 16));
                second = Integer.parseInt(starttime.substring(17, 19));

                calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(year, month, day, hour, minute, second);
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.set(Calendar.MILLISECOND, 0);
                calendarEnd.set(year, month, day, hour, 0, 0);

                timeZoneGMT = null;
                timeZoneGMTLong = timezone / 60 / 1000;

                if (timeZoneGMTLong < 0) {
                    timeZoneGMT = String.format("GMT+%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                } else {
                    timeZoneGMT = String.format("GMT-%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                }
                calendar.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));
                calendarEnd.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));

                // unixTimestampEnd holds the top of the hour in the component zone, while calendar
                // holds the full given time.
                long unixTimestampEnd = calendarEnd.getTime().getTime();

                unixTimestamp = calendar.getTime().getTime() - (60 * 60 * 1000);
                resultMap.put("EXCEPT_START_AT_START", unixTimestampEnd);
                resultMap.put("EXCEPT_END_AT_START", calendar.getTime().getTime());
                break;
        }

        resultMap.put("RESULT_TIME", unixTimestamp);

        return resultMap;
    }

    /**
     * Classifies a formatted time against a DST rule. Each rule string is read by position: a
     * two-digit month, a week digit, a weekday digit counted from 0, and a two-digit hour.
     * "032002" therefore means the second Sunday of March at hour 2. The time's month, week,
     * weekday and hour are compared field by field with the start rule and, when later, with the
     * end rule. With start "032002" and end "111002", a July time is after the start and before
     * the end, giving DST_IN_TIME.
     */
    private long findDSTPoint(String time, long timeZone, String startDST, String endDST) {
        int monthOfYearStartDST = Integer.parseInt(startDST.substring(0, 2)) - 1; //Calendar month start 0
        int weekOfMonthStartDST = Integer.parseInt(startDST.substring(2, 3));
        int dayOfWeekStartDST = Integer.parseInt(startDST.substring(3, 4)) + 1; //Calendar dayOfWeek start 1
        int hourOfDayStartDST = Integer.parseInt(startDST.substring(4, 6));


        int monthOfYearEndDST = Integer.parseInt(endDST.substring(0, 2)) - 1; //Calendar month start 0
        int weekOfMonthEndDST = Integer.parseInt(endDST.substring(2, 3));
        int dayOfWeekEndDST = Integer.parseInt(endDST.substring(3, 4)) + 1; //Calendar dayOfWeek start 1
        int hourOfDayEndDST = Integer.parseInt(endDST.substring(4, 6));


        // The time's fields are read in the given zone, so month, weekday and hour are the local
        // wall-clock values.
        Calendar calendar = getCalendar(time, timeZone);


        int monthOfYear = calendar.get(Calendar.MONTH);
        int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        Calendar firstOfMonth = getCalendar(time, timeZone);
        firstOfMonth.set(firstOfMonth.get(Calendar.YEAR), monthOfYear,
                1);

        // Turns weekOfMonth into the occurrence count of this weekday in the month. With weeks
        // starting Sunday and one day enough for a first week, a month beginning on Wednesday (4)
        // puts Monday the 13th in calendar week 3. Since 4 > 2, that becomes 2, the second Monday.
        int firstDay = firstOfMonth.get(Calendar.DAY_OF_WEEK);
        if (firstDay > dayOfWeek)
            weekOfMonth -= 1;  //이달(1일) 첫번째 요일보다 현재 요일이  빠른 경우 1주차를 빼준다.
        //DST DST_START OF MONTH
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendarStart.set(Calendar.MONTH, monthOfYearStartDST);
        calendarStart.set(Calendar.DAY_OF_MONTH, 1);
        //DST 의 weekOfMonthStartDST 가 달력의 weekOfMonth 보다 빠른경우 firstOfMonth의  이달(1일) 첫번째 요일보다 현재 요일이  빠른 경우 1주차가 빠지기 때문에  1을 더해준다.
        int startWeekOfMonth = weekOfMonthStartDST;
        // The same correction run the other way: when the month's first day falls after the rule's
        // weekday, that weekday first appears in calendar week 2, so the week is bumped. For a
        // March starting on Wednesday and a second-Sunday rule, week 3 is set, landing on the
        // 12th.
        if (calendarStart.get(Calendar.DAY_OF_WEEK) > dayOfWeekStartDST)
            startWeekOfMonth++;
        calendarStart.set(Calendar.WEEK_OF_MONTH, startWeekOfMonth);
        calendarStart.set(Calendar.DAY_OF_WEEK, dayOfWeekStartDST);

        //DST DSTEND SWITCH MONTH
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendarEnd.set(Calendar.MONTH, monthOfYearEndDST);
        calendarEnd.set(Calendar.DAY_OF_MONTH, 1);
        int endWeekOfMonth = weekOfMonthEndDST;
        if (calendarEnd.get(Calendar.DAY_OF_WEEK) > dayOfWeekEndDST)
            endWeekOfMonth++;
        calendarEnd.set(Calendar.WEEK_OF_MONTH, endWeekOfMonth);
        calendarEnd.set(Calendar.DAY_OF_WEEK, dayOfWeekEndDST);

        int result = DST_OUT_OF_TIME;

        // calendarStart and calendarEnd use the default zone and the current time of day, and are
        // compared only with each other. A rule whose start date lies after its end date in the
        // same year, as when the start month is later than the end month, always yields
        // DST_OUT_OF_TIME.
        if (calendarStart.getTime().getTime() > calendarEnd.getTime().getTime()) {
            return result; // DST 시작 종료 시점 오류
        }

        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        // The end rule is consulted only when the time is after the start point. A time in the
        // start hour is DST_START_POINT whatever the end rule says, and a time before the start is
        // outside DST.
        int resultStart = this.chechInDSTStartTime(monthOfYearStartDST, weekOfMonthStartDST, dayOfWeekStartDST, hourOfDayStartDST, monthOfYear, weekOfMonth, dayOfWeek, hourOfDay);
        switch (resultStart) {
            case DST_START_POINT:
                result = DST_START_POINT;
                break;
            case DST_IN_TIME:
                int resultEnd = this.checkInDSTEndTime(monthOfYearEndDST, weekOfMonthEndDST, dayOfWeekEndDST, hourOfDayEndDST, monthOfYear, weekOfMonth, dayOfWeek, hourOfDay);
                switch (resultEnd) {
                    case DST_IN_TIME:
                        result = DST_IN_TIME;
                        break;
                    case DST_END_POINT:
                        result = DST_END_POINT;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Compares (month, week, weekday, hour) of the time with the end rule, field by field. An
     * earlier value at the first differing field gives DST_IN_TIME, equality down to the hour
     * gives DST_END_POINT, and a later one leaves DST_OUT_OF_TIME. Minutes are not compared, so
     * the whole hour counts as the end point.
     */
    private int checkInDSTEndTime(int monthOfYearEndDST, int weekOfMonthEndDST, int dayOfWeekEndDST, int hourOfDayEndDST, int monthOfYear, int weekOfMonth, int dayOfWeek, int hourOfDay) {
        int result = DST_OUT_OF_TIME;

        //Month Range Start
        if (monthOfYear < monthOfYearEndDST) {
            //DST END
            //CASE.1 달력의 달 < DST END 달
            result = DST_IN_TIME;
        } else {
            if (monthOfYear == monthOfYearEndDST) {
                //CASE.2 달력의 달 == DST END
                //Week Range Start
                if (weekOfMonth < weekOfMonthEndDST) {
                    //CASE.1달력의 주 < DST END 주
                    result = DST_IN_TIME;
                } else if (weekOfMonth == weekOfMonthEndDST) {
                    //CASE.2달력의 주 == DST END 주
                    //Day Range Start
                    if (dayOfWeek < dayOfWeekEndDST) {
                        //CASE.1달력의 일 < DST END 일
                        result = DST_IN_TIME;
                    } else if (dayOfWeek == dayOfWeekEndDST) {
                        //CASE.2달력의 일 == DST END 일
                        //Day Range End
                        //Hour Range Start
                        if (hourOfDay < hourOfDayEndDST) {
                            //CASE.1달력의  Hour < DST END 시
                            result = DST_IN_TIME;
                        } else if (hourOfDay == hourOfDayEndDST) {
                            //CASE.2달력의  Hour == DST END 시
                            //Hour Range End
                            result = DST_END_POINT;
                        }
                    }
                    //Day Range End
                    //CASE 3.달력의 일 > DST END 일

                }
                //Week Range End
                //CASE 3.달력의 주 > DST END 주
            }
        }
        //Month Range End
        return result;

    }

    /**
     * Mirrors checkInDSTEndTime for the start rule. A later value at the first differing field
     * gives DST_IN_TIME, the same hour gives DST_START_POINT, and an earlier one gives
     * DST_OUT_OF_TIME.
     */
    private int chechInDSTStartTime(int monthOfYearStartDST, int weekOfMonthStartDST, int dayOfWeekStartDST, int hourOfDayStartDST, int monthOfYear, int weekOfMonth, int dayOfWeek, int hourOfDay) {
        int result = DST_OUT_OF_TIME;

        //Month Range Start
        if (monthOfYearStartDST < monthOfYear) {
            //DST START
            //CASE.1 달력의 달 > DST START 달
            result = DST_IN_TIME;
        } else {
            if (monthOfYearStartDST == monthOfYear) {
                //CASE.2 달력의 달 == DST START
                //Week Range Start
                if (weekOfMonthStartDST < weekOfMonth) {
                    //CASE.1달력의 주 > DST START 주
                    result = DST_IN_TIME;
                } else if (weekOfMonthStartDST == weekOfMonth) {
                    //CASE.2달력의 주 == DST START 주
                    //Day Range Start
                    if (dayOfWeekStartDST < dayOfWeek) {
                        //CASE.1달력의 일 > DST START 일
                        result = DST_IN_TIME;
                    } else if (dayOfWeekStartDST == dayOfWeek) {
                        //CASE.2달력의 일 == DST START 일
                        //Hour Range Start
                        if (hourOfDayStartDST < hourOfDay) {
                            //CASE.1달력의  Hour > DST START 시
                            result = DST_IN_TIME;
                        } else if (hourOfDayStartDST == hourOfDay) {
                            //CASE.2달력의  Hour == DST START 시
                            //Hour Range End
                            result = DST_START_POINT;
                        }
                    }
                    //Day Range End
                    //CASE 3.달력의 일 < DST START 일

                }
                //Week Range End
                //CASE 3.달력의 주 < DST START 주
            }
        }
        //Month Range End
        return result;

    }
    //문자열로 넘어온 시간정보를 유닉스 타임으로 변환함
    //1. 시간대 변환
    //2. DST의 시간대에 포함될 경우 이전 시간대 반환
    //3. DST START 와 DST END 의 STRART, END 시간이 동일 할경우 FF-START 부터 FF-END 정보 EXCEPT에 추가
    private Map<String, Long> convertEndToUnixTimestamp(String endttime, long timezone, String startDST, String endDST, long bias) {
        // Always holds RESULT_TIME; the two end-exclusion keys are added only for an end in the
        // DST-end hour.
        Map<String, Long> resultMap = new HashMap<>();

        Integer dstPoint;
        long unixTimestamp = getUTCTime(endttime, timezone);
        dstPoint = (int)this.findDSTPoint(endttime, timezone, startDST, endDST);
        Calendar calendar = null;

        switch (dstPoint) {
            // As for the start, an end in the DST-start hour is cut back to the top of that hour.
            case DST_START_POINT:
                int year = Integer.parseInt(endttime.substring(0, 4));
                int month = Integer.parseInt(endttime.substring(5, 7)) - 1; //Calendar month start 0
                int day = Integer.parseInt(endttime.substring(8, 10));
                int hour = Integer.parseInt(endttime.substring(11, 13));
                int minute = 0;
                int second = 0;

                calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(year, month, day, hour, minute, second);

                String timeZoneGMT = null;
                long timeZoneGMTLong = timezone / 60 / 1000;

                if (timeZoneGMTLong < 0) {
                    timeZoneGMT = String.format("GMT+%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                } else {
                    timeZoneGMT = String.format("GMT-%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                }
                calendar.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));

                unixTimestamp = calendar.getTime().getTime();
                break;
            // Same bias shift as for the start: a bias of 60 adds 3,600,000 ms.
            case DST_IN_TIME:
                unixTimestamp = unixTimestamp + (bias * 60 * 1000);
                break;
            // Unlike the start, the end keeps its own time and instead excludes a stretch that
            // ends at the top of the hour.
            case DST_END_POINT:
                //creating end time
                year = Integer.parseInt(endttime.subSequence(0, 4).toString());
                month = Integer.parseInt(endttime.substring(5, 7).toString()) - 1; //Calendar month start 0
                day = Integer.parseInt(endttime.substring(8, 10).toString());
                hour = Integer.parseInt(endttime.substring(11, 13).toString());
                minute = Integer.parseInt(endttime.substring(14, 16).toString());
                second = Integer.parseInt(endttime.substring(17, 19).toString());

                calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(year, month, day, hour, minute, second);
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.set(Calendar.MILLISECOND, 0);
                calendarEnd.set(year, month, day, hour, 0, 0);
                timeZoneGMT = null;
                timeZoneGMTLong = timezone / 60 / 1000;

                if (timeZoneGMTLong < 0) {
                    timeZoneGMT = String.format("GMT+%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                } else {
                    timeZoneGMT = String.format("GMT-%02d:%02d", Math.abs(timeZoneGMTLong) / 60, Math.abs(timeZoneGMTLong) % 60);
                }
                calendar.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));
                calendarEnd.setTimeZone(TimeZone.getTimeZone(timeZoneGMT));
                long unixTimestampEnd = calendarEnd.getTime().getTime();
                unixTimestamp = calendar.getTime().getTime();
                // exceptTimeValue is the minutes and seconds past the hour less one hour. At
                // 01:20:00 it is 1,200,000 - 3,600,000 = -2,400,000, giving the exclusion [H - 40
                // min, H] with H the top of the hour, while the end stays at H + 20 min.
                long exceptTimeValue = (minute * 60000) + (second * 1000) - (60 * 60 * 1000);
                long value = unixTimestampEnd + exceptTimeValue;
                resultMap.put("EXCEPT_START_AT_END", value);
                resultMap.put("EXCEPT_END_AT_END", unixTimestampEnd);

                break;
        }

        resultMap.put("RESULT_TIME", unixTimestamp);

        return resultMap;
    }


    /**
     * The window starts hour hours after today's local midnight and ends one hour later,
     * inclusive at both ends. Hour 3 covers 03:00 to 04:00.
     */
    public List<LogAggregateHourlyResult> aggregateHourlyEventLog(int hour) {
        // The base is today's local midnight in the server's default zone.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        // Calendar.add rolls over, so hour 24 gives tomorrow's midnight and a negative hour
        // reaches back into yesterday.
        cal.add(Calendar.HOUR_OF_DAY, hour);

        long fromTimestamp = cal.getTime().getTime();

        cal.add(Calendar.HOUR_OF_DAY, 1);
        long toTimestamp = cal.getTime().getTime();

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        javax.persistence.criteria.CriteriaQuery<LogAggregateHourlyResult> q = cb.createQuery(LogAggregateHourlyResult.class);
        Root<LogMessage> logMessage =  q.from(LogMessage.class);
        // between is inclusive, so a log stamped exactly at the next hour's start falls in both
        // this window and the following one.
        q.where(cb.between(logMessage.get("detectionTime"), fromTimestamp, toTimestamp));
        // Rows group by category and source group, with the group name also in the key.
        // LogAggregateHourlyResult needs a constructor taking these three values and the count, in
        // this order.
        q.groupBy(logMessage.get("logCategory"), logMessage.get("sourceGroup"), logMessage.get("sourceGroupName"));
        q.multiselect(logMessage.get("logCategory"), logMessage.get("sourceGroup"), logMessage.get("sourceGroupName"), cb.count(logMessage.get("guid")));

        TypedQuery<LogAggregateHourlyResult> query =  entityManager.createQuery(q);

        return query.getResultList();
    }



    /**
     * Counts the logs with one status, broken down by category and type. The status column is
     * constant but still selected, so each row fits LogSearchResultSet's constructor order.
     */
    public List<LogSearchResultSet> aggregateByStatusEventLog(int status) {

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        javax.persistence.criteria.CriteriaQuery<LogSearchResultSet> q = cb.createQuery(LogSearchResultSet.class);
        Root<LogMessage> logMessage =  q.from(LogMessage.class);
        q.where(cb.equal(logMessage.get("status"), status));
        q.groupBy(logMessage.get("status"), logMessage.get("logCategory"), logMessage.get("logType"));
        q.multiselect(logMessage.get("status"), logMessage.get("logCategory"), logMessage.get("logType"), cb.count(logMessage.get("guid")));

        TypedQuery<LogSearchResultSet> query =  entityManager.createQuery(q);

        return query.getResultList();
    }

    /**
     * Finds logs from the intervalMin minutes before currentTimeMill whose source and type match
     * an event of an enabled rule that sends e-mail. Returns null, not an empty list, when no such
     * rule event exists, so callers must check for null.
     */
    public List<LogMessage> findLogForInterval(long intervalMin, long currentTimeMill) {
        List<SsmRuleAction> ruleActions = ruleActionRepository.
                findByAction( SsmRuleAction.SMActionType.sendEmail );

        List<SsmRuleEvent> ruleEvents = new ArrayList<>();

        // Only actions whose rule exists, is enabled and has an event list contribute; their
        // events are pooled regardless of which rule they belong to.
        ruleActions.stream().
                filter(ruleAction ->
                        ruleAction.getRule() != null &&
                                ruleAction.getRule()        != null &&
                                ruleAction.getRule().isEnable() &&
                                ruleAction.getRule().getEventList() != null ).
                forEach(ruleAction ->
                        ruleEvents.addAll(ruleAction.getRule().getEventList() ) );

        // Events naming the same source are merged into one type set, so duplicates collapse:
        // events (A,1), (A,2), (A,1) give A mapped to {1, 2}.
        Map<String, Set<Integer>> unitAndTypeMap = new HashMap<>();

        // Key : Source ID, Value : Log Type Set
        for (SsmRuleEvent event : ruleEvents ) {
            Set<Integer> types = unitAndTypeMap.get(event.getSource());

            if(types == null)
                types = new HashSet<>();

            types.add(event.getType());

            unitAndTypeMap.put(event.getSource(), types);
        }

        if ( unitAndTypeMap.size() == 0 )
            return null;

        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        javax.persistence.criteria.CriteriaQuery<LogMessage> q = cb.createQuery(LogMessage.class);
        Root<LogMessage> logMessage =  q.from(LogMessage.class);

        List<Predicate> predicates = new ArrayList<>();
        // Each source becomes "sourceUid equals source AND logType in its types", and these are
        // ORed, so a type watched for one source does not match logs of another.
        for(String sourceId : unitAndTypeMap.keySet() ) {
            predicates.add( cb.and(
                    cb.equal(logMessage.get("sourceUid"), sourceId),
                    cb.in(logMessage.get("logType")).value(unitAndTypeMap.get(sourceId)) ) );
        }

        Predicate sourcePredicate = cb.or(predicates.toArray(new Predicate[predicates.size()]));

        // The window is half-open: with intervalMin 5 and currentTimeMill T it runs from T -
        // 300,000 inclusive up to T exclusive. Consecutive calls with T stepping by exactly the
        // interval therefore never report a log twice.
        Predicate timePrediacte = cb.and(
                cb.greaterThanOrEqualTo(logMessage.get("detectionTime"), ( currentTimeMill - ( intervalMin * 60L * 1000L) ) ),
                cb.lessThan(logMessage.get("detectionTime"), currentTimeMill) );

        q.where(cb.and(timePrediacte, sourcePredicate))
                .orderBy(cb.desc(logMessage.get("detectionTime")));

        TypedQuery<LogMessage> query =  entityManager.createQuery(q);
        return query.getResultList();
    }

    /**
     * Builds the filter list shared by the paged and aggregate searches. It adds type or category,
     * an inclusive range on the timeBase attribute with the epoch values used as given, status,
     * optional keywords and user ids, then a source restriction. That last step depends on
     * locations. A set containing "all_site" skips it. Any other non-empty set filters by
     * sourceGroup and ignores source ids. An empty or null set falls back to sourceUid or
     * sourcePid.
     */
    private Predicate[] createPredicates(
            String timeBase,
            long startTime,
            long endTime,
            Set<Integer> status,
            Set<String> keywords,
            Set<String> userNames,
            Set<String> sourceUids,
            Set<String> sourcePids,
            Set<Integer> logTypes,
            Set<Integer> categories,
            Set<String> locations,
            CriteriaBuilder cb,
            javax.persistence.criteria.CriteriaQuery<?> q, Root<LogMessage> logMessage) {

        List<Predicate> predicates = new ArrayList<>();
        predicates.add( cb.or(
                cb.in(logMessage.get("logType")).value(logTypes),
                cb.in(logMessage.get("logCategory")).value(categories) ) );

        predicates.add( cb.between(logMessage.get(timeBase), startTime, endTime)  );
        predicates.add( cb.in(logMessage.get("status")).value(status) );


        if(keywords != null && keywords.size() > 0)
            predicates.add( cb.in(logMessage.get("userKeyword")).value(keywords) );

        if(userNames != null && userNames.size() > 0)
            predicates.add( cb.in(logMessage.get("userId")).value(userNames) );

        if( locations == null || !locations.contains("all_site") ) {
            if(locations != null && locations.size() > 0) {
                predicates.add(cb.in(logMessage.get("sourceGroup")).value(locations));
            } else {
                // The uid and pid filters are ORed, so a log matching either one passes; this is
                // how the defaults added by searchEventLog widen the result.
                List<Predicate> sourcePredicate = new ArrayList<>();

                if(sourceUids != null && sourceUids.size() > 0)
                    sourcePredicate.add( cb.in(logMessage.get("sourceUid")).value(sourceUids) );

                if(sourcePids != null && sourcePids.size() > 0)
                    sourcePredicate.add( cb.in(logMessage.get("sourcePid")).value(sourcePids) );

                if(sourcePredicate.size() > 0) {
                    predicates.add(cb.or(sourcePredicate.toArray(new Predicate[sourcePredicate.size()])));
                } else {
                    // no source given: match nothing with a random group id
                    predicates.add(cb.equal(logMessage.get("sourceGroup"), UUID.randomUUID().toString()));
                }
            }
        }

        return predicates.toArray(new Predicate[predicates.size()]);
    }
}
