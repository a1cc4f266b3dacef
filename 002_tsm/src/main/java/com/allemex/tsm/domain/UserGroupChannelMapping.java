/*
 * Persists the link between a user group and a channel, with the pair forming the composite key
 * described by UserGroupChannelKey. A group can therefore hold a given channel only once. The
 * component, server and site identifiers are stored beside the link as plain strings, not
 * associations.
 */
package com.allemex.tsm.domain;

import com.allemex.tsm.domain.channel.ChannelV2;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * The index on componentGuid serves queries that filter mappings by component without scanning the
 * whole table.
 */
@Entity
@Table(name = "ssm_usergroup_channel_mapping", indexes = {
    @Index(name = "ssm_usergroup_channel_mapping_component_idx", columnList = "componentGuid")})
@IdClass(UserGroupChannelKey.class)
public class UserGroupChannelMapping implements Serializable {

  // Both @Id fields are many-to-one links. UserGroupORM lists these rows through mappedBy on this
  // field, so this side owns the foreign key.
  @Id
  @ManyToOne
  @PrimaryKeyJoinColumn(name = "usergroup_guid", referencedColumnName = "guid")
  private UserGroupORM userGroup;

  @Id
  @ManyToOne
  @PrimaryKeyJoinColumn(name = "channel_guid", referencedColumnName = "guid")
  private ChannelV2 channel;

  private String componentGuid;
  private String serverGuid;
  private String siteGuid;

  public UserGroupORM getUserGroup() {
    return userGroup;
  }

  public ChannelV2 getChannel() {
    return channel;
  }

  public String getComponentGuid() {
    return componentGuid;
  }

  public String getServerGuid() {
    return serverGuid;
  }

  public String getSiteGuid() {
    return siteGuid;
  }

  public void setUserGroup(UserGroupORM userGroup) {
    this.userGroup = userGroup;
  }

  public void setChannel(ChannelV2 channel) {
    this.channel = channel;
  }

  public void setComponentGuid(String componentGuid) {
    this.componentGuid = componentGuid;
  }

  public void setServerGuid(String serverGuid) {
    this.serverGuid = serverGuid;
  }

  public void setSiteGuid(String siteGuid) {
    this.siteGuid = siteGuid;
  }
}
