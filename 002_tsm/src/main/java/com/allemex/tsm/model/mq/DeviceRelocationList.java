/*
 * Carries a relocation request: a component type, the UID of the target component and a list of
 * DeviceLocation entries, each pairing a unit UID with a parent UID. Jackson maps the capitalized
 * keys onto the fields, and JAXB writes the fields in the propOrder sequence.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "componentType",
        "targetComponentUID",
        "deviceLocation"
})
@JsonRootName("DeviceRelocationList")
public class DeviceRelocationList {

    @JsonProperty("ComponentType")
    protected long componentType;
    @JsonProperty("TargetComponentUID")
    protected long targetComponentUID;
    // Left null until getDeviceLocation is first called, which then creates and keeps an empty
    // list; with no setter, entries are added through that returned list.
    @JsonProperty("DeviceLocation")
    protected List<DeviceLocation> deviceLocation;


    public long getComponentType() {
        return componentType;
    }

    public void setComponentType(long value) {
        this.componentType = value;
    }

    public long getTargetComponentUID() {
        return targetComponentUID;
    }

    public void setTargetComponentUID(long value) {
        this.targetComponentUID = value;
    }

    public List<DeviceLocation> getDeviceLocation() {
        if (deviceLocation == null) {
            deviceLocation = new ArrayList<>();
        }
        return this.deviceLocation;
    }
}
