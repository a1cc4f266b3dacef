/*
 * Serves the list of interesting events on a V1 and a v2 path, reading it from
 * InterestingEventService and wrapping it in an InterestingEvent response.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.model.eventfilter.InterestingEvent;
import com.allemex.tsm.model.eventfilter.InterestingEventInfo;
import com.allemex.tsm.service.event.InterestingEventService;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller to get the list of interesting events.
 *
 */
@RestController
@Api(tags = "EventAction")
public class InterestingEventController {
    private final InterestingEventService interestingEventService;

    @Autowired
    public InterestingEventController(InterestingEventService interestingEventService) {
        this.interestingEventService = interestingEventService;
    }

    @RequestMapping(path = {"/V1/event/interesting","/v2/event-config/interesting"}, method = RequestMethod.GET)
    @ResponseBody
    public InterestingEvent getInterestingEvent() {
        List<InterestingEventInfo> eventList = interestingEventService.getInterests();
        InterestingEvent result = new InterestingEvent();
        // Entries are copied one by one through addEvent in the order the service returned them;
        // an empty list yields an InterestingEvent with no events added.
        for (InterestingEventInfo event : eventList) {
            result.addEvent(event);
        }
        return result;
    }
}
