/*
 * Persists a named sequence that owns a list of SvmSequenceItem rows, each giving a layout pair
 * and a duration. The SmUuidGenerator strategy produces its key on first save. Lifecycle callbacks
 * stamp creation and update times, and saving or deleting the sequence carries through to its
 * items.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
@Table(name = "ssm_svm_sequence")
public class SvmSequence {

  /**
   * The generator class named here produces the key when the entity is persisted, so a newly built
   * instance has a null guid until it is saved.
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
  private long createTime;
  private Date createDate;
  private Date updateDate;
  private String userGroupGuid;

  @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
  private List<SvmSequenceItem> itemList = new ArrayList<>();

  /**
   * Runs once before the first insert. Both date fields get the same Date instance and createTime
   * gets the current epoch milliseconds, replacing any values set earlier.
   */
  @PrePersist
  void firstCreate() {
    createDate = updateDate = new Date();
    createTime = System.currentTimeMillis();
  }

  /**
   * Runs before each update flush and refreshes updateDate only, so createDate and createTime keep
   * their first values.
   */
  @PreUpdate
  void updateAt() {
    updateDate = new Date();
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

  public long getCreateTime() {
    return createTime;
  }

  public Date getCreateDate() {
    return createDate;
  }

  public Date getUpdateDate() {
    return updateDate;
  }

  public String getUserGroupGuid() {
    return userGroupGuid;
  }

  public List<SvmSequenceItem> getItemList() {
    return itemList;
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

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }

  public void setUpdateDate(Date updateDate) {
    this.updateDate = updateDate;
  }

  public void setUserGroupGuid(String userGroupGuid) {
    this.userGroupGuid = userGroupGuid;
  }

  public void setItemList(List<SvmSequenceItem> itemList) {
    this.itemList = itemList;
  }
}
