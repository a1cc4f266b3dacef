/*
 * Persists a user group: its identity, a permission bit mask, authority and type values,
 * timestamps and a deletion flag. It owns the join table to UserORM and is the inverse side of the
 * layout and channel mapping entities, which hold the foreign keys. Those collections and the flag
 * are hidden from JSON. Callbacks stamp times on insert and update, and two helpers test single
 * bits of the mask against Permission.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "ssm_usergroup")
public class UserGroupORM {

  @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
  @GeneratedValue(generator = "SmUuidGenerator")
  @Id
  private String guid;
  private long type;
  private String parentGuid;

  private String name;
  private String nameExt;
  private String description;
  /**
   * Bit mask built by OR-ing Permission constants. For example, LIVE | SEARCH gives 0x0101.
   */
  private long permission;
  private long authorityLevel;
  private long groupType;
  private long createTime;
  private Date createDate;
  private Date updateDate;
  private String systemGuid;


  /**
   * Excluded from JSON output and forced to false by the insert callback, so a group is never
   * first stored with it set.
   */
  @JsonIgnore
  private boolean deleted;

  /**
   * Inverse side: UserGroupLayoutMapping.userGroup owns the foreign key, so adding a row here
   * without setting its userGroup stores no link. CascadeType.ALL carries persist and remove to
   * the rows. There is no orphanRemoval, so dropping a row from the list does not delete it.
   */
  @JsonIgnore
  @OneToMany(mappedBy = "userGroup", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  private List<UserGroupLayoutMapping> userGroupLayoutMapping = new ArrayList<>();

  /**
   * Same arrangement as the layout list, keyed on UserGroupChannelMapping.userGroup. Mapping rows
   * are saved and removed with the group, but each must point back for its link to be stored.
   */
  @JsonIgnore
  @OneToMany(mappedBy = "userGroup", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  private List<UserGroupChannelMapping> userGroupChannelMapping = new ArrayList<>();

  /**
   * Owning side of the group-user join table. Cascade excludes remove, so deleting a group
   * removes only its join rows, not the listed UserORM entities.
   */
  @JsonIgnore
  @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH,
      CascadeType.DETACH})
  @JoinTable(name = "ssm_usergroup_user_mapping",
      joinColumns = {@JoinColumn(name = "usergroup_guid", referencedColumnName = "guid")},
      inverseJoinColumns = {@JoinColumn(name = "user_guid", referencedColumnName = "guid")})
  private List<UserORM> userList = new ArrayList<UserORM>();


  /**
   * Runs once before the first insert. createDate and updateDate share one new Date instance,
   * createTime gets the current epoch milliseconds, and deleted is reset, overwriting anything set
   * before save.
   */
  @PrePersist
  void firstCreate() {
    createDate = updateDate = new Date();
    createTime = System.currentTimeMillis();
    deleted = false;
  }

  /**
   * Runs before each update flush and touches only updateDate.
   */
  @PreUpdate
  void updateAt() {
    updateDate = new Date();
  }

  @Transient
  @JsonIgnore
  public boolean isAdminUserGroup() {
    return (getPermission() & UserGroupORM.Permission.SETUP_SYSTEM) == UserGroupORM.Permission.SETUP_SYSTEM;
  }

  /**
   * Same test for the SETUP bit (0x10000). A mask of 0x50000, SETUP plus SETUP_DEVICE, gives true;
   * 0x40000 alone gives false.
   */
  @Transient
  @JsonIgnore
  public boolean checkUseConfigManager() {
    return (getPermission() & UserGroupORM.Permission.SETUP)
        == UserGroupORM.Permission.SETUP;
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

  public long getPermission() {
    return permission;
  }

  public long getAuthorityLevel() {
    return authorityLevel;
  }

  public long getGroupType() {
    return groupType;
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

  public String getSystemGuid() {
    return systemGuid;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public List<UserGroupLayoutMapping> getUserGroupLayoutMapping() {
    return userGroupLayoutMapping;
  }

  public List<UserGroupChannelMapping> getUserGroupChannelMapping() {
    return userGroupChannelMapping;
  }

  public List<UserORM> getUserList() {
    return userList;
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

  public void setPermission(long permission) {
    this.permission = permission;
  }

  public void setAuthorityLevel(long authorityLevel) {
    this.authorityLevel = authorityLevel;
  }

  public void setGroupType(long groupType) {
    this.groupType = groupType;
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

  public void setSystemGuid(String systemGuid) {
    this.systemGuid = systemGuid;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public void setUserGroupLayoutMapping(
      List<UserGroupLayoutMapping> userGroupLayoutMapping) {
    this.userGroupLayoutMapping = userGroupLayoutMapping;
  }

  public void setUserGroupChannelMapping(
      List<UserGroupChannelMapping> userGroupChannelMapping) {
    this.userGroupChannelMapping = userGroupChannelMapping;
  }

  public void setUserList(List<UserORM> userList) {
    this.userList = userList;
  }

  /**
   * Single-bit flags to be combined in the permission field. NONE is zero and sets no bit. ADMIN
   * is Integer.MAX_VALUE, 0x7FFFFFFF, which sets bits 0 through 30 and so includes every flag
   * below, the highest being MOBILE at bit 30.
   */
  public interface Permission {

    long NONE = 0;
    long ADMIN = Integer.MAX_VALUE;
    long LIVE = 0x0001L;
    long LIVE_PTZ = 0x0002L;
    long LIVE_ALARM_OUT = 0x0004L;
    long LIVE_DEVICE_REC = 0x0008L;
    long LIVE_PRINT = 0x0010L;
    long LIVE_EVENT_CONFIRM = 0x0020L;
    long LIVE_LOCAL_REC = 0x0040L;
    long DEVICE_CONTROL = 0x0080L;
    long SEARCH = 0x0100L;
    long SEARCH_BACKUP = 0x0200L;
    long SEARCH_PRINT = 0x0400L;
    long SETUP_SYSTEM = 0x0800L;
    long SETUP_LAYOUT = 0x1000L;
    long GOOGLE_MAP = 0x2000L;
    long EVENT_GOOGLE = 0x4000L;
    long SETUP = 0x10000L;
    long LIVE_MASK = 0x20000L;
    long SETUP_DEVICE = 0x40000L;
    long SETUP_SCREEN = 0x80000L;
    long LIVE_COVERT = 0x100000L;
    long SEARCH_COVERT = 0x200000L;
    long SETUP_GIS = 0x400000L;
    long EVENT = 0x800000L;
    long EVENT_TRANSFER = 0x1000000L;
    long GIS = 0x2000000L;
    long SCHEDULE_BACKUP = 0x4000000L;
    long VIDEO_WALL_PERMISSION = 0x8000000;
    long CONSOLE = 0x10000000;
    long WEB = 0x20000000;
    long MOBILE = 0x40000000;
  }

}
