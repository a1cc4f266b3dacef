/*
 * Exposes the version 2 event intake for external applications under two equivalent paths. The
 * posted Events body goes straight to the event processor, whose return value becomes the response
 * message, while the code and description are fixed success values.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.model.event.v2.Events;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.web.TSMResponse;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * A controller class to handle requests for APIs used by external applications.
 *
 */
@RestController
@Api(tags = "EventAction")
public class EventExternalController {
    private final EventProcessor eventProcessor;

    @Autowired
    public EventExternalController(final EventProcessor eventProcessor) {
        this.eventProcessor = eventProcessor;
    }


    @RequestMapping(path = {"/v2/event-action", "/v2/events"}, method = RequestMethod.POST)
    @ResponseBody
    public TSMResponse postEvent(@RequestBody Events eventV2) {
        TSMResponse response = new TSMResponse();
        // Code and description are set only after eventProcessing returns, so an exception from
        // the processor means no success response is built.
        response.setMessage(eventProcessor.eventProcessing(eventV2));
        response.setCode(TSMException.Code.EVENT_REGISTERED.getDescription());
        response.setDescription("All events are registered, successfully");
        return response;
    }
}
