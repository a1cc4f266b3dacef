/*
 * Builds the parameter map for the default filter rule template from interesting-event entries.
 * Entries whose source is "PASS" give their type to an "in" condition string, which is returned
 * under the key "filterDefault" together with a fixed "insertPeriod" of "1s".
 */
package com.allemex.tsm.service.event.rule;

import com.allemex.tsm.model.eventfilter.InterestingEventInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class RuleFilterCondGenerator.
 */
public class RuleFilterCondGenerator {

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger("sm.event.rule.configuration");

    /** The Constant KEY_DEFAULT_FILTER. */
    private static final String KEY_DEFAULT_FILTER = "filterDefault";

    /** The Constant KEY_LOG_INSERT_PERIOD. */
    private static final String KEY_LOG_INSERT_PERIOD = "insertPeriod";
    
    /** The Constant VALUE_LOG_INSERT_PERIOD. */
    private static final String VALUE_LOG_INSERT_PERIOD = "1s";

    /**
     * Update default interesting event filter.
     *
     * @param interestings the interestings
     * @return the map
     */
    public Map<String, Object> updateDefaultInterestingEventFilter(Map<String, InterestingEventInfo> interestings) {

        // resolve type
        List<Long> allSource = new ArrayList<>();
        Map<String, List<Long>> specificSource = new HashMap<>();

        // resolve them in key order
        SortedSet<String> keys = new TreeSet<String>(interestings.keySet());
        // Keys are visited in sorted order, so the types appear in the condition in key order,
        // which keeps the generated string the same for the same input map; a type shared by two
        // keys is listed twice.
        for (String key : keys) {
            InterestingEventInfo info = interestings.get(key);
            // Keys mapped to null are skipped, so they add nothing to either the type list or the
            // per-source groups.
            if (info != null) {
                // resolve source
                if (info.getSource() != null && info.getSource().equals("PASS")) {
                    // A null source fails the "PASS" test and falls to the per-source grouping
                    // below, under a null key.
                    allSource.add(Long.valueOf(info.getType()));
                } else {
                    if (specificSource.get(info.getSource()) != null) {
                        specificSource.get(info.getSource()).add(Long.valueOf(info.getType()));
                    } else {
                        List<Long> typeList = new ArrayList<>();
                        typeList.add(Long.valueOf(info.getType()));
                        specificSource.put(info.getSource(), typeList);
                    }
                }
            }
        }

        // generate default filter condition
        String defaultFilterCond = genCommonFilterCondition(allSource);

        // set all parameter
        Map<String, Object> param = new HashMap<>();
        param.put(KEY_DEFAULT_FILTER, defaultFilterCond);
        param.put(KEY_LOG_INSERT_PERIOD, VALUE_LOG_INSERT_PERIOD);

        logger.info("[RULE] default filter condition = {}", param.get(KEY_DEFAULT_FILTER));
        logger.info("[RULE] insertPeriod = {}", param.get(KEY_LOG_INSERT_PERIOD));

        return param;
    }

    /**
     * Gen common filter condition.
     *
     * @param allSource the all source
     * @return the string
     */
    private String genCommonFilterCondition(List<Long> allSource) {
        StringBuilder rule = new StringBuilder("(type in (");
        if (allSource.size() > 0) {
            for (long source : allSource) {
                rule.append(source).append(",");
            }
        }
        // The trailing -1 closes the list after the last comma, so types 3 and 7 give "(type in
        // (3,7,-1))", and an empty list still gives the valid "(type in (-1))".
        rule.append("-1))");
        return rule.toString();
    }
}
