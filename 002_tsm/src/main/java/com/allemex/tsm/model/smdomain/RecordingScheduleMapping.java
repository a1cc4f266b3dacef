/*
 * Links a numeric EventType to the UID string of a schedule; a RecordingSchedule holds a list of
 * these.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "eventType", "scheduleUID" })
@JsonRootName(value = "RecordingScheduleMapping")
public class RecordingScheduleMapping {

	@JsonProperty("EventType")
	protected long eventType;
	@JsonProperty("ScheduleUID")
	protected String scheduleUID;

	public long getEventType() {
		return eventType;
	}

	public void setEventType(long value) {
		this.eventType = value;
	}

	public String getScheduleUID() {
		return scheduleUID;
	}

	public void setScheduleUID(String value) {
		this.scheduleUID = value;
	}
}
