/*
 * Maps a user row of table ssm_user through JPA, holding identity, contact, permission and
 * password-related fields plus the user's LayoutORM list. The JPA provider calls firstCreate
 * before the first insert and updateAt before each update, so callers never fill the timestamps,
 * counters or uuid that those callbacks set. The guid key comes from the SmUuidGenerator strategy
 * at persist time, so a new instance has a null guid until then. Jackson writes every
 * getter-backed property except the deleted flag.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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

@Entity
@Table(name = "ssm_user")
public class UserORM {

    /**
     * Primary key produced by the SmUuidGenerator strategy class when the entity is persisted; the
     * channel entities in this program use the same generator.
     */
    @Id
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    private String guid;
    private int type;
    private String parentGuid;
    private String name;
    private String nameExt;
    private String description;
    private long permission;
    private String password;
    private String userName;
    private String phone;
    private String email;
    private String address;
    private String uuid;
    /**
     * New instances start with userType 1; rows loaded from the database take the stored column
     * value instead.
     */
    private int userType = 1;
    /**
     * passwordMissCount and lockedTime start at 0 here, and firstCreate sets them to 0 again, so
     * any value a caller sets before persist is replaced by zero.
     */
    private Long passwordMissCount = 0L;
    private Long passwordUpdateTime;
    private Long lockedTime = 0L;
    private Date createDate;
    private Date updateDate;
    private String systemGuid;
    /**
     * Left out of JSON output; firstCreate forces it to false on insert.
     */
    @JsonIgnore
    private boolean deleted;

    /**
     * mappedBy makes LayoutORM's user field the owner of the link, so a layout added here is
     * stored as linked only if its user is set too. CascadeType.ALL carries persist, merge and
     * remove from the user to its layouts, and LAZY loads them on first access.
     */
    @OneToMany(mappedBy = "user", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<LayoutORM> userFavoriteList = new ArrayList<>();

    /**
     * Runs just before the first insert and overwrites the password time, both counters, uuid,
     * both dates and the deleted flag, whatever the caller set.
     */
    @PrePersist
    void firstCreate() {
        // Stored in whole seconds, not milliseconds: 12,345,678 ms becomes 12,345 because integer
        // division drops the remainder.
        this.passwordUpdateTime = System.currentTimeMillis() / 1000;
        passwordMissCount = 0L;
        lockedTime = 0L;
        // A fresh random uuid on each insert, separate from the generated guid key.
        uuid = UUID.randomUUID().toString();
        // Both fields point at the same Date object after insert; updateAt later gives updateDate
        // a new object rather than changing that one.
        this.createDate = this.updateDate = new Date();
        deleted = false;
    }

    /**
     * Runs before each update flush and moves only updateDate; createDate keeps its insert value.
     */
    @PreUpdate
    void updateAt() {
        this.updateDate = new Date();
    }

    public String getGuid() {
        return this.guid;
    }

    public int getType() {
        return this.type;
    }

    public String getParentGuid() {
        return this.parentGuid;
    }

    public String getName() {
        return this.name;
    }

    public String getNameExt() {
        return this.nameExt;
    }

    public String getDescription() {
        return this.description;
    }

    public long getPermission() {
        return this.permission;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getEmail() {
        return this.email;
    }

    public String getAddress() {
        return this.address;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getUserType() {
        return this.userType;
    }

    public Long getPasswordMissCount() {
        return this.passwordMissCount;
    }

    public Long getPasswordUpdateTime() {
        return this.passwordUpdateTime;
    }

    public Long getLockedTime() {
        return this.lockedTime;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public Date getUpdateDate() {
        return this.updateDate;
    }

    public String getSystemGuid() {
        return this.systemGuid;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public List<LayoutORM> getUserFavoriteList() {
        return this.userFavoriteList;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setType(int type) {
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

    public void setPermission(long permission) {
        this.permission = permission;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setPasswordMissCount(Long passwordMissCount) {
        this.passwordMissCount = passwordMissCount;
    }

    public void setPasswordUpdateTime(Long passwordUpdateTime) {
        this.passwordUpdateTime = passwordUpdateTime;
    }

    public void setLockedTime(Long lockedTime) {
        this.lockedTime = lockedTime;
    }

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

    public void setUserFavoriteList(List<LayoutORM> userFavoriteList) {
        this.userFavoriteList = userFavoriteList;
    }
}
