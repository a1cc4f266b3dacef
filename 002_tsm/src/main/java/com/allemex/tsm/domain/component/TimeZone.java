/*
 * Stores a time-zone description as a JPA embeddable with field access: a bias, a GMT value, a DST
 * on-flag and DST start and end kept as strings, handled only through plain accessors.
 */
package com.allemex.tsm.domain.component;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

@Embeddable
@Access(AccessType.FIELD)
public class TimeZone {

  public Long getBias() {
    return bias;
  }

  public String getEndDst() {
    return endDst;
  }

  public Long getGmt() {
    return gmt;
  }

  public String getStartDst() {
    return startDst;
  }

  public Boolean getUseDst() {
    return useDst;
  }

  public void setBias(Long bias) {
    this.bias = bias;
  }

  public void setEndDst(String endDst) {
    this.endDst = endDst;
  }

  public void setGmt(Long gmt) {
    this.gmt = gmt;
  }

  public void setStartDst(String startDst) {
    this.startDst = startDst;
  }

  public void setUseDst(Boolean useDst) {
    this.useDst = useDst;
  }

  /**
   * Package-private fields are mapped directly; all are boxed, so an unset column loads as null
   * and useDst must be checked before unboxing.
   */
  Long    bias;
  String  endDst;
  Long    gmt;
  String  startDst;
  Boolean useDst;
}
