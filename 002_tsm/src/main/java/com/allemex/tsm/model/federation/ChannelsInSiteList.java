/*
 * Wraps a list of ChannelsInSite records for JSON and XML, and creates that list on first access
 * so callers can add to it directly.
 */
package com.allemex.tsm.model.federation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "channelsiteList"
})
@JsonRootName("channelssitelist")
public class ChannelsInSiteList {
    @JsonProperty("channelsite")
    protected List<ChannelsInSite> channelsiteList;

    // The getter name differs from both the field and the JSON key "channelsite". It never returns
    // null, and it returns the stored list itself, so entries added through it are serialized.
    public List<ChannelsInSite> getSiteList() {
        if (channelsiteList == null) {
            channelsiteList = new ArrayList<>();
        }
        return channelsiteList;
    }
}
