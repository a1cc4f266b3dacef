/*
 * Holds a pan, tilt and zoom position with an absolute-mode code and an index, plus three values
 * that are kept only in memory. The String getters format the doubles with String.valueOf, so a
 * pan of 10 gives "10.0" and 0.5 gives "0.5".
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class PTZInfo {
	
  public String getPanStr() {
    return String.valueOf(pan);
  }
  
  public String getTiltStr() {
    return String.valueOf(tilt);
  }
  
  public String getZoomStr() {
    return String.valueOf(zoom);
  }
  
  /**
   * A long code kept apart from the boolean isAbsPTZ; setting one never changes the other.
   */
  public long getIsAbsolute() {
    return isAbsolute;
  }

  public long getIndex() {
    return index;
  }

  public double getPan() {
    return pan;
  }

  public double getTilt() {
    return tilt;
  }

  public double getZoom() {
    return zoom;
  }

  public boolean isAbsPTZ() {
    return isAbsPTZ;
  }

  public boolean isSoftwarePTZ() {
    return isSoftwarePTZ;
  }

  public long getLenzType() {
    return lenzType;
  }

  public void setIsAbsolute(long isAbsolute) {
    this.isAbsolute = isAbsolute;
  }

  public void setIndex(long index) {
    this.index = index;
  }

  public void setPan(double pan) {
    this.pan = pan;
  }

  public void setTilt(double tilt) {
    this.tilt = tilt;
  }

  public void setZoom(double zoom) {
    this.zoom = zoom;
  }

  public void setAbsPTZ(boolean isAbsPTZ) {
    this.isAbsPTZ = isAbsPTZ;
  }

  public void setSoftwarePTZ(boolean isSoftwarePTZ) {
    this.isSoftwarePTZ = isSoftwarePTZ;
  }

  public void setLenzType(long lenzType) {
    this.lenzType = lenzType;
  }

  protected long                    isAbsolute;
  protected long                    index;
  protected double                  pan;
  protected double                  tilt;
  protected double                  zoom;
  /**
   * These three fields are excluded from JSON, so they are lost on a serialize and read round trip
   * and must be set in code after reading.
   */
  @JsonIgnore
  private boolean                   isAbsPTZ;
  @JsonIgnore
  private boolean                   isSoftwarePTZ;
  @JsonIgnore
  private long                      lenzType;
}
