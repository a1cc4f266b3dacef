/*
 * Holds one channel's fields as a flat, mutable bean: scalar attributes, nested network, profile
 * and SvmChannel objects, and four lists, all read and written through plain getters and setters.
 * No method checks, converts or derives a value, so a later getter returns exactly what a caller
 * set. Fields stay independent: setting parentGuid does not touch parentChannelGuidList, and
 * createTime and createDate are never kept in step. No call order is required, and reading a field
 * before it is set yields null, false or an empty list.
 */
package com.allemex.tsm.model.federation.wrapper;

import com.allemex.tsm.domain.Preset;
import com.allemex.tsm.domain.channel.ChannelV2Entity;
import com.allemex.tsm.domain.channel.NetworkInformation;
import com.allemex.tsm.domain.channel.Profile;
import com.allemex.tsm.domain.channel.SvmChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnitChannelV2 {
    private String guid;
    private String oid;
    private String externalId;
    /**
     * Codes such as type, subType and capability are stored as Long objects, so an unset code
     * reads as null rather than 0. Unboxing one into a long before it is set throws
     * NullPointerException.
     */
    private Long type;
    private Long parentType;
    private Long subType;
    private Long capability;
    private String name;
    private String name2;
    private String description;
    private String peerAddress;
    private Long ordering;
    /**
     * The Boolean flags from here through videoOn are three-valued: null means never set and is
     * distinct from false. A condition like if (getDisable()) throws NullPointerException while
     * the flag is still null.
     */
    private Boolean disable;
    private Boolean extension;
    private Float angle;
    private Boolean audioOn;
    private Boolean covert;
    private Long installType;
    private Boolean videoOn;
    private String shortCut;
    private Long lensType;
    private Long mediaProtocol;
    private Long ptzCap;
    private Long relayType;
    private Long createTime;
    private Long frameRate;
    private Long profileType;
    /**
     * Unlike the Boolean flags above, deleted is a primitive, so a fresh instance reads as not
     * deleted (false) and the flag can never be null.
     */
    private boolean deleted;
    /**
     * The stored Date is handed back as the same instance, so calling setTime on the returned
     * value alters this channel's date.
     */
    private Date createDate;
    private String parentGuid;
    /**
     * networkInfo, profile and svmChannel keep the references they were given, so changing the
     * returned instances changes this channel.
     */
    private NetworkInformation networkInfo;
    private Profile profile;
    private SvmChannel svmChannel;
    private String maskList;
    /**
     * The four lists start as empty ArrayLists, so their getters return a list rather than null
     * until a setter is called with null.
     */
    private List<ChannelV2Entity> entities = new ArrayList<>();
    private String systemGuid;
    private List<Preset> presetList = new ArrayList<>();
    private List<String> childChannelGuidList = new ArrayList<>();
    private List<String> parentChannelGuidList = new ArrayList<>();

    /**
     * Leaves every field at its default: object fields null, deleted false, and the four lists
     * empty.
     */
    public UnitChannelV2() {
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

    public Long getParentType() {
        return parentType;
    }

    public Long getSubType() {
        return subType;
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

    public Float getAngle() {
        return angle;
    }

    public Boolean getAudioOn() {
        return audioOn;
    }

    public Boolean getCovert() {
        return covert;
    }

    public Long getInstallType() {
        return installType;
    }

    public Boolean getVideoOn() {
        return videoOn;
    }

    public String getShortCut() {
        return shortCut;
    }

    public Long getLensType() {
        return lensType;
    }

    public Long getMediaProtocol() {
        return mediaProtocol;
    }

    public Long getPtzCap() {
        return ptzCap;
    }

    public Long getRelayType() {
        return relayType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getFrameRate() {
        return frameRate;
    }

    public Long getProfileType() {
        return profileType;
    }

    /**
     * Uses the is prefix because deleted is a primitive boolean; JavaBeans introspection
     * recognises is-getters only for that type, so the Boolean flags use get instead.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public NetworkInformation getNetworkInfo() {
        return networkInfo;
    }

    public Profile getProfile() {
        return profile;
    }

    public SvmChannel getSvmChannel() {
        return svmChannel;
    }

    public String getMaskList() { return maskList;}

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this channel's entities directly. The other three list getters behave the same way.
     */
    public List<ChannelV2Entity> getEntities() {
        return entities;
    }

    public String getSystemGuid() {
        return systemGuid;
    }

    public List<Preset> getPresetList() {
        return presetList;
    }

    public List<String> getChildChannelGuidList() {
        return childChannelGuidList;
    }

    public List<String> getParentChannelGuidList() {
        return parentChannelGuidList;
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

    public void setParentType(Long parentType) {
        this.parentType = parentType;
    }

    public void setSubType(Long subType) {
        this.subType = subType;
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

    public void setAngle(Float angle) {
        this.angle = angle;
    }

    public void setAudioOn(Boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void setCovert(Boolean covert) {
        this.covert = covert;
    }

    public void setInstallType(Long installType) {
        this.installType = installType;
    }

    public void setVideoOn(Boolean videoOn) {
        this.videoOn = videoOn;
    }

    public void setShortCut(String shortCut) {
        this.shortCut = shortCut;
    }

    public void setLensType(Long lensType) {
        this.lensType = lensType;
    }

    public void setMediaProtocol(Long mediaProtocol) {
        this.mediaProtocol = mediaProtocol;
    }

    public void setPtzCap(Long ptzCap) {
        this.ptzCap = ptzCap;
    }

    public void setRelayType(Long relayType) {
        this.relayType = relayType;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFrameRate(Long frameRate) {
        this.frameRate = frameRate;
    }

    public void setProfileType(Long profileType) {
        this.profileType = profileType;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public void setNetworkInfo(NetworkInformation networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setSvmChannel(SvmChannel svmChannel) {
        this.svmChannel = svmChannel;
    }

    public void setMaskList(String maskList) { this.maskList = maskList; }

    /**
     * Stores the given reference without copying, so later changes the caller makes to that list
     * show up here. Passing null replaces the initial empty list, and getEntities then returns
     * null. The other three list setters work the same way.
     */
    public void setEntities(List<ChannelV2Entity> entities) {
        this.entities = entities;
    }

    public void setSystemGuid(String systemGuid) {
        this.systemGuid = systemGuid;
    }

    public void setPresetList(List<Preset> presetList) {
        this.presetList = presetList;
    }

    public void setChildChannelGuidList(List<String> childChannelGuidList) {
        this.childChannelGuidList = childChannelGuidList;
    }

    public void setParentChannelGuidList(List<String> parentChannelGuidList) {
        this.parentChannelGuidList = parentChannelGuidList;
    }
}
