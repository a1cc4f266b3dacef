/*
 * Holds a list of composite event definitions as one root object for JAXB field binding and for
 * Jackson, under the root name CompositEvents.
 */
package com.allemex.tsm.model.event;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "event" })
@JsonRootName("CompositEvents")
public class CompositEventList {

	// The setter stores the list as given and the getter returns it, so it stays null until set.
	private List<CompositEvent> event;

	public List<CompositEvent> getEvent() {
		return event;
	}

	public void setEvent(List<CompositEvent> event) {
		this.event = event;
	}

}
