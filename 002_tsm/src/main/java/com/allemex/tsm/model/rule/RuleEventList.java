/*
 * Wraps the events of one workflow under the Event key; the list stays null until it is set or
 * deserialized, so readers must check it before iterating.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName("EventList")
public class RuleEventList {
    @JsonProperty("Event")
    protected List<RuleEvent> event;

    public List<RuleEvent> getEvent() {
        return event;
    }

    public void setEvent(List<RuleEvent> event) {
        this.event = event;
    }

}
