/*
 * Stores five Long values (high, medium, low, record and recordEvent) as a field-access JPA
 * embeddable. Each starts at 0 on a new object, and all five are flattened into the table of
 * whatever embeds it.
 */
package com.allemex.tsm.domain.channel;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

@Embeddable
@Access(AccessType.FIELD)
public class Profile implements java.io.Serializable {
    Long high = 0L;
    Long medium = 0L;
    Long low = 0L;
    Long record = 0L;
    Long recordEvent = 0L;

    public Long getHigh() { return high; }
    public Long getMedium() { return medium; }
    public Long getLow() { return low; }
    public Long getRecord() { return record; }
    public Long getRecordEvent() { return recordEvent; }

    public void setHigh(Long high) { this.high = high; }
    public void setMedium(Long medium) { this.medium = medium; }
    public void setLow(Long low) { this.low = low; }
    public void setRecord(Long record) { this.record = record; }
    public void setRecordEvent(Long recordEvent) { this.recordEvent = recordEvent; }
}
