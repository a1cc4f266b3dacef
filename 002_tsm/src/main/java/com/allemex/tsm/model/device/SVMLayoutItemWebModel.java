/*
 * Describes one layout item for JSON: a layout ID, an item index and type, IDs for a monitor
 * layout, a sequence and a spot, and a list of AdditionalInfo entries.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.model.mq.AdditionalInfo;

import java.util.List;

public class SVMLayoutItemWebModel {

    @JsonProperty("LayoutID")
    protected String layoutID;
    /**
     * Index and type are primitive ints, so a missing ItemIndex or ItemType reads as 0.
     */
    @JsonProperty("ItemIndex")
    protected int itemIndex;
    @JsonProperty("ItemType")
    protected int itemType;
    /**
     * MonitorLayoutID, SequenceID and SpotID are independent strings. Nothing in this class checks
     * which of them are set or whether they agree with itemType.
     */
    @JsonProperty("MonitorLayoutID")
    protected String monitorLayoutID;
    @JsonProperty("SequenceID")
    protected String sequenceID;
    @JsonProperty("SpotID")
    protected String spotID;
    /**
     * The list is stored and returned as is, with no lazy creation, so it is null when the
     * AdditionalInfo key is absent.
     */
    @JsonProperty("AdditionalInfo")
    protected List<AdditionalInfo> additionalInfo;

    public String getLayoutID() {
        return layoutID;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int getItemType() {
        return itemType;
    }

    public String getMonitorLayoutID() {
        return monitorLayoutID;
    }

    public String getSequenceID() {
        return sequenceID;
    }

    public String getSpotID() {
        return spotID;
    }

    public List<AdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    public void setLayoutID(String layoutID) {
        this.layoutID = layoutID;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setMonitorLayoutID(String monitorLayoutID) {
        this.monitorLayoutID = monitorLayoutID;
    }

    public void setSequenceID(String sequenceID) {
        this.sequenceID = sequenceID;
    }

    public void setSpotID(String spotID) {
        this.spotID = spotID;
    }

    public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
