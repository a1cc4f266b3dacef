/*
 * Wraps the RecordingSchedule entries found under the RecordingSchedule key, mapped for both
 * Jackson and JAXB.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "recordingSchedule" })
@JsonRootName(value = "RecordingScheduleList")
public class RecordingScheduleList {
	@JsonProperty("RecordingSchedule")
	protected List<RecordingSchedule> recordingSchedule;

	public List<RecordingSchedule> getRecordingSchedule() {
		// With no setter, this list is created on the first call and then filled through the
		// returned reference; it never returns null.
		if (recordingSchedule == null) {
			recordingSchedule = new ArrayList<RecordingSchedule>();
		}
		return this.recordingSchedule;
	}
}
