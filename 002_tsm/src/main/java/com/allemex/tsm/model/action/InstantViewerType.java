/*
 * Holds a camera id and a device id, mapped by Jackson to the capitalized JSON keys CamID and
 * DeviceID; either stays null when its key is absent.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InstantViewerType {

  public String getCamID() {
    return camID;
  }

  public String getDeviceID() {
    return deviceID;
  }

  public void setCamID(String camID) {
    this.camID = camID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }

  @JsonProperty("CamID")
  protected String camID;
  @JsonProperty("DeviceID")
  protected String deviceID;
}
