/*
 * Describes a sequence for JSON: UID, type, parent UID, name, name extension, description, a list
 * of SequenceItem steps, a creation time and AdditionalInfo entries. It is a plain bean, so the
 * steps stay in whatever order the list holds, and nothing here sorts them by their Order values.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.model.mq.AdditionalInfo;

import java.util.List;

public class Sequence {

    @JsonProperty("UID")
    protected String uid;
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
    /**
     * Stored and returned as the same list reference with no lazy creation, so it is null when the
     * SequenceItem key is absent.
     */
    @JsonProperty("SequenceItem")
    protected List<SequenceItem> sequenceItem;
    protected long createTime;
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

    public List<SequenceItem> getSequenceItem() {
        return sequenceItem;
    }

    public long getCreateTime() {
        return createTime;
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

    public void setSequenceItem(List<SequenceItem> sequenceItem) {
        this.sequenceItem = sequenceItem;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
