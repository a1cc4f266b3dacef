/*
 * Holds one device-to-channel mapping as it travels in JSON or XML messages, and builds the SQL
 * text that reads, inserts and deletes rows of the device_channel_mapping table. Jackson binds the
 * fields through the capitalized @JsonProperty keys, while JAXB reads the fields directly in the
 * propOrder sequence. The SELECT by component UID also splits the additional hstore column into
 * key and value arrays, and the INSERT leaves two placeholders for the caller to bind before it
 * runs.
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
    "deviceUID",
    "channelUID",
    "channelType",
    "additionalInfo"
})
@JsonRootName("DeviceChannelMapping")
public class DeviceChannelMappingModel {

    @JsonProperty("DeviceUID")
    protected String deviceUID;
    @JsonProperty("ChannelUID")
    protected String channelUID;
    @JsonProperty("ChannelType")
    protected long channelType;
    // Left null until getAdditionalInfo first runs, which then creates and keeps an empty list;
    // there is no setter, so callers add entries to the list that getter returns.
    @JsonProperty("AdditionalInfo")
    protected List<AdditionalInfo> additionalInfo;

    public String getDeviceUID() {
        return deviceUID;
    }

    public void setDeviceUID(String value) {
        this.deviceUID = value;
    }

    public String getChannelUID() {
        return channelUID;
    }

    public void setChannelUID(String value) {
        this.channelUID = value;
    }

    public long getChannelType() {
        return channelType;
    }

    public void setChannelType(long value) {
        this.channelType = value;
    }

    public List<AdditionalInfo> getAdditionalInfo() {
        if (additionalInfo == null) {
            additionalInfo = new ArrayList<>();
        }
        return this.additionalInfo;
    }
    
    // Returns one row per mapping of the component, with akeys and avals giving the hstore keys
    // and values as two arrays in matching order.
    public static String getSelectSQL(long uid) {
        return "SELECT component_uid, device_uid, channel_uid, channel_type, akeys(additional) AS key, avals(additional) AS value FROM device_channel_mapping WHERE component_uid=" + uid;
    }
    
    // Matches on the mediagateway_address entry of the meta column and, unlike the UID variant,
    // does not read the additional column.
    public static String getSelectSQL(String address) {
        // escape single quotes so the address stays inside the string literal
        String escaped = address == null ? null : address.replace("'", "''");
        return "SELECT component_uid, device_uid, channel_uid, channel_type FROM device_channel_mapping WHERE meta->'mediagateway_address'='" + escaped + "'";
    }
    // Writes uid and channelType as bare numbers and the two UIDs through toLiteral, so uid 7,
    // deviceUID d1, a null channelUID and channelType 3 give VALUES(7,'d1',NULL,3,hstore(?,?));
    // the statement must be prepared and both placeholders bound before it runs.
    public String getInsertSQL(long uid) {
        return "INSERT INTO device_channel_mapping (component_uid, device_uid, channel_uid, channel_type, additional) VALUES(" + uid + "," + toLiteral(deviceUID) + "," + toLiteral(channelUID) + "," + channelType + ",hstore(?,?))";
    }

    // A null value becomes the SQL keyword NULL with no quotes; otherwise O'Brien becomes
    // 'O''Brien'.
    private static String toLiteral(String value) {
        // escape single quotes so the value stays inside the string literal
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }
    // Removes every mapping row of the component in one statement.
    public static String getDeleteSQL(long uid) {
        return "DELETE FROM device_channel_mapping WHERE component_uid=" + uid;
    }
}
