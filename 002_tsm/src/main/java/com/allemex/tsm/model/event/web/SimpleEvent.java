package com.allemex.tsm.model.event.web;

/**
 * Event of a given type from a given source, taking part in a composite event.
 */
public class SimpleEvent {

    private int type;

    private String sourceID;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }
}
