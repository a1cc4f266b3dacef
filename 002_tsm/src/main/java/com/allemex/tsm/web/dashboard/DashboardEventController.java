/*
 * Serves two dashboard endpoints. A GET returns counts of currently opened events for the given
 * grouping, delegated to LogSearch. A POST validates an EventTrendQuery, normalises its type list
 * and time bounds, and asks LogAnalysis for trend data per time unit and grouping.
 */
package com.allemex.tsm.web.dashboard;

import com.allemex.tsm.model.event.web.EventDashboard3DGraphDataJSON2;
import com.allemex.tsm.model.event.web.EventDashboardGraphDataJSON;
import com.allemex.tsm.model.event.web.EventTrendQuery;
import com.allemex.tsm.service.event.LogAnalysis;
import com.allemex.tsm.service.event.LogSearch;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Dashboard")
public class DashboardEventController {

    private final LogSearch logSearch;

    private final LogAnalysis logAnalysis;

    @Autowired
    public DashboardEventController(LogAnalysis logAnalysis, LogSearch logSearch) {
        this.logAnalysis = logAnalysis;
        this.logSearch = logSearch;
    }

    /**
     * Summary of current alarm trends
     *
     * @return every level event count in array
     */
    @RequestMapping(path = "/v2/dashboard/event/opened", method = RequestMethod.GET)
    public List<EventDashboardGraphDataJSON> getCountOfOpenedEvent(@RequestParam("grouping") String grouping) {
        return logSearch.getCountOfOpenedEvent(grouping);
    }

    /**
     * 事件分析模型api
     *
     * @return hour count for selected event type
     */
    @RequestMapping(path = "/v2/dashboard/event/trend", method = RequestMethod.POST)
    public List<EventDashboard3DGraphDataJSON2> getEventTrend(@RequestBody EventTrendQuery query) {
        // Validation runs on the query before any of its fields are read.
        query.validation();
        // A TreeSet sorts the event types in ascending order and removes duplicates, so a list [3,
        // 1, 3] reaches LogAnalysis as {1, 3}.
        SortedSet<Integer> types = new TreeSet<>();
        types.addAll(query.getType());
        // seconds to milliseconds
        return logAnalysis.getEventTrend(query.getSite(), types, query.getFrom() * 1000L, query.getTo() * 1000L, query.getTimeUnit(), query.getGrouping());
    }
}
