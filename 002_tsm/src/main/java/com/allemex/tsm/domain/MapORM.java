/*
 * Persists one map as a row of ssm_map, with its view settings and timestamps. The settings cover
 * floor, mode, coordinates, zoom, angles, image size and dimensions, revision number, icon scale,
 * font size, text location and coordinate type. The map is the parent of two child lists, map
 * entries and link entries; each is mapped by the child's own map field and cascaded for every
 * operation, so saving or removing a map also saves or removes the children in its lists.
 * Lifecycle callbacks stamp the timestamps before insert and update.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_map")
public class MapORM {
    /**
     * Generated on insert; stays 0 on a new map until it is persisted.
     */
    @Id
    @GeneratedValue
    private long id;

    private String mapName;
    private String description;
    private long mapFloor;
    /**
     * A primitive boolean, so a new instance starts as false.
     */
    private boolean mapMode;
    private float coordinateX;
    private float coordinateY;
    private float coordinateZ;
    private float mapZoom;
    private long mapImageSize;
    private float angleX;
    private float angleY;
    private long mapImageWidth;
    private long  mapImageHeight;
    private long mapRevisionNumber;
    private float mapIconScale;
    private long mapFontSize;
    private long mapTextLocation;
    private long mapCoordType;
    private Date createDate;
    private Date updateDate;

    /**
     * Just before the first insert, sets both dates to one shared instant, overwriting anything
     * given through the setters.
     */
    @PrePersist
    void firstCreate() {
        this.createDate = this.updateDate = new Date();
    }

    /**
     * Refreshes updateDate before each update flush; createDate keeps its first value.
     */
    @PreUpdate
    void updateAt() {
        this.updateDate = new Date();
    }

    /**
     * Inverse side: the foreign key comes from each MapEntryORM's map field. An entry added to
     * this list must therefore also get setMap with this map, or it is stored without a link to
     * it. The list is loaded lazily on first access, and every operation on the map cascades to
     * the entries in it.
     */
    @OneToMany(mappedBy = "map", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    protected List<MapEntryORM> mapEntryList = new ArrayList<>();

    /**
     * The same rules as mapEntryList apply to link entries: each child needs its map field set,
     * the list loads lazily, and every operation cascades.
     */
    @OneToMany(mappedBy = "map", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    protected List<MapLinkEntryORM> mapLinkEntryList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getMapName() {
        return mapName;
    }

    public String getDescription() {
        return description;
    }

    public long getMapFloor() {
        return mapFloor;
    }

    public boolean isMapMode() {
        return mapMode;
    }

    public float getCoordinateX() {
        return coordinateX;
    }

    public float getCoordinateY() {
        return coordinateY;
    }

    public float getCoordinateZ() {
        return coordinateZ;
    }

    public float getMapZoom() {
        return mapZoom;
    }

    public long getMapImageSize() {
        return mapImageSize;
    }

    public float getAngleX() {
        return angleX;
    }

    public float getAngleY() {
        return angleY;
    }

    public long getMapImageWidth() {
        return mapImageWidth;
    }

    public long getMapImageHeight() {
        return mapImageHeight;
    }

    public long getMapRevisionNumber() {
        return mapRevisionNumber;
    }

    public float getMapIconScale() {
        return mapIconScale;
    }

    public long getMapFontSize() {
        return mapFontSize;
    }

    public long getMapTextLocation() {
        return mapTextLocation;
    }

    public long getMapCoordType() {
        return mapCoordType;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Returns the live list, so adding or removing elements changes what cascades on the next
     * save.
     */
    public List<MapEntryORM> getMapEntryList() {
        return mapEntryList;
    }

    public List<MapLinkEntryORM> getMapLinkEntryList() {
        return mapLinkEntryList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMapFloor(long mapFloor) {
        this.mapFloor = mapFloor;
    }

    public void setMapMode(boolean mapMode) {
        this.mapMode = mapMode;
    }

    public void setCoordinateX(float coordinateX) {
        this.coordinateX = coordinateX;
    }

    public void setCoordinateY(float coordinateY) {
        this.coordinateY = coordinateY;
    }

    public void setCoordinateZ(float coordinateZ) {
        this.coordinateZ = coordinateZ;
    }

    public void setMapZoom(float mapZoom) {
        this.mapZoom = mapZoom;
    }

    public void setMapImageSize(long mapImageSize) {
        this.mapImageSize = mapImageSize;
    }

    public void setAngleX(float angleX) {
        this.angleX = angleX;
    }

    public void setAngleY(float angleY) {
        this.angleY = angleY;
    }

    public void setMapImageWidth(long mapImageWidth) {
        this.mapImageWidth = mapImageWidth;
    }

    public void setMapImageHeight(long mapImageHeight) {
        this.mapImageHeight = mapImageHeight;
    }

    public void setMapRevisionNumber(long mapRevisionNumber) {
        this.mapRevisionNumber = mapRevisionNumber;
    }

    public void setMapIconScale(float mapIconScale) {
        this.mapIconScale = mapIconScale;
    }

    public void setMapFontSize(long mapFontSize) {
        this.mapFontSize = mapFontSize;
    }

    public void setMapTextLocation(long mapTextLocation) {
        this.mapTextLocation = mapTextLocation;
    }

    public void setMapCoordType(long mapCoordType) {
        this.mapCoordType = mapCoordType;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Replaces the list object itself; the entries in the new list still need their map field
     * pointing here to be linked.
     */
    public void setMapEntryList(List<MapEntryORM> mapEntryList) {
        this.mapEntryList = mapEntryList;
    }

    public void setMapLinkEntryList(List<MapLinkEntryORM> mapLinkEntryList) {
        this.mapLinkEntryList = mapLinkEntryList;
    }


}
