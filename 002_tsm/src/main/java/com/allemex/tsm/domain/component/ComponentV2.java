/*
 * Maps one component, typed by ComponentType, to the ssm_component table, with indexes on
 * externalId and recorderType. Lifecycle callbacks stamp creation and update times and give
 * externalId a fresh random value on first persist. Each component points up to a Server through a
 * ManyToOne link and also through a parentGuid string serialized as serverGuid. It points down to
 * a lazily loaded, cascaded set of ChannelV2, and those links and the audit fields are hidden from
 * JSON. Equality and hashing use the generated guid alone.
 */
package com.allemex.tsm.domain.component;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.channel.NetworkInformation;
import com.allemex.tsm.service.common.Cryptography;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "ssm_component", indexes = {
        @Index(name = "ssm_component_externalId_index", columnList = "externalId"),
        @Index(name = "ssm_component_recorderType_index", columnList = "recorderType")
})
public class ComponentV2 {
    // JSON carries the ordinal through getValue, and with no @Enumerated on recorderType JPA also
    // stores that field by ordinal. Inserting or reordering constants therefore changes both
    // stored and sent values: camera is 2 and panorama is 9. getName gives the display label.
    public enum ComponentType {
        none("None"),
        dvr("DVR"),
        camera("Network Camera"),
        nvr("NVR"),
        encoder("Encoder"),
        recordingserver("RS"),
        iomodule("IO module"),
        ts("TS"),
        netiware("Net-i ware"),
        panorama("Panorama");

        private String name;

        ComponentType(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        @JsonValue
        public int getValue() {
            return this.ordinal();
        }
    }

    // SmUuidGenerator fills the key when the entity is persisted; until then guid is null, which
    // matters for equals and hashCode below.
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    @Id
    private String guid;
    // Used by getPassword, which encrypts it; otherwise it is stored as given.
    private String oid;

    // Unique across the table, and firstCreate sets it on persist, replacing any value assigned
    // earlier.
    @Column(unique = true)
    private String externalId;

    private Long type;
    private Long capability;
    private String name;
    private String name2;
    private String description;
    private String peerAddress;
    private Long ordering;

    private Boolean disable; // true: Disable
    private Boolean extension;
    private ComponentType recorderType;
    private String userAuthorityKey;

    private Long createTime;
    private Boolean configurable;

    // deleted is forced to false on persist and nothing in this class reads it; it and the two
    // dates are kept out of JSON.
    @JsonIgnore
    private boolean deleted;
    @JsonIgnore
    private Date createDate;
    @JsonIgnore
    private Date updateDate;

    // These three embeddables add their columns to ssm_component, and NetworkInformation brings
    // its nested address, port and password columns too.
    @Embedded
    private NetworkInformation networkInfo;
    @Embedded
    private TimeZone timeZone;
    @Embedded
    private SvmComponent svmComponent;

    // Read and written in JSON as serverGuid. It is a plain column apart from server, so updating
    // one does not update the other.
    @JsonProperty("serverGuid")
    private String parentGuid; // 부모 서버 guid

    // Holds the foreign key to Server. Server.componentList is mapped without mappedBy, so each
    // side is its own mapping and must be set on its own.
    @ManyToOne
    @JsonIgnore
    private Server server;

    // Cascade ALL makes saving, merging or removing this component do the same to its channels.
    // The set loads lazily, so reading it outside an open session may fail, and with no mappedBy
    // or join column JPA maps it through a join table by default.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonIgnore
    private Set<ChannelV2> channelList = new HashSet<>();

    private String systemGuid;

    // Runs before the first insert. createTime and both dates come from the clock, with createDate
    // and updateDate pointing at one shared Date object. externalId gets a new random UUID string,
    // 36 characters in the 8-4-4-4-12 hex form.
    @PrePersist
    void firstCreate() {
        this.createTime = System.currentTimeMillis();
        this.createDate = this.updateDate = new Date();
        this.deleted = false;

        this.externalId = UUID.randomUUID().toString();
    }

    // Runs before each update is flushed, so updateDate follows the last write while createDate
    // stays as first set.
    @PreUpdate
    void updatedAt() {
        this.updateDate = new Date();
    }

    // Returns oid run through encrypt on a new Cryptography made for each call. @Transient keeps
    // the result out of the table and @JsonIgnore keeps it out of JSON.
    @Transient
    @JsonIgnore
    public String getPassword() {
        Cryptography cryptography = new Cryptography();
        return cryptography.encrypt(this.oid);
    }

    // Adds into the set already held rather than replacing it, so earlier channels stay. Entries
    // equal under ChannelV2's equals and hashCode are kept once, and a null list makes addAll
    // throw NullPointerException.
    @JsonIgnore
    public void addChannelList(List<ChannelV2> channelList){
        this.getChannelList().addAll(channelList);
    }

    // Equality rests on guid alone, so two separately loaded objects for the same row compare
    // equal. If the argument's guid is null this throws NullPointerException; if only this guid is
    // null the result is false.
    @Override
    public boolean equals(Object o) {
        if (o instanceof ComponentV2) {
            if (((ComponentV2) o).getGuid().equals(this.getGuid()))
                return true;
        }

        return false;
    }

    // Matches equals by hashing guid and throws NullPointerException while guid is still null, so
    // an unsaved component cannot be put into a HashSet such as Server.componentList.
    @Override
    public int hashCode() {
        return this.getGuid().hashCode();
    }

    // Treats a null extension as false. The null check must come first because the == true
    // comparison unboxes the Boolean.
    public boolean isExternal(){
        return (this.getExtension() != null && this.getExtension() == true);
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

    public ComponentType getRecorderType() {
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

    public boolean isDeleted() {
        return deleted;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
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

    public Server getServer() {
        return server;
    }

    // Returns the live set, so callers change the mapped collection directly.
    public Set<ChannelV2> getChannelList() {
        return channelList;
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

    public void setRecorderType(ComponentType recorderType) {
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

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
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

    public void setServer(Server server) {
        this.server = server;
    }

    // Replaces the whole set; after a null is passed, addChannelList throws on its next call.
    public void setChannelList(Set<ChannelV2> channelList) {
        this.channelList = channelList;
    }

    public void setSystemGuid(String systemGuid) {
        this.systemGuid = systemGuid;
    }
}
