/*
 * Holds one announcement as a Jackson-bound bean. Each field is read from and written to the
 * capitalized JSON key named in its annotation, and the nested AnnouncementGroup and
 * AnnouncementObject entries are bound the same way by their own classes. Unlike the list wrappers
 * beside it, it has no root name and no JAXB mapping.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Announcement {
	@JsonProperty("AnnouncementID")
	protected String announcementID;
	@JsonProperty("AnnouncementDate")
	protected String announcementDate;
	@JsonProperty("AnnouncementTitle")
	protected String announcementTitle;
	@JsonProperty("InitialAuthorUID")
	protected String initialAuthorUID;
	@JsonProperty("InitialAuthorName")
	protected String initialAuthorName;
	/**
	 * Kept as a long, unlike the string AnnouncementDate; when the key is absent, Jackson leaves
	 * it at 0.
	 */
	@JsonProperty("InitialDate")
	protected long initialDate;
	@JsonProperty("AnnouncementGroup")
	protected AnnouncementGroup announcementGroup;
	@JsonProperty("AnnouncementObject")
	protected List<AnnouncementObject> announcementObject;

	public String getAnnouncementID() {
		return announcementID;
	}

	public String getAnnouncementDate() {
		return announcementDate;
	}

	public String getAnnouncementTitle() {
		return announcementTitle;
	}

	public String getInitialAuthorUID() {
		return initialAuthorUID;
	}

	public String getInitialAuthorName() {
		return initialAuthorName;
	}

	public long getInitialDate() {
		return initialDate;
	}

	public AnnouncementGroup getAnnouncementGroup() {
		return announcementGroup;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits made through it change this
	 * announcement.
	 */
	public List<AnnouncementObject> getAnnouncementObject() {
		return announcementObject;
	}

	public void setAnnouncementID(String announcementID) {
		this.announcementID = announcementID;
	}

	public void setAnnouncementDate(String announcementDate) {
		this.announcementDate = announcementDate;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
	}

	public void setInitialAuthorUID(String initialAuthorUID) {
		this.initialAuthorUID = initialAuthorUID;
	}

	public void setInitialAuthorName(String initialAuthorName) {
		this.initialAuthorName = initialAuthorName;
	}

	public void setInitialDate(long initialDate) {
		this.initialDate = initialDate;
	}

	public void setAnnouncementGroup(AnnouncementGroup announcementGroup) {
		this.announcementGroup = announcementGroup;
	}

	public void setAnnouncementObject(List<AnnouncementObject> announcementObject) {
		this.announcementObject = announcementObject;
	}

}
