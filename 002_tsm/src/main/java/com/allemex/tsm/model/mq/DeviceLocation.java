/*
 * Pairs a unit's UID with the UID of its parent, one entry in the DeviceLocation list of
 * DeviceRelocationList. Both values are primitive longs, so a key missing from a message leaves
 * them at 0.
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
        "parentUID"
})
@JsonRootName("DeviceLocation")
public class DeviceLocation {

    @JsonProperty("UID")
    protected long uid;
    @JsonProperty("ParentUID")
    protected long parentUID;

    public long getUID() {
        return uid;
    }

    public void setUID(long value) {
        this.uid = value;
    }

    public long getParentUID() {
        return parentUID;
    }

    public void setParentUID(long value) {
        this.parentUID = value;
    }

}
