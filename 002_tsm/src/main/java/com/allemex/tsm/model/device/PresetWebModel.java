/*
 * Carries one camera preset for JSON (camera UID, index, name, and pan, tilt and zoom as floats),
 * each field under a capitalized key. getDomain turns it into a Preset object.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.domain.Preset;

public class PresetWebModel {

    @JsonProperty("CameraUID")
    protected String cameraUID;
    @JsonProperty("Index")
    protected long index;
    @JsonProperty("Name")
    protected String name;
    @JsonProperty("Pan")
    protected float pan;
    @JsonProperty("Tilt")
    protected float tilt;
    @JsonProperty("Zoom")
    protected float zoom;

    @JsonIgnore
    public Preset getDomain(){

        // Builds a new Preset on each call, copying name, index, pan, tilt and zoom. cameraUID is
        // not copied onto the result, and @JsonIgnore keeps this method from showing up as a
        // domain property in the output.
        Preset d = new Preset();
        d.setName(this.getName());
        d.setIndex(this.getIndex());
        d.setPan(this.getPan());
        d.setTilt(this.getTilt());
        d.setZoom(this.getZoom());

        return d;
    }


    public String getCameraUID() {
        return cameraUID;
    }

    public long getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public float getPan() {
        return pan;
    }

    public float getTilt() {
        return tilt;
    }

    public float getZoom() {
        return zoom;
    }

    public void setCameraUID(String cameraUID) {
        this.cameraUID = cameraUID;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPan(float pan) {
        this.pan = pan;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
