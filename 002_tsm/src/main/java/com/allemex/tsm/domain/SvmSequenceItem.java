/*
 * Persists one step of a sequence: a wall and monitor layout pair, its position and its duration.
 * It keeps no reference to its sequence, because SvmSequence holds that link.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_svm_sequence_item")
public class SvmSequenceItem {

  @Id
  @GeneratedValue
  private Long id;

  /**
   * Wrapper types let seqOrder and duration stay null when unset, where a primitive would default
   * to 0.
   */
  private Long seqOrder;

  private String wallLayoutID;
  private String monitorLayoutID;
  private Long duration;

  public Long getId() {
    return id;
  }

  public Long getSeqOrder() {
    return seqOrder;
  }

  public String getWallLayoutID() {
    return wallLayoutID;
  }

  public String getMonitorLayoutID() {
    return monitorLayoutID;
  }

  public Long getDuration() {
    return duration;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setSeqOrder(Long seqOrder) {
    this.seqOrder = seqOrder;
  }

  public void setWallLayoutID(String wallLayoutID) {
    this.wallLayoutID = wallLayoutID;
  }

  public void setMonitorLayoutID(String monitorLayoutID) {
    this.monitorLayoutID = monitorLayoutID;
  }

  public void setDuration(Long duration) {
    this.duration = duration;
  }
}
