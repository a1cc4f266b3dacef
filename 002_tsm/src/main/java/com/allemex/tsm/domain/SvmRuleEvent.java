/*
 * Persists one event row tied to an SvmRule through a many-to-one link, so a rule can own several
 * such rows. Sender, flag, target and layout identifiers are stored as plain values, and JPA fills
 * the integer key on persist.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_svm_rule_event")
public class SvmRuleEvent {

  /**
   * The key comes from the provider's default generation strategy, so a new instance holds 0 until
   * it is persisted.
   */
  @Id
  @GeneratedValue
  private int id;

  private String senderID;
  private long senderType;
  private String eventFlag;

  private String targetID;
  private String wallLayoutID;
  private String monitorLayoutID;

  /**
   * This is the owning side: the foreign key column lives in this table, so setting this field is
   * what ties the row to its rule.
   */
  @ManyToOne
  private SvmRule svmRule;

  public int getId() {
    return id;
  }

  public String getSenderID() {
    return senderID;
  }

  public long getSenderType() {
    return senderType;
  }

  public String getEventFlag() {
    return eventFlag;
  }

  public String getTargetID() {
    return targetID;
  }

  public String getWallLayoutID() {
    return wallLayoutID;
  }

  public String getMonitorLayoutID() {
    return monitorLayoutID;
  }

  public SvmRule getSvmRule() {
    return svmRule;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setSenderID(String senderID) {
    this.senderID = senderID;
  }

  public void setSenderType(long senderType) {
    this.senderType = senderType;
  }

  public void setEventFlag(String eventFlag) {
    this.eventFlag = eventFlag;
  }

  public void setTargetID(String targetID) {
    this.targetID = targetID;
  }

  public void setWallLayoutID(String wallLayoutID) {
    this.wallLayoutID = wallLayoutID;
  }

  public void setMonitorLayoutID(String monitorLayoutID) {
    this.monitorLayoutID = monitorLayoutID;
  }

  public void setSvmRule(SvmRule svmRule) {
    this.svmRule = svmRule;
  }
}
