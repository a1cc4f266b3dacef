/*
 * Plain data holder for one channel's place in a tree: its own guid, the type code and guid of its
 * parent, and the guid one level above that. It has no behavior or persistence mapping; every
 * field starts null and only the setters change it.
 */
package com.allemex.tsm.domain.channel;

public class ChannelHierarchy {
    private String channelGuid; //채널 guid
    private Long parentType; //부모 타입
    private String parentGuid; //부모 guid
    private String grandParentGuid; //부모의 부모 guid

    public String getChannelGuid() {
        return this.channelGuid;
    }

    public Long getParentType() {
        return this.parentType;
    }

    public String getParentGuid() {
        return this.parentGuid;
    }

    public String getGrandParentGuid() {
        return this.grandParentGuid;
    }

    public void setChannelGuid(String channelGuid) {
        this.channelGuid = channelGuid;
    }

    public void setParentType(Long parentType) {
        this.parentType = parentType;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public void setGrandParentGuid(String grandParentGuid) {
        this.grandParentGuid = grandParentGuid;
    }
}
