/*
 * Holds one directory-server connection setting in table ssm_ldap: host, port, an SSL flag, a user
 * name and password, an enable switch, an auto-sync schedule and the state of the last sync. Every
 * field is a plain column or, for userInfo, rows in a side table, and callers read and write them
 * through getters and setters that check nothing. The two lifecycle callbacks keep createDate and
 * updateDate current; nothing here validates host, port or the schedule values.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "ssm_ldap")
public class LdapORM {

    /**
     * Same generator as the other entities, so guid is assigned on persist and not by the caller.
     */
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    @Id
    private String guid;

    private long type;
    private String parentGuid;
    private String name;
    private String nameExt;
    private String description;
    private boolean enable;
    private boolean useSsl;
    private String host;
    /**
     * Stored as a long with no range check, so values outside 0 to 65535 are kept as given; 0 is
     * the default on a new object.
     */
    private long port;
    private String userName;
    private String password;

    /**
     * The hour and minute are strings, not numbers, so parsing and range checking are up to
     * whoever reads them; nothing clears them when enableAutoSync is false.
     */
    private boolean enableAutoSync;
    private String autoSyncHour;
    private String autoSyncMinute;

    /**
     * Plain long columns that default to 0; this class never sets them itself, so their unit comes
     * from the callers of the setters.
     */
    private long syncRequestTime;
    private long lastSyncTime;
    private String syncDescription;

    /**
     * Loaded together with every LdapORM because of eager fetch, so the list stays readable after
     * the entity is detached; its strings are stored one per row in ssm_ldap_userinfo.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "ssm_ldap_userinfo")
    private List<String> userInfo = new ArrayList<String>();

    private Date createDate;
    private Date updateDate;

    /**
     * Gives createDate and updateDate the same Date object on first insert, replacing anything set
     * through the setters.
     */
    @PrePersist
    void firstCreate() {
        this.createDate = this.updateDate = new Date();
    }

    /**
     * Runs only when Hibernate flushes an UPDATE for this row, so updateDate moves only when a
     * change is actually written.
     */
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

    public boolean isEnable() {
        return enable;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public String getHost() {
        return host;
    }

    public long getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isEnableAutoSync() {
        return enableAutoSync;
    }

    public String getAutoSyncHour() {
        return autoSyncHour;
    }

    public String getAutoSyncMinute() {
        return autoSyncMinute;
    }

    public long getSyncRequestTime() {
        return syncRequestTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getSyncDescription() {
        return syncDescription;
    }

    public List<String> getUserInfo() {
        return userInfo;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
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

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEnableAutoSync(boolean enableAutoSync) {
        this.enableAutoSync = enableAutoSync;
    }

    public void setAutoSyncHour(String autoSyncHour) {
        this.autoSyncHour = autoSyncHour;
    }

    public void setAutoSyncMinute(String autoSyncMinute) {
        this.autoSyncMinute = autoSyncMinute;
    }

    public void setSyncRequestTime(long syncRequestTime) {
        this.syncRequestTime = syncRequestTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setSyncDescription(String syncDescription) {
        this.syncDescription = syncDescription;
    }

    public void setUserInfo(List<String> userInfo) {
        this.userInfo = userInfo;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

}
