/*
 * Builds daily event-count trends for the event dashboard from aggregated log analysis records.
 * getEventTrend first resolves the site list. It then loads every matching record for the whole
 * range in one repository query and sums counts per day, either per event category or per site.
 * getEventTrendResult turns those per-series day maps into JSON series, with labels looked up from
 * log types or sites. getRealtimeEventStatics runs getEventTrend over the last ten seconds and
 * logs the result, but only when debug logging is on. A series reaches the output only if at least
 * one of its days has a non-zero count.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.LogAnalysisData;
import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.model.common.TimeSeriesEnum;
import com.allemex.tsm.model.event.web.EventDashboard3DGraphDataJSON2;
import com.allemex.tsm.model.event.web.EventTrendQuery;
import com.allemex.tsm.model.eventfilter.InterestingEventInfo;
import com.allemex.tsm.model.eventtype.EventType;
import com.allemex.tsm.repository.LogAnalysisRepository;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.repository.SiteRepository;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;
import com.allemex.tsm.service.log.LogSearchService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogAnalysis {

    /**
     * The debug check in getRealtimeEventStatics reads this logger's level, so enabling debug for
     * sm.log.analysis is what turns that method on.
     */
    private final static Logger logger = LoggerFactory.getLogger("sm.log.analysis");

    private final LogTypeRepository logTypeRepo;
    private final InterestingEventService interestingEventService;
    private final SiteRepository siteRepository;
    private final LogSearchService logSearchService;
    private final LogAnalysisRepository logAnalysisRepository;
    private final ConfigShareService configShareService;

    @Autowired
    public LogAnalysis(SiteRepository siteRepository,
                       LogTypeRepository logTypeRepo,
                       InterestingEventService interestingEventService,
                       LogSearchService logSearchService,
                       LogAnalysisRepository logAnalysisRepository,
                       ConfigShareService configShareService) {
        this.siteRepository = siteRepository;
        this.logTypeRepo = logTypeRepo;
        this.interestingEventService = interestingEventService;
        this.logSearchService = logSearchService;
        this.logAnalysisRepository = logAnalysisRepository;
        this.configShareService = configShareService;
    }

    /**
     * Returns one series per event category when grouping is event, and one series per site for
     * any other grouping. Each series holds one count per calendar day from fromTimeMilliSec up
     * to, but not including, toTimeMilliSec. A "0" in siteList removes the site filter for event
     * grouping. A "-1" replaces the list with all non-deleted sites of this system; the caller's
     * list is cleared and refilled, so it must be mutable.
     */
    public List<EventDashboard3DGraphDataJSON2> getEventTrend(List<String> siteList,
                                                              SortedSet<Integer> eventSourceTypeList,
                                                              long fromTimeMilliSec,
                                                              long toTimeMilliSec,
                                                              TimeSeriesEnum timeUnit,
                                                              EventTrendQuery.GROUPING grouping) {

        Map<String, Map<String, Integer>> result = new HashMap<>();
        Date fromDate = new Date(fromTimeMilliSec );
        Date toDate = new Date(toTimeMilliSec);
        // Day keys use yyyy-MM-dd, so sorting them as strings in getEventTrendResult also sorts
        // them by date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        boolean isRelatedLocation = false;

        if (siteList.contains("0") ) {
            isRelatedLocation = true;
        }

        // The list is emptied even when the repository returns no sites, which leaves an empty
        // site filter for the query.
        if(siteList.contains("-1")) {
            String smGuid = configShareService.getConfig("sm_guid");
            siteList.clear();
            List<SiteORM> siteORMList = siteRepository.findBySystemGuidAndDeletedFalse(smGuid);
            if(siteORMList != null && siteORMList.size() > 0) {
                for(SiteORM siteORM : siteORMList) {
                    siteList.add(siteORM.getGuid());
                }
            }
        }

        if (grouping.toString().equals(EventTrendQuery.GROUPING.event.toString())) {
            List<LogAnalysisData> searchData = new ArrayList<>();
            // isRelatedLocation only affects event grouping; the site grouping branch below always
            // filters by siteList.
            if(isRelatedLocation) {
                searchData = logAnalysisRepository.findBylogCategoryInAndDateGreaterThanEqualAndDateLessThan(
                        eventSourceTypeList,
                        fromDate,
                        toDate
                );
            } else {
                searchData = logAnalysisRepository.findBylogCategoryInAndSourceGroupInAndDateGreaterThanEqualAndDateLessThan(
                        eventSourceTypeList,
                        siteList,
                        fromDate,
                        toDate
                );
            }

            // Each requested category gets one entry per day, zero days included; for example, a
            // range of exactly three days starting at midnight yields three keys.
            for (Integer eventSourceType : eventSourceTypeList) {
                Map<String, Integer> data = new HashMap<>();
                boolean zeroFlag = false;
                // The calendar starts at fromDate's exact time of day and steps by whole days. A
                // range shorter than a day therefore still yields one bucket, keyed by fromDate's
                // date.
                Calendar c = Calendar.getInstance();
                c.setTime(fromDate);
                while (c.getTime().before(toDate)) {
                    Date day = new Date(c.getTimeInMillis());
                    // Records are matched on their stored year, month and day fields;
                    // Calendar.MONTH is zero-based, hence the +1. The full search result is
                    // rescanned for every day of every category.
                    List<LogAnalysisData> dailyData = searchData.stream()
                            .filter(logAnalysisData -> logAnalysisData.getYear() == c.get(Calendar.YEAR)
                                    && logAnalysisData.getMonth() == c.get(Calendar.MONTH) + 1
                                    && logAnalysisData.getDay() == c.get(Calendar.DAY_OF_MONTH)
                                    && logAnalysisData.getLogCategory() == eventSourceType)
                            .collect(Collectors.toList());
                    int totalCnt = 0;
                    for (LogAnalysisData d : dailyData) {
                        totalCnt += d.getCount();
                    }
                    // zeroFlag becomes true as soon as any day has a positive total, and a series
                    // that stays all-zero is left out of the result.
                    if (totalCnt > 0) {
                        zeroFlag = true;
                    }
                    data.put(df.format(day), totalCnt);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
                if (zeroFlag) {
                    result.put(Integer.toString(eventSourceType), data);
                }
            }
        } else {
            // Site grouping always applies the site filter, so it only returns records whose
            // source group is in siteList.
            List<LogAnalysisData> searchData = logAnalysisRepository
                    .findBylogCategoryInAndSourceGroupInAndDateGreaterThanEqualAndDateLessThan(
                            eventSourceTypeList,
                            siteList,
                            fromDate,
                            toDate
                    );

            for (String siteGuid : siteList) {
                // A guid with no site row is skipped with an info log, so no series is produced
                // for it even if records exist.
                if (!siteRepository.exists(siteGuid)) {
                    logger.info("[EventTrend] Not exist Site guid : {}", siteGuid);
                    continue;
                }

                Map<String, Integer> data = new HashMap<>();
                boolean zeroFlag = false;
                Calendar c = Calendar.getInstance();
                c.setTime(fromDate);
                while (c.getTime().before(toDate)) {
                    Date day = new Date(c.getTimeInMillis());
                    List<LogAnalysisData> dailyData = searchData.stream()
                            .filter(logAnalysisData -> logAnalysisData.getYear() == c.get(Calendar.YEAR)
                                    && logAnalysisData.getMonth() == c.get(Calendar.MONTH) + 1
                                    && logAnalysisData.getDay() == c.get(Calendar.DAY_OF_MONTH)
                                    && logAnalysisData.getSourceGroup().equals(siteGuid))
                            .collect(Collectors.toList());
                    int totalCnt = 0;
                    for (LogAnalysisData d : dailyData) {
                        totalCnt += d.getCount();
                    }
                    if (totalCnt > 0) {
                        zeroFlag = true;
                    }
                    // The same zero-filled day keys are built for each site as for each category
                    // above.
                    data.put(df.format(day), totalCnt);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
                if (zeroFlag) {
                    result.put(siteGuid, data);
                }
            }
        }
        // Transfore to result of presentation layer
        return getEventTrendResult(result, grouping.toString());
    }

    /**
     * Build JSON for event-trend
     */
    private List<EventDashboard3DGraphDataJSON2> getEventTrendResult(Map<String, Map<String, Integer>> analData, String grouping) {
        // Series order follows the HashMap's iteration order and is unspecified; only the points
        // within one series are sorted.
        List<EventDashboard3DGraphDataJSON2> result = new ArrayList<>();

        if(analData != null && !analData.isEmpty()) {
            Set<Map.Entry<String, Map<String, Integer>>> entrySet = analData.entrySet();
            for(Map.Entry<String, Map<String, Integer>> entry : entrySet) {

                EventDashboard3DGraphDataJSON2 pixel = new EventDashboard3DGraphDataJSON2();
                String key;
                // grouping is the enum's string form. Keys under "event" are category ids and are
                // parsed back to int; any other key is treated as a site guid. An unknown id or
                // guid gets the label "Unknown".
                if(grouping.equals("event")){
                    key = getEventSourceType(Integer.parseInt(entry.getKey()));
                } else {
                    key = getLocationName(String.valueOf(entry.getKey()));
                }
                pixel.setKey(key);

                // Copying into a TreeMap orders the points by their yyyy-MM-dd keys, which is date
                // order.
                TreeMap<String, Integer> dataMap = new TreeMap<String, Integer>(entry.getValue());
                Set<Map.Entry<String, Integer>> entrySetIn = dataMap.entrySet();
                for(Map.Entry<String, Integer> entryIn : entrySetIn) {
                    EventDashboard3DGraphDataJSON2.Value value = new EventDashboard3DGraphDataJSON2.Value();
                    value.setX(entryIn.getKey());
                    value.setY(entryIn.getValue());
                    pixel.getValues().add(value);
                }
                result.add(pixel);
            }
        }
        return result;
    }

    /**
     * Logs event counts across all non-deleted sites of this system, for every custom-level log
     * type plus every interesting event type. All queries sit inside the isDebugEnabled check, so
     * nothing runs unless debug is enabled.
     */
    public void getRealtimeEventStatics() {
        logger.debug("[RULE-ENGINE] working... get statics");

        if(logger.isDebugEnabled()) {
            List<String> siteList = new ArrayList<>();
            // The TreeSet removes duplicates when a type is both custom-level and an interesting
            // event.
            SortedSet<Integer> eventTypeList = new TreeSet<>();

            String smGuid = configShareService.getConfig("sm_guid");
            List<SiteORM> listOfSiteOrm = siteRepository.findBySystemGuidAndDeletedFalse(smGuid);
            for(SiteORM siteOrm : listOfSiteOrm) {
                siteList.add(siteOrm.getGuid());
            }

            List<LogType> eventTypes = logTypeRepo.findByLevel(EventType.EVENT_GROUP.CUSTOM.ordinal());
            for (LogType type : eventTypes) {
                eventTypeList.add(type.getId());
            }

            Map<String, InterestingEventInfo> interests = interestingEventService.getRecentEventFilterInfo();
            for (Map.Entry<String, InterestingEventInfo> interest : interests.entrySet()) {
                eventTypeList.add((int) interest.getValue().getType());
            }

            // Both bounds are cut to whole seconds before being turned back into milliseconds,
            // giving a ten-second window. Because getEventTrend buckets by day, each series gets
            // one point, keyed by the date at the window start.
            long toTimeSecond = System.currentTimeMillis() / 1000;
            long fromTimeSecond = toTimeSecond - 10;
            List<EventDashboard3DGraphDataJSON2> result = getEventTrend(siteList, eventTypeList, fromTimeSecond * 1000, toTimeSecond * 1000, TimeSeriesEnum.SECOND_1, EventTrendQuery.GROUPING.event);
            logger.info("[RULE] event statics : {}", JacksonJSONMarshaller.unmarshalling(result));
        }
    }

    /**
     * Falls back to "Unknown" when no site exists for the guid.
     */
    private String getLocationName(String key) {
        String name = "Unknown";

        SiteORM unit = siteRepository.findOne(key);

        if (unit != null) {
            name = unit.getName();
        }
        return name;
    }

    /**
     * Falls back to "Unknown" when the id has no LogType row; otherwise the type's explanation is
     * used as the label.
     */
    private String getEventSourceType(int key) {
        String name = "Unknown";

        LogType type = logTypeRepo.findOne(key);

        if (type != null) {
            name = type.getExplanation();
        }
        return name;
    }
}
