/*
 * Groups the optional parts attached to an action: an event-message notification, an
 * instant-viewer target and a list of camera PTZ requests, each under its capitalized JSON key.
 * Any part not set is null, including the PTZ list until something is added.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.allemex.tsm.model.event.mq.EventMessageNotification;

import java.util.ArrayList;
import java.util.List;

@JsonRootName("MetaInfoType")
public class MetaInfoType
{


  public EventMessageNotification getEventMessageNotification()
  {
    return eventMessageNotification;
  }

  public InstantViewerType getInstantViewer()
  {
    return instantViewer;
  }

  public List<CameraPTZType> getCameraPTZ()
  {
    return cameraPTZ;
  }

  public void setEventMessageNotification(EventMessageNotification eventMessageNotification)
  {
    this.eventMessageNotification = eventMessageNotification;
  }

  public void setInstantViewer(InstantViewerType instantViewer)
  {
    this.instantViewer = instantViewer;
  }


  /**
   * Creates the list on first use so callers can add without setting one first; after setCameraPTZ
   * it appends to the list that was passed in, so the caller sees the added entry too.
   */
  public void addCameraPTZ(CameraPTZType cameraPTZType)
  {
    if(cameraPTZ == null)
    {
      cameraPTZ = new ArrayList<>();
    }
    cameraPTZ.add(cameraPTZType);
  }

  public void setCameraPTZ(List<CameraPTZType> cameraPTZ)
  {
    this.cameraPTZ = cameraPTZ;
  }

  @JsonProperty("EventMessageNotification")
  protected EventMessageNotification eventMessageNotification;
  @JsonProperty("InstantViewer")
  protected InstantViewerType instantViewer;
  @JsonProperty("CameraPTZ")
  protected List<CameraPTZType> cameraPTZ;
}
