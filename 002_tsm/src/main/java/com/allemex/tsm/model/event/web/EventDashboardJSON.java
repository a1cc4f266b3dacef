/*
 * Plain bean with six string properties and no annotations, so the JSON keys follow the bean
 * names, such as occurrenceDateTime. Values are stored as given, with no formatting or checks
 * here; callers must supply text that is ready to show.
 */
package com.allemex.tsm.model.event.web;

/**
 * One event row of the event dashboard, with display strings only.
 */
public class EventDashboardJSON {

    /**
     * A preformatted string rather than a Date, so any sorting on it compares text, not time.
     */
    private String occurrenceDateTime;

    private String location;

    private String status;

    private String type;

    private String severity;

    private String source;

    public String getOccurrenceDateTime() {
        return occurrenceDateTime;
    }

    public void setOccurrenceDateTime(String occurrenceDateTime) {
        this.occurrenceDateTime = occurrenceDateTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
