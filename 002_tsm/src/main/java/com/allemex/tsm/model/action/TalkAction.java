/*
 * Identifies a talk channel on a camera by a numeric camera id and a talk index, mapped to the
 * JSON keys CamUID and TalkIndex.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("TalkAction")
public class TalkAction
{

  /**
   * A camera 5 with talk index 1 prints as TalkAction [camUID=5, talkIndex=1]; missing values show
   * as 0.
   */
  @Override
  public String toString()
  {
    return "TalkAction [camUID=" + camUID + ", talkIndex=" + talkIndex + "]";
  }

  public long getCamUID()
  {
    return camUID;
  }

  public long getTalkIndex()
  {
    return talkIndex;
  }

  public void setCamUID(long camUID)
  {
    this.camUID = camUID;
  }

  public void setTalkIndex(long talkIndex)
  {
    this.talkIndex = talkIndex;
  }

  @JsonProperty("CamUID")
  protected long camUID;
  @JsonProperty("TalkIndex")
  protected long talkIndex;
}
