/*
 * Stores one author's entry under an announcement in ssm_announcement_object, holding the foreign
 * key back to AnnouncementORM along with a status number, a description and lastUpdate. Both
 * callbacks write lastUpdate as whole seconds since the epoch, so a value set through
 * setLastUpdate is replaced whenever the row is inserted or updated.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="ssm_announcement_object")
public class AnnouncementObjectORM {
	
    @Id
    @GeneratedValue
    private long id;

    /**
     * This side owns the link; its column holds the parent announcement's id.
     */
    @ManyToOne
    private AnnouncementORM announcement;
    
    private String authorGuid;

    private String authorName;

    /**
     * Transient, so never stored; after a load it is null until set again.
     */
    @Transient
    private String authorParentGuid;

    private long status;

    private long lastUpdate;

    private String description;

    @PreUpdate
    void updateAnnouncement() {
    	// Integer division drops the milliseconds: 5999 ms becomes 5.
    	this.lastUpdate = System.currentTimeMillis() / 1000L;
    }

	@PrePersist
	void firstCreate() {
		this.lastUpdate = System.currentTimeMillis() / 1000L;
	}

	public long getId() {
		return id;
	}

	public AnnouncementORM getAnnouncement() {
		return announcement;
	}

	public String getAuthorGuid() {
		return authorGuid;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorParentGuid() {
		return authorParentGuid;
	}

	public long getStatus() {
		return status;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public String getDescription() {
		return description;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setAnnouncement(AnnouncementORM announcement) {
		this.announcement = announcement;
	}

	public void setAuthorGuid(String authorGuid) {
		this.authorGuid = authorGuid;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAuthorParentGuid(String authorParentGuid) {
		this.authorParentGuid = authorParentGuid;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
