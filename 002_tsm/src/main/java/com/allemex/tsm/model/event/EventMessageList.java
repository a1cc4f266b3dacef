/*
 * JSON holder for event messages. Since it has no root name, it serializes as a plain object, and
 * the list stays null until set.
 */
package com.allemex.tsm.model.event;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * List of event messages under the "EventMessage" key.
 */
public class EventMessageList {

	@JsonProperty("EventMessage")
	protected List<EventMessage> eventMessage;

	public List<EventMessage> getEventMessage() {
		return eventMessage;
	}

	public void setEventMessage(List<EventMessage> eventMessage) {
		this.eventMessage = eventMessage;
	}
}
