/*
 * Persists one system record: connection settings, site and user names, status codes, a guid with
 * a parent guid, a deleted flag, and creation and update times. On insert, the lifecycle callbacks
 * fill both times, reset the flag and supply a guid if none is set. On each update they refresh
 * the update time. The two sync job fields live only in memory and are not written to the table.
 */
package com.allemex.tsm.domain;

import com.allemex.tsm.model.federation.SyncJob;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
public class SsmSystem {
    /**
     * The integer key is the primary key. guid is a separate unique column kept alongside it.
     */
    @Id
    @GeneratedValue
    private int id;

    /**
     * Unique column. If it is still null when the row is first persisted, createdAt assigns a
     * random UUID string.
     */
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    @Column(unique = true)
    private String guid;
    private String parentGuid;

    private String ip;
    private String port;
    private String password;

    private String siteName;
    private String userName;

    private String mqInfo;
    /**
     * Boolean wrapper, so a row can hold null as well as true or false. The Long fields below work
     * the same way.
     */
    private Boolean sslUse;

    private Long requestedId;
    private Long status;
    private String description;
    private Long errorCode;
    private String domainGuid;

    /**
     * createdAt resets this to false on insert, so a true value set before the first save is not
     * kept.
     */
    private boolean deleted;
    private Date createDate;
    private Date updateDate;

    @Transient
    private SyncJob syncJob;

    @Transient
    private FederationSyncORM federationSyncJob;

    /**
     * Runs before the insert. Both date fields receive the same Date object, so mutating one
     * through its getter also changes the other until updatedAt replaces updateDate.
     */
    @PrePersist
    void createdAt() {
        this.createDate = this.updateDate = new Date();
        this.deleted = false;
        if (this.guid == null) {
            this.guid = UUID.randomUUID().toString();
        }
    }

    /**
     * Runs only when the entity is flushed as changed, and leaves createDate as it was.
     */
    @PreUpdate
    void updatedAt() {
        this.updateDate = new Date();
    }

    public int getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getUserName() {
        return userName;
    }

    public String getMqInfo() {
        return mqInfo;
    }

    public Boolean getSslUse() {
        return sslUse;
    }

    public Long getRequestedId() {
        return requestedId;
    }

    public Long getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public Long getErrorCode() {
        return errorCode;
    }

    public String getDomainGuid() {
        return domainGuid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public SyncJob getSyncJob() {
        return syncJob;
    }

    public FederationSyncORM getFederationSyncJob() {
        return federationSyncJob;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMqInfo(String mqInfo) {
        this.mqInfo = mqInfo;
    }

    public void setSslUse(Boolean sslUse) {
        this.sslUse = sslUse;
    }

    public void setRequestedId(Long requestedId) {
        this.requestedId = requestedId;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorCode(Long errorCode) {
        this.errorCode = errorCode;
    }

    public void setDomainGuid(String domainGuid) {
        this.domainGuid = domainGuid;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setSyncJob(SyncJob syncJob) {
        this.syncJob = syncJob;
    }

    public void setFederationSyncJob(FederationSyncORM federationSyncJob) {
        this.federationSyncJob = federationSyncJob;
    }
}
