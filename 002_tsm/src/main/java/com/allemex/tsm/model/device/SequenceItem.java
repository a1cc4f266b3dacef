/*
 * Holds one sequence step: a sequence ID, an order, a wall layout ID, a monitor layout ID and a
 * duration, each under a capitalized JSON key.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SequenceItem {

    @JsonProperty("SequenceID")
    protected String sequenceID;
    /**
     * Order and Duration are longs that read as 0 when missing. This class applies no unit to
     * duration and does not check that order values are unique.
     */
    @JsonProperty("Order")
    protected long order;
    @JsonProperty("WallLayoutID")
    protected String wallLayoutID;
    @JsonProperty("MonitorLayoutID")
    protected String monitorLayoutID;
    @JsonProperty("Duration")
    protected long duration;

    public String getSequenceID() {
        return sequenceID;
    }

    public long getOrder() {
        return order;
    }

    public String getWallLayoutID() {
        return wallLayoutID;
    }

    public String getMonitorLayoutID() {
        return monitorLayoutID;
    }

    public long getDuration() {
        return duration;
    }

    public void setSequenceID(String sequenceID) {
        this.sequenceID = sequenceID;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setWallLayoutID(String wallLayoutID) {
        this.wallLayoutID = wallLayoutID;
    }

    public void setMonitorLayoutID(String monitorLayoutID) {
        this.monitorLayoutID = monitorLayoutID;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
