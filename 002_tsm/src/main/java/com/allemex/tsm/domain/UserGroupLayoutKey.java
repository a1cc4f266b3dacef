/*
 * Composite key class for UserGroupLayoutMapping. Its userGroup and layout fields mirror that
 * entity's @Id fields by name, as @IdClass binding requires.
 */
package com.allemex.tsm.domain;

import java.io.Serializable;

public class UserGroupLayoutKey implements Serializable {

  private UserGroupORM userGroup;
  private LayoutORM layout;

  public UserGroupORM getUserGroup() {
    return userGroup;
  }

  public LayoutORM getLayout() {
    return layout;
  }

  public void setUserGroup(UserGroupORM userGroup) {
    this.userGroup = userGroup;
  }

  public void setLayout(LayoutORM layout) {
    this.layout = layout;
  }
}
