package com.allemex.tsm.model.timeseries;

/**
 * One time-series granularity: its label (such as "1minute"), bucket duration and time to live, both in seconds.
 */
public class TModel {
    private String name;
    private long duration;
    private int ttl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}
