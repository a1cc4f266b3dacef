/*
 * Persists one link marker on a map as a row of ssm_map_link_entry. The marker names another
 * layout by guid and carries its own type, name, position, angle and image. Like map entries, it
 * belongs to a MapORM through a many-to-one field and stamps its dates in lifecycle callbacks.
 */
package com.allemex.tsm.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(name= "ssm_map_link_entry")
public class MapLinkEntryORM {
    /**
     * Assigned by the provider on insert; 0 on a new instance.
     */
    @Id
    @GeneratedValue
    private long id;
    /**
     * The linked layout is held only as a guid string, so nothing here ties it to an existing row.
     */
    private String linkEntryLinkedLayoutGuid;
    private long linkEntryType;
    private String linkEntryName;
    private float linkEntryCoordinateX;
    private float linkEntryCoordinateY;
    private float linkEntryAngle;
    private String linkEntryImageName;
    private Date createDate;
    private Date updateDate;

    /**
     * Owning side of MapORM.mapLinkEntryList's mappedBy "map"; setting this field is what stores
     * the foreign key.
     */
    @ManyToOne
    private MapORM map;

    /**
     * Just before the first insert, sets createDate and updateDate to the same instant, replacing
     * any values set earlier.
     */
    @PrePersist
    void firstCreate() {
        this.createDate = this.updateDate = new Date();
    }

    /**
     * Called before each update flush; only updateDate moves.
     */
    @PreUpdate
    void updateAt() {
        this.updateDate = new Date();
    }

    public long getId() {
        return id;
    }

    public String getLinkEntryLinkedLayoutGuid() {
        return linkEntryLinkedLayoutGuid;
    }

    public long getLinkEntryType() {
        return linkEntryType;
    }

    public String getLinkEntryName() {
        return linkEntryName;
    }

    public float getLinkEntryCoordinateX() {
        return linkEntryCoordinateX;
    }

    public float getLinkEntryCoordinateY() {
        return linkEntryCoordinateY;
    }

    public float getLinkEntryAngle() {
        return linkEntryAngle;
    }

    public String getLinkEntryImageName() {
        return linkEntryImageName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public MapORM getMap() {
        return map;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinkEntryLinkedLayoutGuid(String linkEntryLinkedLayoutGuid) {
        this.linkEntryLinkedLayoutGuid = linkEntryLinkedLayoutGuid;
    }

    public void setLinkEntryType(long linkEntryType) {
        this.linkEntryType = linkEntryType;
    }

    public void setLinkEntryName(String linkEntryName) {
        this.linkEntryName = linkEntryName;
    }

    public void setLinkEntryCoordinateX(float linkEntryCoordinateX) {
        this.linkEntryCoordinateX = linkEntryCoordinateX;
    }

    public void setLinkEntryCoordinateY(float linkEntryCoordinateY) {
        this.linkEntryCoordinateY = linkEntryCoordinateY;
    }

    public void setLinkEntryAngle(float linkEntryAngle) {
        this.linkEntryAngle = linkEntryAngle;
    }

    public void setLinkEntryImageName(String linkEntryImageName) {
        this.linkEntryImageName = linkEntryImageName;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setMap(MapORM map) {
        this.map = map;
    }

}
