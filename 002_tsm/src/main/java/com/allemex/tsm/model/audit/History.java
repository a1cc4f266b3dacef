/*
 * Holds one audit history entry as a Jackson-mapped bean. Each field is read and written under the
 * capitalised JSON key in its annotation, so renaming a Java field leaves the JSON unchanged.
 * Jackson builds instances through the no-argument constructor and fills them through the setters,
 * and the getters return the same values unchanged.
 */
package com.allemex.tsm.model.audit;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * The "history" root name applies only when the ObjectMapper wraps or unwraps root values;
 * otherwise the object maps as plain JSON.
 */
@JsonRootName("history")
public class History {

  @JsonProperty("SeqId")
  protected long seqId;  
  @JsonProperty("Name")
  protected String name; 
  @JsonProperty("Group")
  protected String group; 
  @JsonProperty("ActionType")
  protected String actionType; 
  @JsonProperty("PerformedAction")
  protected String performedAction; 
  @JsonProperty("Source")
  protected String source; 
  @JsonProperty("IPAddress")
  protected String ipAddress;
  /**
   * The date and time are kept as whatever string arrived; no format is parsed or checked here.
   */
  @JsonProperty("DateTime")
  protected String dateTime;

  
  public History() {}

  public long getSeqId() {
  
    return seqId;
  }

  
  public String getName() {
  
    return name;
  }
  
  public String getGroup() {
    
    return group;
  }
  
  public String getActionType() {
  
    return actionType;
  }

  
  public String getPerformedAction() {
  
    return performedAction;
  }

  
  public String getSource() {
  
    return source;
  }

  
  public String getIpAddress() {
  
    return ipAddress;
  }

  
  public String getDateTime() {
  
    return dateTime;
  }

  
  public void setSeqId(long seqId) {
  
    this.seqId = seqId;
  }

  
  public void setName(String name) {
  
    this.name = name;
  }

  public void setGroup(String group) {
    
    this.group = group;
  }

  public void setActionType(String actionType) {
  
    this.actionType = actionType;
  }

  
  public void setPerformedAction(String performedAction) {
  
    this.performedAction = performedAction;
  }

  
  public void setSource(String source) {
  
    this.source = source;
  }

  
  public void setIpAddress(String ipAddress) {
  
    this.ipAddress = ipAddress;
  }

  
  public void setDateTime(String dateTime) {
  
    this.dateTime = dateTime;
  }
}
