/*
 * Mutable Jackson bean for a batch of events: the sender, a sent value kept as an unparsed String,
 * and the list of Event entries, read and written under the JSON keys Sender, Sent and Event.
 */
package com.allemex.tsm.model.event.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName("Events")
public class Events {

    @JsonProperty("Sender")
    protected String sender;

    @JsonProperty("Sent")
    protected String sent;

    @JsonProperty("Event")
    protected List<Event> event;

    public Events() {
    }

    public String getSender() {
        return sender;
    }

    public String getSent() {
        return sent;
    }

    public List<Event> getEvent() {
        return event;
    }

    public void setSender( String sender ) {
        this.sender = sender;
    }

    public void setSent( String sent ) {
        this.sent = sent;
    }

    public void setEvent( List<Event> event ) {
        this.event = event;
    }
}
