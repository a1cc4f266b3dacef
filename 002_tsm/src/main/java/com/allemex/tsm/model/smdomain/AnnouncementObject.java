/*
 * Holds one entry of an announcement's AnnouncementObject list: author identifier strings, a
 * numeric status and last-update value, and a description. Jackson maps each field to its
 * capitalized key, and JAXB reads the fields directly in propOrder sequence.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "authorUID", "authorParentUID", "authorID", "status", "lastUpdate", "description" })
@JsonRootName(value = "AnnouncementObject")
public class AnnouncementObject {

	@JsonProperty("AuthorUID")
	protected String authorUID;
	@JsonProperty("AuthorParentUID")
	protected String authorParentUID;
	@JsonProperty("AuthorID")
	protected String authorID;
	// Status and LastUpdate are primitive longs, so an absent key leaves them at 0 rather than
	// null.
	@JsonProperty("Status")
	protected long status;
	@JsonProperty("LastUpdate")
	protected long lastUpdate;
	@JsonProperty("Description")
	protected String description;

	public String getAuthorUID() {
		return authorUID;
	}

	public void setAuthorUID(String value) {
		this.authorUID = value;
	}

	public String getAuthorParentUID() {
		return authorParentUID;
	}

	public void setAuthorParentUID(String value) {
		this.authorParentUID = value;
	}

	public String getAuthorID() {
		return authorID;
	}

	public void setAuthorID(String value) {
		this.authorID = value;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long value) {
		this.status = value;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long value) {
		this.lastUpdate = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

}
