/*
 * Holds one record that pairs a site identifier with a channel identifier, a device type, a system
 * identifier and a uuid, mapped for both Jackson JSON and JAXB XML. Jackson reads and writes the
 * lowercase keys given in the @JsonProperty annotations, while JAXB binds the fields directly in
 * the order listed in propOrder.
 */
package com.allemex.tsm.model.federation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read the private fields themselves, so propOrder must list the exact
 * field names, including system_uid rather than a getter name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "siteUid",
        "uid",
        "deviceType",
        "system_uid",
        "uuid"
})
@JsonRootName("channelsinsite")
public class ChannelsInSite {
    @JsonProperty("siteuid")
    private String siteUid;

    @JsonProperty("uid")
    private String uid;

    // deviceType is a primitive long, so a record with no device type holds 0, not null.
    @JsonProperty("devicetype")
    private long deviceType;

    // The JSON key "systemuid" differs from the field name system_uid, so renaming the field
    // changes the XML element name and the propOrder entry but not the JSON key.
    @JsonProperty("systemuid")
    private String system_uid;

    @JsonProperty("uuid")
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSystem_uid() {
        return system_uid;
    }

    public void setSystem_uid(String system_uid) {
        this.system_uid = system_uid;
    }

    public String getSiteUid() {
        return siteUid;
    }

    public void setSiteUid(String siteUid) {
        this.siteUid = siteUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(long deviceType) {
        this.deviceType = deviceType;
    }
}
