/*
 * Lists the event type categories on a V1 and a v2 path. Categories come from
 * LogTypeService.findAllCatagory as LogType records and are converted with LogTypeController's
 * static mapper, so they share the same EventType field mapping as event types.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.model.eventtype.EventType;
import com.allemex.tsm.model.eventtype.EventTypeList;
import com.allemex.tsm.service.log.LogTypeService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "EventAction")
public class LogTypeSourceController {

    private final LogTypeService logTypeService;

    @Autowired
    public LogTypeSourceController(final LogTypeService logTypeService) {
        this.logTypeService = logTypeService;
    }

    @RequestMapping(path = {"/V1/event/source","/v2/event-config/source"}, method = RequestMethod.GET)
    public EventTypeList getCatagories() {
        List<LogType> result = logTypeService.findAllCatagory();
        List<EventType> catagories = mappingLogTypes(result);
        EventTypeList eventTypeList = new EventTypeList();
        eventTypeList.getEventType().addAll(catagories);
        return eventTypeList;
    }

    /**
     * Same as the private list mapper in LogTypeController, keeping the service's order; an empty
     * result gives an empty EventTypeList.
     */
    private List<EventType> mappingLogTypes(final Iterable<LogType> logTypes) {
        List<EventType> result = new ArrayList<>();

        for (LogType logType : logTypes) {
            EventType type = LogTypeController.mappingLogTypes(logType);
            result.add(type);
        }

        return result;
    }
}
