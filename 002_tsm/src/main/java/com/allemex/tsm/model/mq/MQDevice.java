/*
 * Message body for a generic device: the shared MQUnit header, a second address string, a
 * capability value, version text and a priority. Values are set and read as given, with Jackson
 * using the capitalized @JsonProperty keys and JAXB writing the fields in the propOrder sequence.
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
        "address2",
        "unitCap",
        "version",
        "priority"
})
@JsonRootName("MQDevice")
public class MQDevice {

    @JsonProperty("MQUnit")
    protected MQUnit mqUnit;
    @JsonProperty("Address2")
    protected String address2;
    @JsonProperty("UnitCap")
    protected long unitCap;
    @JsonProperty("Version")
    protected String version;
    // A long that reads as 0 when a message leaves it out; this class does no ordering by it.
    @JsonProperty("Priority")
    protected long priority;

    public MQUnit getMQUnit() {
        return mqUnit;
    }

    public void setMQUnit(MQUnit value) {
        this.mqUnit = value;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String value) {
        this.address2 = value;
    }

    public long getUnitCap() {
        return unitCap;
    }

    public void setUnitCap(long value) {
        this.unitCap = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long value) {
        this.priority = value;
    }
}
