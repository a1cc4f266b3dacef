/*
 * Persists a recording schedule under a UUID key from a custom generator, with naming, type and
 * revision fields and timestamps that JPA lifecycle callbacks fill in. Its mapping list holds the
 * links to ScheduleORM rows through RecordingScheduleMappingORM. Every persistence operation on
 * the schedule cascades to those links.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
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
@Table(name="ssm_recording_schedule")
@OnDelete(action = OnDeleteAction.CASCADE)
public class RecordingScheduleORM {
    /**
     * The SmUuidGenerator strategy assigns the GUID during persist, so a fresh instance has no
     * GUID until then.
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
	private long revision;
	/**
	 * createTime holds epoch milliseconds and createDate holds the same moment as a Date. Both are
	 * written in firstCreate from two separate clock reads.
	 */
	private long createTime;

	private Date createDate;
	private Date updateDate;
	
    /**
     * Runs once before insert. It sets createDate and createTime but leaves updateDate alone, so
     * updateDate keeps whatever was set (null by default) until the first update.
     */
    @PrePersist
    void firstCreate() {
        this.createDate = new Date();  
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Runs before each flushed update of a managed instance and refreshes only updateDate.
     */
    @PreUpdate
    void updateAt() {  
        this.updateDate = new Date();  
    }
	
	/**
	 * The mappings load on first access, which needs an open persistence context. The mapping side
	 * owns the key, so adding to this list without calling setRecordingSchedule on the mapping
	 * does not link it.
	 */
	@OneToMany(mappedBy = "recordingSchedule", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	protected List<RecordingScheduleMappingORM> recordingScheduleMappingList = new ArrayList<>();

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

	public long getRevision() {
		return revision;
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

	public void setRevision(long revision) {
		this.revision = revision;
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

	public void setRecordingScheduleMappingList(
			List<RecordingScheduleMappingORM> recordingScheduleMappingList) {
		this.recordingScheduleMappingList = recordingScheduleMappingList;
	}
}
