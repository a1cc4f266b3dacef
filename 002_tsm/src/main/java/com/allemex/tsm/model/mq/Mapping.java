/*
 * One entry inside a MappingList: an ID, a parent ID, a numeric type, a system ID and a list of
 * AdditionalInfo entries. Unlike the lazily created lists in other message classes, additionalInfo
 * has a plain setter and its getter returns whatever was set, so it stays null until it is
 * assigned or read from a message.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Mapping {

    /**
     * The Java names uid and parentUid travel as MappingID and MappingPID in JSON.
     */
    @JsonProperty("MappingID")
    protected String uid;
    @JsonProperty("MappingPID")
    protected String parentUid;
    @JsonProperty("MappingType")
    protected long type;
    @JsonProperty("SystemID")
    protected String systemID;
    @JsonProperty("AdditionalInfo")
    protected List<AdditionalInfo> additionalInfo;

    public String getUid() {
        return uid;
    }

    public String getParentUid() {
        return parentUid;
    }

    public long getType() {
        return type;
    }

    public String getSystemID() {
        return systemID;
    }

    public List<AdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
