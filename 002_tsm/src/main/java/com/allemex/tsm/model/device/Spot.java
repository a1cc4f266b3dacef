/*
 * Describes a spot for JSON: UID, type, parent UID, name, name extension, description and creation
 * time, plus three lists of SpotItem, SpotEvent and AdditionalInfo entries. It is a plain bean, so
 * the SpotID values inside its items and events are not checked against this UID.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.model.mq.AdditionalInfo;

import java.util.List;

public class Spot {

    @JsonProperty("UID")
    protected String uid;
    /**
     * Type is a long, so a missing Type key reads as 0.
     */
    @JsonProperty("Type")
    protected long type;
    @JsonProperty("ParentUID")
    protected String parentUID;
    @JsonProperty("Name")
    protected String name;
    @JsonProperty("NameExt")
    protected String nameExt;
    @JsonProperty("Description")
    protected String description;
    protected long createTime;
    /**
     * None of the three lists is created lazily, and each stays null unless set, so callers that
     * iterate them need a null check.
     */
    @JsonProperty("SpotItem")
    protected List<SpotItem> spotItem;
    @JsonProperty("SpotEvent")
    protected List<SpotEvent> spotEvent;
    @JsonProperty("AdditionalInfo")
    protected List<AdditionalInfo> additionalInfo;

    public String getUid() {
        return uid;
    }

    public long getType() {
        return type;
    }

    public String getParentUID() {
        return parentUID;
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

    public List<SpotItem> getSpotItem() {
        return spotItem;
    }

    public List<SpotEvent> getSpotEvent() {
        return spotEvent;
    }

    public List<AdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setParentUID(String parentUID) {
        this.parentUID = parentUID;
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

    public void setSpotItem(List<SpotItem> spotItem) {
        this.spotItem = spotItem;
    }

    public void setSpotEvent(List<SpotEvent> spotEvent) {
        this.spotEvent = spotEvent;
    }

    public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
