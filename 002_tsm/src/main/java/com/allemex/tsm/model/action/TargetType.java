/*
 * Names a target by a string ID, a parent ID and a numeric type code under the JSON keys ID,
 * ParentID and Type.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TargetType
{

  public String getId()
  {
    return id;
  }

  public String getParentID()
  {
    return parentID;
  }

  public long getType()
  {
    return type;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setParentID(String parentID)
  {
    this.parentID = parentID;
  }

  public void setType(long type)
  {
    this.type = type;
  }

  /**
   * Absent ID or ParentID keys leave null, while a missing Type reads as 0 because the field is a
   * primitive long.
   */
  @JsonProperty("ID")
  protected String id;
  @JsonProperty("ParentID")
  protected String parentID;
  @JsonProperty("Type")
  protected long   type;
}
