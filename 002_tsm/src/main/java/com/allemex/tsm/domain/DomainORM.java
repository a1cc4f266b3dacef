/*
 * Maps one row of ssm_domain: identity and naming fields, a parentGuid text reference, a block of
 * numeric settings, NTP options and audit dates. The guid comes from the generator class named in
 * the annotation, which Hibernate runs at persist time. firstCreate stamps both dates and forces
 * deleted to false on insert, and updateAt refreshes updateDate on each flushed change. As a
 * result, dates and the deleted flag set before the first save are overwritten.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "ssm_domain")
public class DomainORM  {
	
	/**
	 * Hibernate loads the generator by its fully qualified class name, so moving or renaming that
	 * class breaks every insert of this entity.
	 */
	@GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
	@GeneratedValue(generator = "SmUuidGenerator")
	@Id
	private String guid;
	
	private long type;

	/**
	 * A plain column, not a mapped association: loading the parent takes a separate lookup, and
	 * this mapping enforces no link to another row.
	 */
	private String parentGuid;

	private String name;

	private String nameExt;

	private String description;

	private String version;
	/**
	 * These settings are primitive longs, so an unset value is saved as 0. A NULL in any of these
	 * columns fails when Hibernate loads it into the field.
	 */
	private long eventDiscardDuration;
	private long logExpireDay;
	private long keepDeviceEvent;
	private long autoTransfer;
	private long passwordMissCount;
	private long lockMaintainTime;
	private long passwordChangePeriod;
	private long eventFilter;
	
    private String googleLicenseKey;

	private Date createDate;

	private Date updateDate;

	private String systemGuid;

	/**
	 * Jackson treats the field and the isDeleted/setDeleted pair as one property, so the flag is
	 * left out of JSON in both directions.
	 */
	@JsonIgnore
	private boolean deleted;
	
	private String ntpHostName;
	
	/**
	 * An int, unlike the long settings above; the booleans below default to false when never set.
	 */
	private int ntpSyncInterval;
	
	private boolean ntpServerEnabled;
	
	private boolean ntpEnabled;

	@PrePersist
	void firstCreate() {
		this.createDate = this.updateDate = new Date();

		// Reset here, so even setDeleted(true) before the first save stores false.
		this.deleted = false;
	}

	@PreUpdate
	void updateAt() {
		this.updateDate = new Date();
	}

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

	public String getGoogleLicenseKey() {
		return googleLicenseKey;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public String getSystemGuid() {
		return systemGuid;
	}

	public boolean isDeleted() {
		return deleted;
	}
	
	public String getNtpHostName() {
		return ntpHostName;
	}

	public int getNtpSyncInterval() {
		return ntpSyncInterval;
	}

	public boolean isNtpServerEnabled() {
		return ntpServerEnabled;
	}

	public boolean isNtpEnabled() {
		return ntpEnabled;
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

	public void setGoogleLicenseKey(String googleLicenseKey) {
		this.googleLicenseKey = googleLicenseKey;
	}

	/**
	 * Overwritten by firstCreate on insert; it only takes effect for a row that already exists.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setSystemGuid(String systemGuid) {
		this.systemGuid = systemGuid;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setNtpHostName(String ntpHostName) {
		this.ntpHostName = ntpHostName;
	}

	public void setNtpSyncInterval(int ntpSyncInterval) {
		this.ntpSyncInterval = ntpSyncInterval;
	}

	public void setNtpServerEnabled(boolean ntpServerEnabled) {
		this.ntpServerEnabled = ntpServerEnabled;
	}

	public void setNtpEnabled(boolean ntpEnabled) {
		this.ntpEnabled = ntpEnabled;
	}
}
