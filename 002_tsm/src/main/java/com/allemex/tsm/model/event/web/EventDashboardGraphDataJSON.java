/*
 * Holds one graph point as a string key and a long count y, set and read through plain accessors.
 */
package com.allemex.tsm.model.event.web;

public class EventDashboardGraphDataJSON {

    private String key;

    private long y;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getY() {
        return y;
    }

    public void setY(long y) {
        this.y = y;
    }
}
