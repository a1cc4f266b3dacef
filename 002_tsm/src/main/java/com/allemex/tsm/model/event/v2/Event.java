package com.allemex.tsm.model.event.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.model.event.EventMessage;

import java.util.List;

/**
 * One external event: a registered event code and its key/value parameters.
 */
public class Event {

    @JsonProperty("EventCode")
    protected String eventCode;

    @JsonProperty("Parameter")
    protected List<Parameter> parameter;

    public Event() {
    }

    /**
     * Key/value parameter, the same shape as EventMessage.Parameter.
     */
    public static class Parameter extends EventMessage.Parameter {
    }

    public String getEventCode() {
        return eventCode;
    }

    public List<Parameter> getParameter() {
        return parameter;
    }

    public void setEventCode( String eventCode ) {
        this.eventCode = eventCode;
    }

    public void setParameter( List<Parameter> parameter ) {
        this.parameter = parameter;
    }
}
