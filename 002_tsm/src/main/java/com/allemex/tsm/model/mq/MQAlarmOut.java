/*
 * Message body for an alarm output: the shared MQUnit header plus a capability value and an event
 * status, both longs that read as 0 when absent from a message. JAXB writes the fields in the
 * propOrder sequence.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mqUnit",
        "unitCap",
        "eventStatus"
})
@JsonRootName("MQAlarmOut")
public class MQAlarmOut {

    // Stays null when a message omits MQUnit; nothing in this class creates one.
    @JsonProperty("MQUnit")
    protected MQUnit mqUnit;
    @JsonProperty("UnitCap")
    protected long unitCap;
    @JsonProperty("EventStatus")
    protected long eventStatus;

    public MQUnit getMQUnit() {
        return mqUnit;
    }

    public void setMQUnit(MQUnit value) {
        this.mqUnit = value;
    }

    public long getUnitCap() {
        return unitCap;
    }

    public void setUnitCap(long value) {
        this.unitCap = value;
    }

    public long getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(long value) {
        this.eventStatus = value;
    }
}
