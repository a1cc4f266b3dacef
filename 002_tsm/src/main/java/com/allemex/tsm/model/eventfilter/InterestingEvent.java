/*
 * Wraps the list of InterestingEventInfo entries read and written under the JSON key Event.
 * addEvent creates the list on first use and appends to whatever list is held, including one
 * passed to setEvent.
 */
package com.allemex.tsm.model.eventfilter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName("InterestingEvent")
public class InterestingEvent {

    @JsonProperty("Event")
    protected List<InterestingEventInfo> event;

    public InterestingEvent() {
    }

    public void addEvent(InterestingEventInfo eventInfo) {
        if (event == null) {
            event = new ArrayList<>();
        }
        event.add(eventInfo);
    }

    public List<InterestingEventInfo> getEvent() {
        return this.event;
    }

    public void setEvent(List<InterestingEventInfo> event) {
        this.event = event;
    }

}
