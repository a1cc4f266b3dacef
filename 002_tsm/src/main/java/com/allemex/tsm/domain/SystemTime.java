/*
 * Plain, non-persisted holder pairing a millisecond count with a formatted string. Nothing here
 * keeps the two consistent; the caller supplies both.
 */
package com.allemex.tsm.domain;

public class SystemTime {

  long milliSeconds;
  String formattedTime;

  /**
   * Leaves the fields at 0 and null so the object can be filled through setters.
   */
  public SystemTime() {
    ;
  }

  public SystemTime(long milliSeconds, String formattedTime) {
    this.milliSeconds = milliSeconds;
    this.formattedTime = formattedTime;
  }

  public long getMilliSeconds() {
    return milliSeconds;
  }

  public String getFormattedTime() {
    return formattedTime;
  }

  public void setMilliSeconds(long milliSeconds) {
    this.milliSeconds = milliSeconds;
  }

  public void setFormattedTime(String formattedTime) {
    this.formattedTime = formattedTime;
  }
}
