/*
 * Holds one component's fields as a flat, mutable bean shaped like the channel wrapper but without
 * lists: scalar attributes, a recorderType enum value, and nested network, time zone and
 * SvmComponent objects. Getters return and setters store values unchanged, with no checks.
 * parentGuid and systemGuid are plain strings that nothing here checks against other objects.
 */
package com.allemex.tsm.model.federation.wrapper;

import com.allemex.tsm.domain.channel.NetworkInformation;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.SvmComponent;
import com.allemex.tsm.domain.component.TimeZone;

import java.util.Date;

public class UnitComponentV2 {
    private String guid;
    private String oid;
    private String externalId;
    /**
     * type and capability are Long objects, so they read as null until set, and unboxing them to
     * long before then throws NullPointerException.
     */
    private Long type;
    private Long capability;
    private String name;
    private String name2;
    private String description;
    private String peerAddress;
    private Long ordering;
    /**
     * The Boolean flags here and configurable are three-valued: null means never set. Using one
     * directly in a condition while it is null throws NullPointerException.
     */
    private Boolean disable;
    private Boolean extension;
    /**
     * Stored as the ComponentV2.ComponentType enum rather than a Long code like type, so it can
     * hold only that enum's constants or null.
     */
    private ComponentV2.ComponentType recorderType;
    private String userAuthorityKey;
    private Long createTime;
    private Boolean configurable;
    /**
     * deleted is a primitive, so a new instance reads as not deleted (false), and it can never be
     * null.
     */
    private boolean deleted;
    private Date createDate;
    private NetworkInformation networkInfo;
    private TimeZone timeZone;
    private SvmComponent svmComponent;
    private String parentGuid;
    private String systemGuid;

    /**
     * Leaves every object field null and deleted false.
     */
    public UnitComponentV2() {
        super();
    }

    public String getGuid() {
        return guid;
    }

    public String getOid() {
        return oid;
    }

    public String getExternalId() {
        return externalId;
    }

    public Long getType() {
        return type;
    }

    public Long getCapability() {
        return capability;
    }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getDescription() {
        return description;
    }

    public String getPeerAddress() {
        return peerAddress;
    }

    public Long getOrdering() {
        return ordering;
    }

    public Boolean getDisable() {
        return disable;
    }

    public Boolean getExtension() {
        return extension;
    }

    public ComponentV2.ComponentType getRecorderType() {
        return recorderType;
    }

    public String getUserAuthorityKey() {
        return userAuthorityKey;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Boolean getConfigurable() {
        return configurable;
    }

    /**
     * Uses the is prefix because deleted is a primitive boolean, which JavaBeans introspection
     * requires for is-getters.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns the stored Date instance itself, so mutating the result changes this component's
     * date.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public NetworkInformation getNetworkInfo() {
        return networkInfo;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public SvmComponent getSvmComponent() {
        return svmComponent;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public String getSystemGuid() {
        return systemGuid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setCapability(Long capability) {
        this.capability = capability;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPeerAddress(String peerAddress) {
        this.peerAddress = peerAddress;
    }

    public void setOrdering(Long ordering) {
        this.ordering = ordering;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public void setExtension(Boolean extension) {
        this.extension = extension;
    }

    public void setRecorderType(ComponentV2.ComponentType recorderType) {
        this.recorderType = recorderType;
    }

    public void setUserAuthorityKey(String userAuthorityKey) {
        this.userAuthorityKey = userAuthorityKey;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setConfigurable(Boolean configurable) {
        this.configurable = configurable;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setNetworkInfo(NetworkInformation networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setSvmComponent(SvmComponent svmComponent) {
        this.svmComponent = svmComponent;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public void setSystemGuid(String systemGuid) {
        this.systemGuid = systemGuid;
    }
}
