/*
 * Message body for an alarm input, pairing the shared MQUnit header with one long capability value
 * that reads as 0 when a message omits it.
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
        "unitCap0020"
})
@JsonRootName("MQAlarmIn")
public class MQAlarmIn {

    @JsonProperty("MQUnit")
    protected MQUnit mqUnit;
    // Jackson binds this field only to the key spelled exactly as annotated, including its
    // trailing space.
    @JsonProperty("UnitCap ")
    protected long unitCap0020;

    public MQUnit getMQUnit() {
        return mqUnit;
    }

    public void setMQUnit(MQUnit value) {
        this.mqUnit = value;
    }

    public long getUnitCap_0020() {
        return unitCap0020;
    }

    public void setUnitCap_0020(long value) {
        this.unitCap0020 = value;
    }
}
