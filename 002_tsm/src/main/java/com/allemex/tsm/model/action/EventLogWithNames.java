/*
 * Pairs a LogMessage with display names for its event source and event type.
 */
package com.allemex.tsm.model.action;

import com.allemex.tsm.domain.LogMessage;

public class EventLogWithNames {

  public LogMessage getLog() {
    return log;
  }

  public String getEventSourceName() {
    return eventSourceName;
  }

  public String getEventTypeName() {
    return eventTypeName;
  }

  public void setLog(LogMessage log) {
    this.log = log;
  }

  public void setEventSourceName(String eventSourceName) {
    this.eventSourceName = eventSourceName;
  }

  public void setEventTypeName(String eventTypeName) {
    this.eventTypeName = eventTypeName;
  }

  /**
   * Only the log is set here; both names stay null until their setters run, so readers must allow
   * null names.
   */
  public EventLogWithNames(LogMessage log) {
    super();
    this.log = log;
  }

  private LogMessage log;
  private String eventSourceName;
  private String eventTypeName;

}
