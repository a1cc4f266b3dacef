/*
 * Holds event types under the JSON key EventType, with JAXB set to read fields directly.
 * getEventType creates the list on first call, so it never returns null; with no setter, callers
 * add to the returned list.
 */
package com.allemex.tsm.model.eventtype;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "eventType"
})
@JsonRootName("EventTypeList")
public class EventTypeList {

    @JsonProperty("EventType")
    protected List<EventType> eventType;

    public List<EventType> getEventType() {
        if (eventType == null) {
            eventType = new ArrayList<>();
        }
        return this.eventType;
    }
}
