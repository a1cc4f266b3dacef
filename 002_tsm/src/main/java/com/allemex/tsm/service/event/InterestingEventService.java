/*
 * Builds, on each call, a map of log types worth forwarding, keyed "type:source". Entries are
 * added in three passes: one fixed default, then every log type with filter 1 under source PASS,
 * then each enabled rule's events whose log type has filter 1 or 2, under the rule event's source.
 * A later pass replaces an earlier entry with the same key. getInfo and getInterests both rebuild
 * the map from the repositories, so results reflect the current database with no caching.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleEvent;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.eventfilter.InterestingEventInfo;
import com.allemex.tsm.repository.LogTypeRepository;
import com.allemex.tsm.repository.SsmRuleRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class InterestingEventService {

    private final LogTypeRepository logTypeRepository;
    private final SsmRuleRepository ruleRepository;

    @Autowired
    public InterestingEventService (
            LogTypeRepository logTypeRepository,
            SsmRuleRepository ruleRepository)
    {
        this.logTypeRepository = logTypeRepository;
        this.ruleRepository = ruleRepository;
    }

    public Map<String, InterestingEventInfo> getRecentEventFilterInfo() {

        Map<String, InterestingEventInfo> filterInfoByLogId = new HashMap<>();

        // defaultFilter
        List<InterestingEventInfo> defaultFilters = getDefaultFilter();
        for(InterestingEventInfo interest : defaultFilters) {
            filterInfoByLogId.put(interest.getKey(), interest);
        }

        // 무조건 알람으로 받기로 한 FILTER_USE 임의 해당 정보를 먼저 셋팅한다.
        List<LogType> usedLogTypes = logTypeRepository.findByFilter(1);
        for(LogType type : usedLogTypes) {
            InterestingEventInfo interest = addAlwaysPassFilter(type);
            filterInfoByLogId.put(interest.getKey(), interest);
        }

        // event action filter
        List<SsmRule> rules = ruleRepository.findByIsEnable(true);
        // With no enabled rules, the log type query for action filters is skipped.
        if(rules != null && rules.size() > 0) {
            Map<Integer, LogType> filter = getEventActionFilter();
            for (SsmRule rule : rules) {
                // Rule events whose type is not a filter 1 or 2 log type are skipped.
                for(SsmRuleEvent event : rule.getEventList()) {
                    int eventType = event.getType();
                    LogType type = filter.get(eventType);
                    if(type != null) {
                        InterestingEventInfo interest = addFilter(type, event);
                        filterInfoByLogId.put(interest.getKey(), interest);
                    }
                }
            }
        }

        return filterInfoByLogId;
    }

    private Map<Integer, LogType> getEventActionFilter() {
        // Log types with filter 2 or 1 can come from rule events; the resulting map is keyed by
        // log type ID.
        int[] filterForAction = {
                2,
                1
        };
        List<LogType> eventActionFilterLogTypes = logTypeRepository.findByFilterIn(filterForAction);

        Map<Integer, LogType> filter = new HashMap<>();
        for(LogType type : eventActionFilterLogTypes) {
            filter.put(type.getId(), type);
        }
        return filter;
    }

    public InterestingEventInfo getInfo(long type, long sourceID) {
        Map<String, InterestingEventInfo> interests = getRecentEventFilterInfo();

        // The source-independent key is tried first: type 5 with source 42 looks up "5:0", then
        // "5:42", and returns null if neither exists.
        InterestingEventInfo info = interests.get( String.valueOf(type) + ":" + String.valueOf(0) );
        if(info == null) { //해당정보를 찾을 수 없으면 sourceID를 사용하여 다시 조회
            String key = String.valueOf(type) + ":" + String.valueOf(sourceID);
            info = interests.get(key);
        }
        return info;
    }

    public List<InterestingEventInfo> getInterests() {
        List<InterestingEventInfo> result = new ArrayList<>();
        Map<String, InterestingEventInfo> interests = getRecentEventFilterInfo();
        // Values come in HashMap order, which is not defined.
        result.addAll(interests.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList()));
        return result;
    }

    private InterestingEventInfo addFilter(LogType type, SsmRuleEvent trigger) {
        InterestingEventInfo interest = new InterestingEventInfo();
        interest.setFilterType(type.getFilter());
        interest.setName(type.getName());
        interest.setSource(trigger.getSource());
        interest.setSourceType(type.getCategory());
        interest.setType(type.getId());
        interest.setKey(getKey(interest.getType(), interest.getSource()));

        return interest;
    }

    private InterestingEventInfo addAlwaysPassFilter(LogType type) {
        InterestingEventInfo interest = new InterestingEventInfo();
        interest.setFilterType(type.getFilter());
        interest.setName(type.getName());
        // PASS as the source gives a "type:PASS" key, separate from rule entries for the same
        // type.
        interest.setSource("PASS");
        interest.setSourceType(type.getCategory());
        interest.setType(type.getId());
        interest.setKey(getKey(interest.getType(), interest.getSource()));

        return interest;
    }

    private List<InterestingEventInfo> getDefaultFilter() {
        List<InterestingEventInfo> interestingEventInfos = new ArrayList<>();

        InterestingEventInfo interest = new InterestingEventInfo();
        interest.setType(EventConstant.EVENT_INNER.LT_INNER_GEN_EVNT.getInt());
        // The source field holds the system UID while the key below uses 0, so getInfo finds this
        // entry through its "type:0" lookup.
        interest.setSource(String.valueOf(EventConstant.SYSTEM_UID));
        interest.setFilterType(1L);
        interestingEventInfos.add(interest);

        // Setting the key after adding still updates the listed entry, since the list holds the
        // same object.
        interest.setKey(getKey(interest.getType(), String.valueOf(0)));

        return interestingEventInfos;
    }

    private String getKey(long type, String sourceID) {
        // For type 7 and source "PASS" this yields "7:PASS".
        return String.valueOf(type) + ":" + String.valueOf(sourceID);
    }


}
