/*
 * Persists a user's handling of a logged event: status, confirm time, keyword, description and who
 * acted. getWebModel merges these fields with a separate LogMessage into an EventMessage. The
 * event type, source and timing come from the log, and the user response comes from this entity.
 * Times pass through convertTimeToSecond, which turns millisecond-sized values into seconds.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.allemex.tsm.model.event.EventMessage;

import java.util.Date;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_user_log_message")
public class UserLogMessage {

  @Id
  @GeneratedValue
  private long id;

  private String logId;
  private int status;
  private Date registeredTime;
  private String userUid;
  private String userId;
  private String userGroupUid;
  private String userKeyword;
  private long confirmTime;
  private String userDescription;

  /**
   * Stamps registeredTime once before the first insert, replacing any value set earlier. No update
   * callback exists, so it keeps that first time.
   */
  @PrePersist
  void createdAt() {
    registeredTime = new Date();
  }

  /**
   * originalLog must not be null, because it is read for type, source and times. Its parameter map
   * is copied entry by entry only when present, so a null map adds no parameters.
   */
  @JsonIgnore
  public EventMessage getWebModel(LogMessage originalLog) {
    EventMessage event = new EventMessage();
    event.setId(getLogId());
    event.setStatus(getStatus());
    event.setConfirmTime(convertTimeToSecond(getConfirmTime()));
    event.setResultDescription(getUserDescription());
    event.setResultKeyword(getUserKeyword());
    event.setUserID(getUserId());
    event.setType(originalLog.getLogType());
    event.setSourceType(originalLog.getLogCategory());
    event.setSubType(originalLog.getLogSubType());
    event.setDetectionTime(convertTimeToSecond(originalLog.getDetectionTime()));
    event.setOccurrenceTime(convertTimeToSecond(originalLog.getOccurrenceTime()));
    event.setSourceID(originalLog.getSourceUid());
    event.setSourceParentID(originalLog.getSourcePid());
    if (originalLog.getParameter() != null) {
      for (Map.Entry<String, String> entry : originalLog.getParameter().entrySet()) {
        event.addParameter(entry.getKey(), entry.getValue());
      }
    }
    return event;
  }


  /**
   * Null or negative input gives 0. Values strictly between 9999999999 and 9999999999999, that is
   * 11 to 13 digits, are divided by 1000, so 1500000000000 becomes 1500000000. Zero also goes
   * through the division and stays 0. Anything else, such as the 10-digit 1500000000, is returned
   * unchanged.
   */
  private long convertTimeToSecond(Long time){
    if(time == null || time < 0){
      return 0L;
    }else if(time == 0 || (time > 9999999999L && time < 9999999999999L)){
      return time / 1000;
    }
    return time;
  }

  public long getId() {
    return id;
  }

  public String getLogId() {
    return logId;
  }

  public int getStatus() {
    return status;
  }

  public Date getRegisteredTime() {
    return registeredTime;
  }

  public String getUserUid() {
    return userUid;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserGroupUid() {
    return userGroupUid;
  }

  public String getUserKeyword() {
    return userKeyword;
  }

  public long getConfirmTime() {
    return confirmTime;
  }

  public String getUserDescription() {
    return userDescription;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLogId(String logId) {
    this.logId = logId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setRegisteredTime(Date registeredTime) {
    this.registeredTime = registeredTime;
  }

  public void setUserUid(String userUid) {
    this.userUid = userUid;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setUserGroupUid(String userGroupUid) {
    this.userGroupUid = userGroupUid;
  }

  public void setUserKeyword(String userKeyword) {
    this.userKeyword = userKeyword;
  }

  public void setConfirmTime(long confirmTime) {
    this.confirmTime = confirmTime;
  }

  public void setUserDescription(String userDescription) {
    this.userDescription = userDescription;
  }
}
