/*
 * Maps a layout row in table ssm_layout together with its channels, panoramas, embedded map
 * entries, user-group mappings and owning user. Scalar fields are plain columns written through
 * setters. The two lifecycle callbacks stamp creation and update times, so callers do not set
 * them. The child lists are returned and stored by reference, so a caller edits the list from a
 * getter and the change reaches the database when the persistence context flushes.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
@Table(name = "ssm_layout")
@OnDelete(action = OnDeleteAction.CASCADE)
public class LayoutORM {

    /**
     * The string key is filled in by the SmUuidGenerator strategy when the entity is persisted, so
     * a new layout reaches save with guid still unset.
     */
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    @Id
    private String guid;

    private long type;
    private String parentGuid;
    private String name;
    private String nameExt;
    private String description;
    private long layoutType;
    private long screenMode;
    private long patternId;
    private String ownerShip;

    /**
     * Epoch milliseconds from a separate clock read than the one for createDate in firstCreate, so
     * the two can differ by a millisecond.
     */
    private long createTime;
    private Date createDate;
    private Date updateDate;

    /**
     * The child's layout field owns the foreign key, so a channel added here is only linked once
     * its own layout is set to this object. Cascade ALL carries saves and deletes down, but with
     * no orphan removal a channel dropped from the list stays in the table.
     */
    @OneToMany(mappedBy = "layout", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    protected List<LayoutChannelORM> layoutChannelList = new ArrayList<LayoutChannelORM>();

    /**
     * The same rule applies here through the child's layoutOrm field. A panorama taken out of
     * this list is deleted.
     */
    @OneToMany(mappedBy = "layoutOrm", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    protected List<PanoramaORM> layoutpanorama = new ArrayList<PanoramaORM>();

    /**
     * MapORM values have no identity of their own; they live in a collection table keyed by this
     * layout's guid and load lazily by default.
     */
    @ElementCollection
    protected List<MapORM> map = new ArrayList<MapORM>();

    /**
     * Hidden from JSON so serializing a layout does not touch this lazy list; deleting the layout
     * cascades to these mappings.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "layout", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<UserGroupLayoutMapping> userGroupLayoutMapping = new ArrayList<UserGroupLayoutMapping>();

    @JsonIgnore
    @ManyToOne
    protected UserORM user;

    /**
     * Overwrites any createTime, createDate or updateDate set earlier, and leaves createDate and
     * updateDate pointing at one Date object until updatedAt replaces the latter.
     */
    @PrePersist
    void firstCreate() {
        this.createTime = System.currentTimeMillis();
        this.createDate = this.updateDate = new Date();
    }

    /**
     * Only called when an UPDATE is flushed for this entity, so an unchanged layout keeps its old
     * updateDate; createTime and createDate are left alone.
     */
    @PreUpdate
    void updatedAt() {
        this.updateDate = new Date();
    }

    public String getGuid() {
        return guid;
    }

    public long getType() {
        return type;
    }

    public String getParentGuid() {
        return parentGuid;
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

    public long getLayoutType() {
        return layoutType;
    }

    public long getScreenMode() {
        return screenMode;
    }

    public long getPatternId() {
        return patternId;
    }

    public String getOwnerShip() {
        return ownerShip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public List<LayoutChannelORM> getLayoutChannelList() {
        return layoutChannelList;
    }

    public List<PanoramaORM> getLayoutpanorama() {
        return layoutpanorama;
    }

    public List<MapORM> getMap() {
        return map;
    }

    public List<UserGroupLayoutMapping> getUserGroupLayoutMapping() {
        return userGroupLayoutMapping;
    }

    public UserORM getUser() {
        return user;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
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

    public void setLayoutType(long layoutType) {
        this.layoutType = layoutType;
    }

    public void setScreenMode(long screenMode) {
        this.screenMode = screenMode;
    }

    public void setPatternId(long patternId) {
        this.patternId = patternId;
    }

    public void setOwnerShip(String ownerShip) {
        this.ownerShip = ownerShip;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setLayoutChannelList(List<LayoutChannelORM> layoutChannelList) {
        this.layoutChannelList = layoutChannelList;
    }

    /**
     * Orphan removal is tracked on the collection instance Hibernate loaded; editing that list in
     * place keeps the tracking, while passing a new list here replaces the tracked instance.
     */
    public void setLayoutpanorama(List<PanoramaORM> layoutpanorama) {
        this.layoutpanorama = layoutpanorama;
    }

    public void setMap(List<MapORM> map) {
        this.map = map;
    }

    public void setUserGroupLayoutMapping(List<UserGroupLayoutMapping> userGroupLayoutMapping) {
        this.userGroupLayoutMapping = userGroupLayoutMapping;
    }

    public void setUser(UserORM user) {
        this.user = user;
    }

}
