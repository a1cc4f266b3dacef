/*
 * Provides three ways to search logged events: by event id through LogSearchService, by query
 * through LogService, and by query reshaped for a dashboard through LogSearch. Each route answers
 * on a V1 and a v2 path.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.EventMessageList;
import com.allemex.tsm.model.event.search.query.EventSearchQuery;
import com.allemex.tsm.model.event.search.result.EventSearchResult;
import com.allemex.tsm.model.event.web.EventDashboardJSON;
import com.allemex.tsm.model.event.web.EventSearchResultDashboardJSON;
import com.allemex.tsm.service.event.LogSearch;
import com.allemex.tsm.service.log.LogSearchService;
import com.allemex.tsm.service.log.LogService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller class to get search result related to the given conditions.
 *
 */

@RestController
@Api(tags = "EventAction")
public class LogSearchController {


    private final LogService logService;

    private final LogSearchService logSearchService;

    private final LogSearch logSearch;

    @Autowired
    public LogSearchController(final LogService logService,
                               final LogSearchService logSearchService,
                               final LogSearch logSearch) {
        this.logService = logService;
        this.logSearchService = logSearchService;
        this.logSearch = logSearch;
    }



    /**
     * Get EventMessage history by id
     */
    @RequestMapping(path = {"/V1/Workflow/Event/Search/{EventID}","/v2/event-search/{EventID}"}, method = RequestMethod.GET)
    public EventSearchResult findUserLogHistory(@PathVariable("EventID") String eventId){


        // The history is wrapped in an EventMessageList only when it has entries, so an id with no
        // history returns an EventSearchResult whose event list was never set.
        List<EventMessage> eventHistory = logSearchService.searchUserLogHistory(eventId);
        EventSearchResult result = new EventSearchResult();
        if (eventHistory.size() > 0) {
            EventMessageList list = new EventMessageList();
            list.setEventMessage(eventHistory);
            result.setEventMessageList(list);
        }
        return  result;
    }


    /**
     * Search EventMessage objects with the given search query
     */

    @RequestMapping(path = {"/V1/Workflow/Event/Search", "/v2/event-search"}, method = RequestMethod.POST)
    @ResponseBody
    public EventSearchResult findWithQuery(@RequestBody EventSearchQuery query) {

        // The query is passed through unchanged, and the result comes as is from
        // LogService.searchEventInfos.
        return logService.searchEventInfos(query);
    }


    @RequestMapping (path = {"/V1/Workflow/Event/Search/location", "/v2/event-search/location"}, method = RequestMethod.POST)
    public EventSearchResultDashboardJSON postEventSearchWeb(HttpServletRequest request, @RequestBody EventSearchQuery searchQuery){
        EventSearchResult eventSearchResult = null;
        List<EventDashboardJSON> recentEvents = null;

        // Runs the same search as findWithQuery, then converts the found messages into
        // EventDashboardJSON entries.
        eventSearchResult = logService.searchEventInfos(searchQuery);

        // When the search gives no result or no message list, the event part becomes an empty list
        // instead of null.
        if(eventSearchResult != null && eventSearchResult.getEventMessageList() != null)
            recentEvents = logSearch.getEventWebFormat(eventSearchResult.getEventMessageList().getEventMessage());
        else
            recentEvents = new ArrayList<>();

        EventSearchResultDashboardJSON result = new EventSearchResultDashboardJSON();
        result.setEvent(recentEvents);
        // The search meta information is copied as the report, so the response carries both the
        // converted events and the metadata of the underlying search.
        result.setReport(eventSearchResult.getSearchMetaInfo());

        return  result;
    }



}
