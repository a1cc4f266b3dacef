/*
 * Holds one recording schedule: identity and naming strings, a numeric Revision and a list of
 * RecordingScheduleMapping entries, each linking an event type to a schedule UID. It is bound only
 * through Jackson, by the capitalized key on each field, and RecordingScheduleList wraps several
 * of these.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName(value = "RecordingSchedule")
public class RecordingSchedule {
	@JsonProperty("UID")
	protected String uid;
	@JsonProperty("Type")
	protected long type;
	@JsonProperty("ParentUID")
	protected String parentUID;
	@JsonProperty("Name")
	protected String name;
	@JsonProperty("NameExt")
	protected String nameExt;
	@JsonProperty("Description")
	protected String description;
	/**
	 * A primitive long that this class only stores; absent input leaves it at 0.
	 */
	@JsonProperty("Revision")
	protected long revision;
	@JsonProperty("RecordingScheduleMapping")
	protected List<RecordingScheduleMapping> recordingScheduleMapping;

	public String getUid() {
		return uid;
	}

	public long getType() {
		return type;
	}

	public String getParentUID() {
		return parentUID;
	}

	public String getName() {
		return name;
	}

	public String getNameExt() {
		return nameExt;
	}

	public String getDescription() {
		return description;
	}

	public long getRevision() {
		return revision;
	}

	public List<RecordingScheduleMapping> getRecordingScheduleMapping() {
		// Hands out the stored list itself, not a copy.
		return recordingScheduleMapping;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setParentUID(String parentUID) {
		this.parentUID = parentUID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameExt(String nameExt) {
		this.nameExt = nameExt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public void setRecordingScheduleMapping(List<RecordingScheduleMapping> recordingScheduleMapping) {
		this.recordingScheduleMapping = recordingScheduleMapping;
	}

}
