/*
 * Maps one announcement to the ssm_announcement table: a title, a date kept as text, the first
 * author's guid and name, a list of group strings in a side table, and a list of
 * AnnouncementObjectORM children. The two lifecycle callbacks stamp createDate and updateDate, so
 * callers don't set them. The foreign key for each child lives on that child's announcement field,
 * so a child must point back here before flush or its row has no parent link.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@SequenceGenerator(name = "announcement_sequence", sequenceName = "announcement_sequence", allocationSize = 1, initialValue = 1)
@Entity
@Table(name = "ssm_announcement")
public class AnnouncementORM {
    /**
     * Hibernate's uuid2 strategy assigns the key at persist time, so it is null on a new object
     * until it is saved.
     */
    @Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
    private String announcementId;
    
    /**
     * Kept as a String with no format enforced here, so any sorting on it in queries is by text,
     * not by date.
     */
    private String announcementDate;

    private String announcementTitle;

    private String initialAuthorGuid;   // 최초 입력자
    
    private String initialAuthorName;
    
    private Date createDate;

    private Date updateDate;
    
    /**
     * Each string becomes one row in ssm_announcement_group tied to this announcement's id. Being
     * a List, it keeps duplicates. Because it loads lazily, it must be read while the persistence
     * context is open.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "ssm_announcement_group")
    private List<String> announcementGroup = new ArrayList<>();
    
    /**
     * Cascade ALL saves and deletes the children together with this announcement.
     */
    @OneToMany(mappedBy = "announcement", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<AnnouncementObjectORM> objectList = new ArrayList<>();
    
    @PrePersist
    void firstCreate() {
    	
    	// One Date object fills both fields, so on insert they hold the same instant.
    	this.createDate = this.updateDate = new Date();
    }
    
    @PreUpdate
    void updateAt() {
    	this.updateDate = new Date();
    }

	public String getAnnouncementId() {
		return announcementId;
	}

	public String getAnnouncementDate() {
		return announcementDate;
	}

	public String getAnnouncementTitle() {
		return announcementTitle;
	}

	public String getInitialAuthorGuid() {
		return initialAuthorGuid;
	}
	

	public String getInitialAuthorName() {
		return initialAuthorName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public List<String> getAnnouncementGroup() {
		return announcementGroup;
	}

	public List<AnnouncementObjectORM> getObjectList() {
		return objectList;
	}

	public void setAnnouncementId(String announcementId) {
		this.announcementId = announcementId;
	}

	public void setAnnouncementDate(String announcementDate) {
		this.announcementDate = announcementDate;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
	}

	public void setInitialAuthorGuid(String initialAuthorGuid) {
		this.initialAuthorGuid = initialAuthorGuid;
	}

	public void setInitialAuthorName(String initialAuthorName) {
		this.initialAuthorName = initialAuthorName;
	}

	/**
	 * Before the first save this value is replaced by firstCreate.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setAnnouncementGroup(List<String> announcementGroup) {
		this.announcementGroup = announcementGroup;
	}

	public void setObjectList(List<AnnouncementObjectORM> objectList) {
		this.objectList = objectList;
	}
}
