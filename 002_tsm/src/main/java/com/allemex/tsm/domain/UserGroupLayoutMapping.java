/*
 * Persists the link between a user group and a layout, keyed by the pair through
 * UserGroupLayoutKey, so each layout appears at most once per group. A parent layout identifier is
 * kept beside it as a plain string, not an association.
 */
package com.allemex.tsm.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.ManyToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_usergroup_layout_mapping")
@IdClass(UserGroupLayoutKey.class)
public class UserGroupLayoutMapping implements Serializable {


  /**
   * UserGroupORM's layout list uses mappedBy on this field, so setting it here is what stores the
   * group link.
   */
  @Id
  @ManyToOne
  @PrimaryKeyJoinColumn(name = "usergroup_guid", referencedColumnName = "guid")
  private UserGroupORM userGroup;

  @Id
  @ManyToOne
  private LayoutORM layout;

  private String parentLayoutGuid;

  public UserGroupORM getUserGroup() {
    return userGroup;
  }

  public LayoutORM getLayout() {
    return layout;
  }

  public String getParentLayoutGuid() {
    return parentLayoutGuid;
  }

  public void setUserGroup(UserGroupORM userGroup) {
    this.userGroup = userGroup;
  }

  public void setLayout(LayoutORM layout) {
    this.layout = layout;
  }

  public void setParentLayoutGuid(String parentLayoutGuid) {
    this.parentLayoutGuid = parentLayoutGuid;
  }
}
