/*
 * Holds one spot entry: a spot ID, a monitor number, a pattern ID and an order, each under a
 * capitalized JSON key.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpotItem {

    @JsonProperty("SpotID")
    protected String spotID;
    /**
     * MonitorNum, PatternID and Order are longs that read as 0 when missing, and this class checks
     * no range or uniqueness for them.
     */
    @JsonProperty("MonitorNum")
    protected long monitorNum;
    @JsonProperty("PatternID")
    protected long patternID;
    @JsonProperty("Order")
    protected long order;

    public String getSpotID() {
        return spotID;
    }

    public long getMonitorNum() {
        return monitorNum;
    }

    public long getPatternID() {
        return patternID;
    }

    public long getOrder() {
        return order;
    }

    public void setSpotID(String spotID) {
        this.spotID = spotID;
    }

    public void setMonitorNum(long monitorNum) {
        this.monitorNum = monitorNum;
    }

    public void setPatternID(long patternID) {
        this.patternID = patternID;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
