/*
 * Holds one domain's settings as a Jackson bean: identity and naming strings, a version string,
 * and a set of numeric limits and switches for events, logs and passwords. Each field maps to the
 * capitalized JSON key in its annotation. There is no JAXB mapping, so it binds only through
 * Jackson. Getters and setters only copy values and apply no ranges or defaults of their own.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "Domain")
public class Domain {
	@JsonProperty("UID")
	protected String uid;
	/**
	 * A primitive long like the other numeric settings: an absent key leaves 0, so a caller cannot
	 * tell a missing value from an explicit zero.
	 */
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
	@JsonProperty("Version")
	protected String version;
	/**
	 * This class does not fix the units of the duration, day and period fields; it stores whatever
	 * numbers the source sends.
	 */
	@JsonProperty("EventDiscardDuration")
	protected long eventDiscardDuration;
	@JsonProperty("LogExpireDay")
	protected long logExpireDay;
	@JsonProperty("KeepDeviceEvent")
	protected long keepDeviceEvent;
	@JsonProperty("AutoTransfer")
	protected long autoTransfer;
	/**
	 * No bounds are enforced here; a negative or zero count is stored unchanged.
	 */
	@JsonProperty("PasswordMissCount")
	protected long passwordMissCount;
	@JsonProperty("LockMaintainTime")
	protected long lockMaintainTime;
	@JsonProperty("PasswordChangePeriod")
	protected long passwordChangePeriod;
	@JsonProperty("EventFilter")
	protected long eventFilter;
	/**
	 * Kept as a string identifier, not a nested object.
	 */
	@JsonProperty("SystemManagerOID")
	protected String systemManagerOID;
	/**
	 * Private, unlike its protected siblings, so subclasses reach it only through its getter and
	 * setter; Jackson still binds it through the field annotation.
	 */
	@JsonProperty("GoogleLicenseKey")
	private String googleLicenseKey;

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

	public String getVersion() {
		return version;
	}

	public long getEventDiscardDuration() {
		return eventDiscardDuration;
	}

	public long getLogExpireDay() {
		return logExpireDay;
	}

	public long getKeepDeviceEvent() {
		return keepDeviceEvent;
	}

	public long getAutoTransfer() {
		return autoTransfer;
	}

	public long getPasswordMissCount() {
		return passwordMissCount;
	}

	public long getLockMaintainTime() {
		return lockMaintainTime;
	}

	public long getPasswordChangePeriod() {
		return passwordChangePeriod;
	}

	public long getEventFilter() {
		return eventFilter;
	}

	public String getSystemManagerOID() {
		return systemManagerOID;
	}

	public String getGoogleLicenseKey() {
		// Returns the key as held in memory; serializing this bean writes it back out under its
		// JSON key.
		return googleLicenseKey;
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

	public void setVersion(String version) {
		this.version = version;
	}

	public void setEventDiscardDuration(long eventDiscardDuration) {
		this.eventDiscardDuration = eventDiscardDuration;
	}

	public void setLogExpireDay(long logExpireDay) {
		this.logExpireDay = logExpireDay;
	}

	public void setKeepDeviceEvent(long keepDeviceEvent) {
		this.keepDeviceEvent = keepDeviceEvent;
	}

	public void setAutoTransfer(long autoTransfer) {
		this.autoTransfer = autoTransfer;
	}

	public void setPasswordMissCount(long passwordMissCount) {
		this.passwordMissCount = passwordMissCount;
	}

	public void setLockMaintainTime(long lockMaintainTime) {
		this.lockMaintainTime = lockMaintainTime;
	}

	public void setPasswordChangePeriod(long passwordChangePeriod) {
		this.passwordChangePeriod = passwordChangePeriod;
	}

	public void setEventFilter(long eventFilter) {
		this.eventFilter = eventFilter;
	}

	public void setSystemManagerOID(String systemManagerOID) {
		this.systemManagerOID = systemManagerOID;
	}

	public void setGoogleLicenseKey(String googleLicenseKey) {
		this.googleLicenseKey = googleLicenseKey;
	}
}
