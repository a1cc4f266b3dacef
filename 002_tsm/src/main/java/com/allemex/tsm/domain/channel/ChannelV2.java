/*
 * Maps a channel row of table ssm_channel through JPA and serves it as JSON through Jackson. Each
 * channel embeds network, profile and SvmChannel column groups. It owns its ChannelV2Entity, site
 * mapping, user group mapping and Preset lists, with every operation cascaded and lazy loading,
 * and it points lazily to its ComponentV2 and links to other channels as parents and children.
 * Lifecycle callbacks stamp the create and update fields and a new externalId, and the nested Type
 * enum and channelTypeMaps turn numeric type codes into named kinds. JsonIgnore hides the
 * relations, timestamps and delete flag from serialized output.
 */
package com.allemex.tsm.domain.channel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.domain.Preset;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.UserGroupChannelMapping;
import com.allemex.tsm.domain.component.ComponentV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * Besides the unique constraint on externalId, the table declares a named index on that column for
 * lookups by it.
 */
@Entity
@Table(name = "ssm_channel", indexes = {@Index(name = "ssm_channel_externalId_index", columnList = "externalId")})
public class ChannelV2 implements java.io.Serializable {
    // Primary key comes from the SmUuidGenerator strategy on persist, so guid is null on a new
    // channel until then, which matters for equals and hashCode below.
    @Id
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    private String guid;
    private String oid;

    // Unique across channels; createdAt fills it with a random UUID, so any value set before the
    // first insert is replaced.
    @Column(unique = true)
    private String externalId;
    private Long type;
    // Kept in the database but left out of JSON, unlike parentGuid, which is written under the
    // name componentGuid.
    @JsonIgnore
    private Long parentType;
    private Long subType;

    private Long capability;
    private String name;
    private String name2;
    private String description;
    private String peerAddress;
    private Long ordering;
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

    // createdAt sets this from System.nanoTime, a monotonic counter with an arbitrary origin, so
    // values order channels created within one running JVM and are not clock times;
    // ChannelV2Entity uses milliseconds since the epoch for its own createTime.
    private Long createTime;

    private Long frameRate;

    private Long profileType;

    // Written false on insert and hidden from JSON; within this class only setDeleted can make it
    // true.
    @JsonIgnore
    private boolean deleted;

    @JsonIgnore
    private Date createDate;

    @JsonIgnore
    private Date updateDate;

    // JSON reads and writes this field under the name componentGuid, while the entity property
    // stays parentGuid.
    @JsonProperty("componentGuid")
    private String parentGuid;

    // Embedded groups keep their fields as columns of ssm_channel itself rather than in separate
    // tables.
    @Embedded
    private NetworkInformation networkInfo;

    @Embedded
    private Profile profile;

    @Embedded
    private SvmChannel svmChannel;

    private String maskList;


    // Channel-owned entity rows: CascadeType.ALL persists, merges and deletes them along with the
    // channel, and LAZY fetches them on first access.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @CollectionTable(name = "ssm_channel_entities_mapping",
            indexes = {@Index(name = "ssm_channel_entities_mapping_channel_index", columnList = "channelv2_guid")})
    private List<ChannelV2Entity> entities = new ArrayList<>();

    // Both mapping lists are the inverse side: the channel field of SiteChannelMapping and
    // UserGroupChannelMapping holds the link, so a new mapping must have its channel set as well
    // as being added here.
    @JsonIgnore
    @OneToMany(mappedBy = "channel", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<SiteChannelMapping> siteChannelMappingList = new ArrayList<>();

    @JsonIgnore
    @OneToMany(mappedBy = "channel", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<UserGroupChannelMapping> userGroupChannelMappingList = new ArrayList<>();

    // With no mappedBy, the channel side owns this list, so adding or removing a Preset here is
    // what changes the stored link.
    @JsonIgnore
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<Preset> presetList = new ArrayList<>();

    // Loaded lazily and hidden from JSON; clients see the separately stored parentGuid as
    // componentGuid, and setting one of the two does not change the other.
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    private ComponentV2 component;

    // Neither self-referencing list names the other through mappedBy, so JPA maps each one as its
    // own owning relation; linking two channels both ways takes an add to the childChannel of one
    // and to the parentChannel of the other.
    @JsonIgnore
    @ManyToMany
    private List<ChannelV2> childChannel = new ArrayList<>();

    @JsonIgnore
    @ManyToMany
    private List<ChannelV2> parentChannel = new ArrayList<>();

    private String systemGuid;

    // Subtype code checked by isSirenLight; being static, it is not a column.
    @JsonIgnore
    public static final long CHANNEL_SUBTYPE_SIRENLIGHT = 2;

    // Runs just before the first insert and overwrites createTime, both dates, deleted and
    // externalId, whatever was set earlier.
    @PrePersist
    void createdAt() {
        this.createTime = System.nanoTime();
        // createDate and updateDate share one Date object until updatedAt assigns a new one.
        this.createDate = this.updateDate = new Date();
        this.deleted = false;

        this.externalId = UUID.randomUUID().toString();
    }

    // Runs before each update flush; only updateDate moves.
    @PreUpdate
    void updatedAt() {
        this.updateDate = new Date();
    }

    @JsonIgnore
    public boolean isCameara() {
        // Compares the unboxed type with CAMERA's code 8192 (0x2000), so a sensor at 8193 gives
        // false.
        if (getType() == Type.CAMERA.getObjectType()) {
            return true;
        }

        return false;
    }

    @JsonIgnore
    public boolean isImmervisionLense() {
        // True only for lens type 0x100 or 0x200; any other value gives false.
        long type = this.getLensType();
        return (type == 0x100 || type == 0x200);
    }

    @JsonIgnore
    public long getUseAbsPTZ() {
        return 0;
    }

    @JsonIgnore
    public boolean useAbsolutePreset() {
        return false;
    }

    @JsonIgnore
    public boolean isSirenLight() {
        // Unboxes subType and compares it with 2, so subType 2 gives true and 3 gives false.
        return (this.subType == CHANNEL_SUBTYPE_SIRENLIGHT) ? true : false;
    }

    // Equality rests on guid alone, matching hashCode, so two instances loaded separately for the
    // same row compare equal and all other fields are ignored.
    @Override
    public boolean equals(Object o) {
        if (o instanceof ChannelV2) {
            if (((ChannelV2) o).getGuid().equals(this.getGuid())) {
                return true;
            }
        }
        return false;
    }

    // Derived from guid only, so it agrees with equals; a channel needs its generated guid before
    // it goes into a hash set or serves as a map key.
    @Override
    public int hashCode() {
        return this.getGuid().hashCode();
    }

    public boolean isExternal() {
        // Treats a null extension as not external: only a non-null true gives true.
        return (this.getExtension() != null && this.getExtension()) ? true : false;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getOid() {
        return this.oid;
    }

    public String getExternalId() {
        return this.externalId;
    }

    public Long getType() {
        return this.type;
    }

    public Long getParentType() {
        return this.parentType;
    }

    public Long getSubType() {
        return this.subType;
    }

    public Long getCapability() {
        return this.capability;
    }

    public String getName() {
        return this.name;
    }

    public String getName2() {
        return this.name2;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPeerAddress() {
        return this.peerAddress;
    }

    public Long getOrdering() {
        return this.ordering;
    }

    public Boolean getDisable() {
        return this.disable;
    }

    public Boolean getExtension() {
        return this.extension;
    }

    public Float getAngle() {
        return this.angle;
    }

    public Boolean getAudioOn() {
        return this.audioOn;
    }

    public Boolean getCovert() {
        return this.covert;
    }

    public Long getInstallType() {
        return this.installType;
    }

    public Boolean getVideoOn() {
        return this.videoOn;
    }

    public String getShortCut() {
        return this.shortCut;
    }

    public Long getLensType() {
        return this.lensType;
    }

    public Long getMediaProtocol() {
        return this.mediaProtocol;
    }

    public Long getPtzCap() {
        return this.ptzCap;
    }

    public Long getRelayType() {
        return this.relayType;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public Long getFrameRate() {
        return this.frameRate;
    }

    public Long getProfileType() {
        return this.profileType;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public Date getUpdateDate() {
        return this.updateDate;
    }

    public String getParentGuid() {
        return this.parentGuid;
    }

    public NetworkInformation getNetworkInfo() {
        return this.networkInfo;
    }

    public Profile getProfile() {
        return this.profile;
    }

    public SvmChannel getSvmChannel() {
        return this.svmChannel;
    }

    public String getMaskList() {
        return this.maskList;
    }

    public List<ChannelV2Entity> getEntities() {
        return this.entities;
    }

    public List<SiteChannelMapping> getSiteChannelMappingList() {
        return this.siteChannelMappingList;
    }

    public List<UserGroupChannelMapping> getUserGroupChannelMappingList() {
        return this.userGroupChannelMappingList;
    }

    public List<Preset> getPresetList() {
        return this.presetList;
    }

    public ComponentV2 getComponent() {
        return this.component;
    }

    public List<ChannelV2> getChildChannel() {
        return this.childChannel;
    }

    public List<ChannelV2> getParentChannel() {
        return this.parentChannel;
    }

    public String getSystemGuid() {
        return this.systemGuid;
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

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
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

    public void setMaskList(String maskList) {
        this.maskList = maskList;
    }

    public void setEntities(List<ChannelV2Entity> entities) {
        this.entities = entities;
    }

    public void setSiteChannelMappingList(List<SiteChannelMapping> siteChannelMappingList) {
        this.siteChannelMappingList = siteChannelMappingList;
    }

    public void setUserGroupChannelMappingList(List<UserGroupChannelMapping> userGroupChannelMappingList) {
        this.userGroupChannelMappingList = userGroupChannelMappingList;
    }

    public void setPresetList(List<Preset> presetList) {
        this.presetList = presetList;
    }

    public void setComponent(ComponentV2 component) {
        this.component = component;
    }

    public void setChildChannel(List<ChannelV2> childChannel) {
        this.childChannel = childChannel;
    }

    public void setParentChannel(List<ChannelV2> parentChannel) {
        this.parentChannel = parentChannel;
    }

    public void setSystemGuid(String systemGuid) {
        this.systemGuid = systemGuid;
    }

    // Named channel kinds keyed by their numeric object type code, the same code the type field
    // holds when isCameara compares against CAMERA.
    public enum Type {
        CAMERA(8192), // 0x2000
        SENSOR(8193), // 0x2001
        RELAY(8194), // 0x2002
        POS(8195);  // 0x2003

        private final int objectType;

        private Type(int value) {
            objectType = value;
        }

        public int getObjectType() {
            return objectType;
        }
    }

    // Static lookup from code to Type, filled once by the static block with all four constants;
    // for example, 8194 maps to RELAY, and a code with no constant gives null from get. Being
    // static, it is not mapped as a column.
    @JsonIgnore
    @Transient
    public static final Map<Integer, Type> channelTypeMaps = new HashMap<Integer, Type>();

    static {
        channelTypeMaps.put(ChannelV2.Type.CAMERA.getObjectType(), ChannelV2.Type.CAMERA);
        channelTypeMaps.put(ChannelV2.Type.SENSOR.getObjectType(), ChannelV2.Type.SENSOR);
        channelTypeMaps.put(ChannelV2.Type.RELAY.getObjectType(), ChannelV2.Type.RELAY);
        channelTypeMaps.put(ChannelV2.Type.POS.getObjectType(), ChannelV2.Type.POS);
    }
}
