/*
 * Holds one spot event record for JSON: a spot ID, a sender ID and sender type, an event flag, a
 * target ID, and wall and monitor layout IDs, each under a capitalized key.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpotEvent {

    @JsonProperty("SpotID")
    protected String spotID;
    @JsonProperty("SenderID")
    protected String senderID;
    /**
     * SenderType is the only numeric field, a long that reads as 0 when missing, while the other
     * six fields are strings that stay null when absent.
     */
    @JsonProperty("SenderType")
    protected long senderType;
    /**
     * EventFlag is kept as a string that nothing in this class parses or validates.
     */
    @JsonProperty("EventFlag")
    protected String eventFlag;
    @JsonProperty("TargetID")
    protected String targetID;
    @JsonProperty("WallLayoutID")
    protected String wallLayoutID;
    @JsonProperty("MonitorLayoutID")
    protected String monitorLayoutID;

    public String getSpotID() {
        return spotID;
    }

    public String getSenderID() {
        return senderID;
    }

    public long getSenderType() {
        return senderType;
    }

    public String getEventFlag() {
        return eventFlag;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getWallLayoutID() {
        return wallLayoutID;
    }

    public String getMonitorLayoutID() {
        return monitorLayoutID;
    }

    public void setSpotID(String spotID) {
        this.spotID = spotID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public void setSenderType(long senderType) {
        this.senderType = senderType;
    }

    public void setEventFlag(String eventFlag) {
        this.eventFlag = eventFlag;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public void setWallLayoutID(String wallLayoutID) {
        this.wallLayoutID = wallLayoutID;
    }

    public void setMonitorLayoutID(String monitorLayoutID) {
        this.monitorLayoutID = monitorLayoutID;
    }
}
