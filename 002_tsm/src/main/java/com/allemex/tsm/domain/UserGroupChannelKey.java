/*
 * Composite key class named by UserGroupChannelMapping's @IdClass. Its field names match that
 * entity's two @Id fields, userGroup and channel, which JPA needs to bind the key.
 */
package com.allemex.tsm.domain;

import com.allemex.tsm.domain.channel.ChannelV2;

import java.io.Serializable;

public class UserGroupChannelKey implements Serializable {

  private UserGroupORM userGroup;
  private ChannelV2 channel;

  public UserGroupORM getUserGroup() {
    return userGroup;
  }

  public ChannelV2 getChannel() {
    return channel;
  }

  public void setUserGroup(UserGroupORM userGroup) {
    this.userGroup = userGroup;
  }

  public void setChannel(ChannelV2 channel) {
    this.channel = channel;
  }
}
