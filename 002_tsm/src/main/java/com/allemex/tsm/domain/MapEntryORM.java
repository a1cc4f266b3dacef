/*
 * Persists one entry placed on a map as a row of ssm_map_entry. The row holds the entry's guid and
 * parent guid, type codes, name, planar position and angle, size, image name, and latitude and
 * longitude. Each entry points to its owning MapORM through a many-to-one field, and JPA lifecycle
 * callbacks keep the create and update timestamps current. Callers therefore set only the
 * descriptive fields and the map.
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
@Table(name="ssm_map_entry")
public class MapEntryORM {
    /**
     * Generated by the persistence provider on insert; a new entity holds 0 until then.
     */
    @Id
    @GeneratedValue
    private long id;
    private String mapEntryGuid;
    /**
     * Held as a plain string rather than a relation, so nothing here checks the parent guid
     * against any row.
     */
    private String mapEntryParentGuid;
    private long mapEntryType;
    private long mapEntrySubId;
    private long mapEntrySubType;
    private String mapEntryName;
    private float mapEntryCoordinateX;
    private float mapEntryCoordinateY;
    private float mapEntryAngle;
    private long mapEntrySize;
    private String mapEntryImageName;
    private float mapEntryLatitude;
    private float mapEntryLongitude;
    private Date createDate;
    private Date updateDate;

    /**
     * Owning side of the link that MapORM's lists name with mappedBy "map". This field, not
     * membership in the map's list, decides which map the row's foreign key points to.
     */
    @ManyToOne
    private MapORM map;

    /**
     * Runs before the first insert and gives both dates one shared Date, so a new row starts with
     * equal create and update times; any values set through setCreateDate or setUpdateDate before
     * persist are overwritten.
     */
    @PrePersist
    void firstCreate() {
        this.createDate = this.updateDate = new Date();
    }

    /**
     * Runs before an update is flushed and refreshes only updateDate, so createDate keeps the
     * value stored at insert.
     */
    @PreUpdate
    void updateAt() {
        this.updateDate = new Date();
    }

    public long getId() {
        return id;
    }

    public String getMapEntryGuid() {
        return mapEntryGuid;
    }

    public String getMapEntryParentGuid() {
        return mapEntryParentGuid;
    }

    public long getMapEntryType() {
        return mapEntryType;
    }

    public long getMapEntrySubId() {
        return mapEntrySubId;
    }

    public long getMapEntrySubType() {
        return mapEntrySubType;
    }

    public String getMapEntryName() {
        return mapEntryName;
    }

    public float getMapEntryCoordinateX() {
        return mapEntryCoordinateX;
    }

    public float getMapEntryCoordinateY() {
        return mapEntryCoordinateY;
    }

    public float getMapEntryAngle() {
        return mapEntryAngle;
    }

    public long getMapEntrySize() {
        return mapEntrySize;
    }

    public String getMapEntryImageName() {
        return mapEntryImageName;
    }

    public float getMapEntryLatitude() {
        return mapEntryLatitude;
    }

    public float getMapEntryLongitude() {
        return mapEntryLongitude;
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

    public void setMapEntryGuid(String mapEntryGuid) {
        this.mapEntryGuid = mapEntryGuid;
    }

    public void setMapEntryParentGuid(String mapEntryParentGuid) {
        this.mapEntryParentGuid = mapEntryParentGuid;
    }

    public void setMapEntryType(long mapEntryType) {
        this.mapEntryType = mapEntryType;
    }

    public void setMapEntrySubId(long mapEntrySubId) {
        this.mapEntrySubId = mapEntrySubId;
    }

    public void setMapEntrySubType(long mapEntrySubType) {
        this.mapEntrySubType = mapEntrySubType;
    }

    public void setMapEntryName(String mapEntryName) {
        this.mapEntryName = mapEntryName;
    }

    public void setMapEntryCoordinateX(float mapEntryCoordinateX) {
        this.mapEntryCoordinateX = mapEntryCoordinateX;
    }

    public void setMapEntryCoordinateY(float mapEntryCoordinateY) {
        this.mapEntryCoordinateY = mapEntryCoordinateY;
    }

    public void setMapEntryAngle(float mapEntryAngle) {
        this.mapEntryAngle = mapEntryAngle;
    }

    public void setMapEntrySize(long mapEntrySize) {
        this.mapEntrySize = mapEntrySize;
    }

    public void setMapEntryImageName(String mapEntryImageName) {
        this.mapEntryImageName = mapEntryImageName;
    }

    public void setMapEntryLatitude(float mapEntryLatitude) {
        this.mapEntryLatitude = mapEntryLatitude;
    }

    public void setMapEntryLongitude(float mapEntryLongitude) {
        this.mapEntryLongitude = mapEntryLongitude;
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
