/*
 * Common header embedded in the alarm, camera and device messages, carrying a unit's UID, a status
 * code and a change flag. Because the fields are primitives, absent keys read as 0 or false rather
 * than null.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uid",
        "status",
        "changeActive"
})
@JsonRootName("MQUnit")
public class MQUnit {

    @JsonProperty("UID")
    protected long uid;
    @JsonProperty("Status")
    protected long status;
    @JsonProperty("ChangeActive")
    protected boolean changeActive;

    public long getUID() {
        return uid;
    }

    public void setUID(long value) {
        this.uid = value;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long value) {
        this.status = value;
    }

    // Uses the is prefix, which Jackson and bean tools recognize for a boolean property.
    public boolean isChangeActive() {
        return changeActive;
    }

    public void setChangeActive(boolean value) {
        this.changeActive = value;
    }
}
