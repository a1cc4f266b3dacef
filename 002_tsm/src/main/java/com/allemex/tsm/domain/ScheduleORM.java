/*
 * Persists a schedule under a UUID key, with naming fields, a schedule type, a holiday flag and
 * timestamps managed by lifecycle callbacks. It is the parent of ScheduleObjectORM rows and of the
 * RecordingScheduleMappingORM links back to recording schedules. Persisting, merging or removing a
 * schedule cascades to both lists.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
@Table(name="ssm_schedule")
@OnDelete(action = OnDeleteAction.CASCADE)
public class ScheduleORM {
    /**
     * The SmUuidGenerator strategy fills in the GUID during persist.
     */
    @Id
    @GenericGenerator(name="SmUuidGenerator", strategy="com.allemex.tsm.configuration.SmUuidGenerator")
	@GeneratedValue(generator="SmUuidGenerator")
	private String guid;
	
	private long type;
	private String parentGuid;
	private String name;
	private String nameExt;
	private String description;
	/**
	 * scheduleType is kept apart from the generic type field, and the two are set independently.
	 */
	private long scheduleType;
	private boolean useHoliday;
	private long createTime;

	private Date createDate;
	private Date updateDate;
	
    /**
     * Unlike RecordingScheduleORM, creation points updateDate at the same Date object as
     * createDate. A new schedule therefore reports equal create and update dates until its first
     * update, when updateAt replaces updateDate with a fresh Date. createTime comes from a
     * separate clock read.
     */
    @PrePersist
    void firstCreate() {
        this.createDate = this.updateDate = new Date();  
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Called before each update flush. It replaces updateDate with a new Date and leaves
     * createDate unchanged.
     */
    @PreUpdate
    void updateAt() {  
        this.updateDate = new Date();  
    }
	
	/**
	 * Both lists are mappedBy the schedule field of the child, so a row is linked only when the
	 * child's schedule is set. The JPA default lazy fetch for one-to-many applies to both lists.
	 */
	@OneToMany(mappedBy = "schedule", cascade = CascadeType.ALL)
	protected List<ScheduleObjectORM> scheduleObject = new ArrayList<>();
	
	@OneToMany(mappedBy = "schedule", cascade = CascadeType.ALL)
	private List<RecordingScheduleMappingORM> recordingScheduleMappingList = new ArrayList<>();

	public String getGuid() {
		return guid;
	}

	public long getType() {
		return type;
	}

	public String getParentGuid() {
		return parentGuid;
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

	public long getCreateTime() {
		return createTime;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public List<ScheduleObjectORM> getScheduleObject() {
		return scheduleObject;
	}

	public List<RecordingScheduleMappingORM> getRecordingScheduleMappingList() {
		return recordingScheduleMappingList;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public void setType(long type) {
		this.type = type;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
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

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setScheduleObject(List<ScheduleObjectORM> scheduleObject) {
		this.scheduleObject = scheduleObject;
	}

	public void setRecordingScheduleMappingList(
			List<RecordingScheduleMappingORM> recordingScheduleMappingList) {
		this.recordingScheduleMappingList = recordingScheduleMappingList;
	}
}
