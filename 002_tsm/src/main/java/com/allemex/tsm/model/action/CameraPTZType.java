/*
 * Carries a camera id, camera type code, action type code and an optional PTZInfo preset for one
 * camera movement; MetaInfoType collects these into its CameraPTZ list.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("CameraPTZType")
public class CameraPTZType {

  public String getCamID() {
    return camID;
  }

  public long getCameraType() {
    return cameraType;
  }

  public long getActionType() {
    return actionType;
  }

  public PTZInfo getPresetInfo() {
    return presetInfo;
  }

  public void setCamID(String camID) {
    this.camID = camID;
  }

  public void setCameraType(long cameraType) {
    this.cameraType = cameraType;
  }

  public void setActionType(long actionType) {
    this.actionType = actionType;
  }

  public void setPresetInfo(PTZInfo presetInfo) {
    this.presetInfo = presetInfo;
  }

  /**
   * The type codes are primitive longs, so a missing JSON value reads as 0, while camID and
   * presetInfo stay null.
   */
  protected String  camID;
  protected long    cameraType;
  protected long    actionType;
  protected PTZInfo presetInfo;
}
