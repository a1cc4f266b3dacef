/*
 * Pairs a list of composite events with a list of action executions, bound through JAXB fields in
 * the order events then actions and named EventAction for Jackson.
 */
package com.allemex.tsm.model.event;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.allemex.tsm.model.action.ActionExecution;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "events", "actions" })
@JsonRootName("EventAction")
public class EventAction {

	// Neither list is copied or checked; both stay null until their setters are called.
	private List<CompositEvent> events;
	private List<ActionExecution> actions;

	public List<CompositEvent> getEvents() {
		return events;
	}

	public void setEvents(List<CompositEvent> events) {
		this.events = events;
	}

	public List<ActionExecution> getActions() {
		return actions;
	}

	public void setActions(List<ActionExecution> actions) {
		this.actions = actions;
	}

}
