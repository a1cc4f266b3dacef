/*
 * Describes one layout for JSON: UID, type, parent UID, name, name extension, description, a
 * layout type and pattern, a creation time, its SVMLayoutItemWebModel items and AdditionalInfo
 * entries. Each member is a plain field with a getter and setter, and no logic links them, so the
 * LayoutID values of the items are not checked against this UID.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.model.mq.AdditionalInfo;

import java.util.List;

public class SVMLayoutWebModel {

    @JsonProperty("UID")
    protected String uid;
    /**
     * Type is a long while LayoutType is an int, and both read as 0 when their keys are missing.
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
    @JsonProperty("LayoutType")
    protected int layoutType;
    /**
     * Pattern is kept as a string that nothing in this class parses or checks.
     */
    @JsonProperty("Pattern")
    protected String pattern;
    protected long createTime;
    /**
     * Both lists are kept as given, with no lazy creation, so either may be null.
     */
    @JsonProperty("LayoutItem")
    protected List<SVMLayoutItemWebModel> layoutItem;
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

    public int getLayoutType() {
        return layoutType;
    }

    public String getPattern() {
        return pattern;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<SVMLayoutItemWebModel> getLayoutItem() {
        return layoutItem;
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

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLayoutItem(List<SVMLayoutItemWebModel> layoutItem) {
        this.layoutItem = layoutItem;
    }

    public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
