/*
 * Holds one holiday schedule: identity and naming strings, a numeric ScheduleType, a UseHoliday
 * flag and a list of ScheduleObject entries. Jackson binds each field by its capitalized key, and
 * JAXB reads the fields directly in propOrder order. Getters and setters copy values straight
 * through.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "uid", "type", "parentUID", "name", "nameExt", "description", "scheduleType",
		"useHoliday", "scheduleObject" })
@JsonRootName(value = "HolidaySchedule")
public class HolidaySchedule {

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
	@JsonProperty("ScheduleType")
	protected long scheduleType;
	// A primitive boolean, so an absent key reads as false; Jackson reaches it through the
	// is-prefixed getter or the annotated field.
	@JsonProperty("UseHoliday")
	protected boolean useHoliday;
	@JsonProperty("ScheduleObject")
	protected List<ScheduleObject> scheduleObject;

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

	public long getScheduleType() {
		return scheduleType;
	}

	public boolean isUseHoliday() {
		return useHoliday;
	}

	public List<ScheduleObject> getScheduleObject() {
		// Returns the stored reference itself, so changes made through it alter this schedule.
		return scheduleObject;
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

	public void setScheduleType(long scheduleType) {
		this.scheduleType = scheduleType;
	}

	public void setUseHoliday(boolean useHoliday) {
		this.useHoliday = useHoliday;
	}

	public void setScheduleObject(List<ScheduleObject> scheduleObject) {
		this.scheduleObject = scheduleObject;
	}
}
