/*
 * Maps a server to the ssm_server table, indexed by type, and owns a cascaded set of ComponentV2
 * entities. Like ComponentV2 it embeds NetworkInformation, TimeZone and SvmComponent and stamps
 * creation and update times through lifecycle callbacks. It also hides the deleted flag, the audit
 * dates and the child set from JSON. It adds transcoder settings and a current domain reference,
 * and defines ServerType, whose long codes differ from its ordinal JSON form.
 */
package com.allemex.tsm.domain.component;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.allemex.tsm.domain.channel.NetworkInformation;
import com.allemex.tsm.service.common.Cryptography;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "ssm_server", indexes = {
        @Index(name = "ssm_server_type_index", columnList = "type")
})
public class Server {
    // Each constant pairs a long code from getType with a JSON value from getValue, and the two
    // differ. JSON gives the ordinal (mediagateway 0, vmg 1, ts 2), while getType gives 4097,
    // 0x1003 and 0x1004, where 4097 is 0x1001 in hex. Reordering the constants shifts the JSON
    // value but not the code.
    public enum ServerType {
        mediagateway(4097L),
        vmg(0x1003),
        ts(0x1004);

        private long type;

        ServerType(long type) {
            this.type = type;
        }

        public long getType() {
            return type;
        }

        @JsonValue
        public int getValue() {
            return this.ordinal();
        }
    }

    // guid comes from SmUuidGenerator on persist. Server keeps Object's equals and hashCode, so
    // equality here is by object reference.
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    @Id
    private String guid;
    private String oid;

    // type is an indexed raw Long with no tie to ServerType in this class. Storing a ServerType
    // code means passing getType(), since getValue() yields only the ordinal.
    private Long type;
    private Long capability;
    private String name;
    private String description;

    private Long ordering;
    private Boolean disable; // true : Disable
    // The transcoder flags and limits are stored as given with no range or unit check, and all
    // four stay null until set.
    private Boolean transcoderEnable;
    private Long transcoderMaxCpuUsage;
    private Long transcoderMaxMemoryUsage;
    private Boolean transcoderLicense;

    private Long createTime;

    // deleted is reset to false on persist and has no other use here; the callbacks below set the
    // dates.
    @JsonIgnore
    private boolean deleted;
    @JsonIgnore
    private Date createDate;
    @JsonIgnore
    private Date updateDate;

    @Embedded
    private NetworkInformation networkInfo;

    @Embedded
    private TimeZone timeZone;

    @Embedded
    private SvmComponent svmComponent;

    // Cascade ALL makes persisting, merging or removing a server do the same to every component in
    // the set, and OneToMany fetches lazily by default. With no mappedBy this mapping is separate
    // from ComponentV2.server and defaults to a join table. Because ComponentV2 hashes by guid, a
    // component needs its guid before it is added.
    @OneToMany(cascade = CascadeType.ALL)
    @JsonIgnore
    private Set<ComponentV2> componentList = new HashSet<>();

    // systemGuid and currentDomainGuid are plain string columns, not mapped relations, and nothing
    // here checks that they match existing rows.
    private String systemGuid;

    private String currentDomainGuid;

    // Runs before the first insert. Unlike ComponentV2 it sets no externalId; createDate and
    // updateDate again share one Date object.
    @PrePersist
    void firstCreate() {
        this.createTime = System.currentTimeMillis();
        this.createDate = this.updateDate = new Date();
        this.deleted = false;
    }

    // Refreshes updateDate before each update is flushed.
    @PreUpdate
    void updatedAt() {
        this.updateDate = new Date();
    }

    // Works like ComponentV2.getPassword: oid goes through encrypt on a new Cryptography for each
    // call, and the result is kept out of the table and out of JSON.
    @Transient
    @JsonIgnore
    public String getPassword() {
        Cryptography cryptography = new Cryptography();
        return cryptography.encrypt(this.oid);
    }

    public String getGuid() {
        return guid;
    }

    public String getOid() {
        return oid;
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

    public String getDescription() {
        return description;
    }

    public Long getOrdering() {
        return ordering;
    }

    public Boolean getDisable() {
        return disable;
    }

    public Boolean getTranscoderEnable() {
        return transcoderEnable;
    }

    public Long getTranscoderMaxCpuUsage() {
        return transcoderMaxCpuUsage;
    }

    public Long getTranscoderMaxMemoryUsage() {
        return transcoderMaxMemoryUsage;
    }

    public Boolean getTranscoderLicense() {
        return transcoderLicense;
    }

    public Long getCreateTime() {
        return createTime;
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

    // Returns the live set, so changes made to it are what cascade on the next flush.
    public Set<ComponentV2> getComponentList() {
        return componentList;
    }

    public String getSystemGuid() {
        return systemGuid;
    }

    public String getCurrentDomainGuid() {
        return currentDomainGuid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setOid(String oid) {
        this.oid = oid;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrdering(Long ordering) {
        this.ordering = ordering;
    }

    public void setDisable(Boolean disable) {
        this.disable = disable;
    }

    public void setTranscoderEnable(Boolean transcoderEnable) {
        this.transcoderEnable = transcoderEnable;
    }

    public void setTranscoderMaxCpuUsage(Long transcoderMaxCpuUsage) {
        this.transcoderMaxCpuUsage = transcoderMaxCpuUsage;
    }

    public void setTranscoderMaxMemoryUsage(Long transcoderMaxMemoryUsage) {
        this.transcoderMaxMemoryUsage = transcoderMaxMemoryUsage;
    }

    public void setTranscoderLicense(Boolean transcoderLicense) {
        this.transcoderLicense = transcoderLicense;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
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

    // Replaces the whole set; after a null is passed, getComponentList returns null to later
    // callers.
    public void setComponentList(Set<ComponentV2> componentList) {
        this.componentList = componentList;
    }

    public void setSystemGuid(String systemGuid) {
        this.systemGuid = systemGuid;
    }

    public void setCurrentDomainGuid(String currentDomainGuid) {
        this.currentDomainGuid = currentDomainGuid;
    }
}
