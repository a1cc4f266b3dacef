/*
 * Persists the pan and tilt settings of one camera on a layout as a row of ssm_panorama. The row
 * holds start and end tilt and pan angles, tiltMoveValue and panMoveValue, and holizontalFov and
 * verticalFov. It belongs to a LayoutORM through a many-to-one field, declares PanoramaID as its
 * id class, and stamps create and last update times in lifecycle callbacks.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_panorama")
@IdClass(PanoramaID.class)
public class PanoramaORM {

    /**
     * Generated on insert and ignored by Jackson, so serialized panoramas carry no index.
     */
    @Id
    @GeneratedValue
    @JsonIgnore
    private long index;

    protected String cameraGuid;
    protected long startTiltAngle;
    protected long endTiltAngle;
    protected long startPanAngle;
    protected long endPanAngle;
    protected long tiltMoveValue;
    protected long panMoveValue;
    /**
     * The two field-of-view values are floats, while the angles and move values are longs.
     */
    protected float holizontalFov;
    protected float verticalFov;

    private Date createTime;
    private Date lastUpdateTime;

    /**
     * Before the first insert, createTime and lastUpdateTime take one shared Date, overwriting any
     * values set through the setters.
     */
    @PrePersist
    void firstCreate() {
        this.createTime = this.lastUpdateTime = new java.util.Date();
    }

    /**
     * Before each update flush, only lastUpdateTime is refreshed.
     */
    @PreUpdate
    void updateAt() {
        this.lastUpdateTime = new java.util.Date();
    }

    /**
     * Owning side of the layout link, so this field sets the stored foreign key; its name matches
     * the layoutOrm field of PanoramaID.
     */
    @ManyToOne
    protected LayoutORM layoutOrm;

    public long getIndex() {
        return index;
    }

    public String getCameraGuid() {
        return cameraGuid;
    }

    public long getStartTiltAngle() {
        return startTiltAngle;
    }

    public long getEndTiltAngle() {
        return endTiltAngle;
    }

    public long getStartPanAngle() {
        return startPanAngle;
    }

    public long getEndPanAngle() {
        return endPanAngle;
    }

    public long getTiltMoveValue() {
        return tiltMoveValue;
    }

    public long getPanMoveValue() {
        return panMoveValue;
    }

    public float getHolizontalFov() {
        return holizontalFov;
    }

    public float getVerticalFov() {
        return verticalFov;
    }

    public LayoutORM getLayoutOrm() {
        return layoutOrm;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setCameraGuid(String cameraGuid) {
        this.cameraGuid = cameraGuid;
    }

    public void setStartTiltAngle(long startTiltAngle) {
        this.startTiltAngle = startTiltAngle;
    }

    public void setEndTiltAngle(long endTiltAngle) {
        this.endTiltAngle = endTiltAngle;
    }

    public void setStartPanAngle(long startPanAngle) {
        this.startPanAngle = startPanAngle;
    }

    public void setEndPanAngle(long endPanAngle) {
        this.endPanAngle = endPanAngle;
    }

    public void setTiltMoveValue(long tiltMoveValue) {
        this.tiltMoveValue = tiltMoveValue;
    }

    public void setPanMoveValue(long panMoveValue) {
        this.panMoveValue = panMoveValue;
    }

    public void setHolizontalFov(float holizontalFov) {
        this.holizontalFov = holizontalFov;
    }

    public void setVerticalFov(float verticalFov) {
        this.verticalFov = verticalFov;
    }

    public void setLayoutOrm(LayoutORM layoutOrm) {
        this.layoutOrm = layoutOrm;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
