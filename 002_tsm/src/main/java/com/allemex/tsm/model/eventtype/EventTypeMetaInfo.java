/*
 * Display and ranking settings for an event type, with fluent setters that return this so calls
 * can be chained. getSeverity derives a four-level label from priority; the other accessors return
 * stored values unchanged.
 */
package com.allemex.tsm.model.eventtype;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("MetaInfo")
public class EventTypeMetaInfo {

    protected String color;

    protected int display;

    /**
     * JSON uses snake-case keys for this field and unitType, while color, display and priority
     * keep their accessor names.
     */
    @JsonProperty("used_event_action")
    protected int usedEventAction;

    @JsonProperty("unit_type")
    protected int unitType;

    protected int priority;

    /**
     * Read and written in code through isRelatedLocation and setRelatedLocation, whose names
     * differ from the field and its JSON key.
     */
    @JsonProperty("relatedWithLocation")
    private boolean relatedWithLocation;

    public enum SEVERITY_NAME {
        Critical,
        High,
        Medium,
        Low
    }

    /**
     * Maps priority by range: below 3, negatives included, is Low; 3 to 5 Medium; 6 to 8 High; 9
     * and up Critical. For example priority 7 fails the first two tests and returns High; the
     * default 0 gives Low.
     */
    public SEVERITY_NAME getSeverity() {

        if (priority < 3)
            return SEVERITY_NAME.Low;
        else if (priority < 6)
            return  SEVERITY_NAME.Medium;
        else if (priority < 9)
            return  SEVERITY_NAME.High;
        else
            return SEVERITY_NAME.Critical;

    }

    public String getColor() {
        return color;
    }

    public EventTypeMetaInfo setColor(String color) {
        this.color = color;
        return this;
    }

    public int getDisplay() {
        return display;
    }

    public EventTypeMetaInfo setDisplay(int display) {
        this.display = display;
        return this;
    }

    public int getUsedEventAction() {
        return usedEventAction;
    }

    public EventTypeMetaInfo setUsedEventAction(int usedEventAction) {
        this.usedEventAction = usedEventAction;
        return this;
    }

    public int getUnitType() {
        return unitType;
    }

    public EventTypeMetaInfo setUnitType(int unitType) {
        this.unitType = unitType;
        return this;
    }

    public Integer getPriority() {
        return priority;
    }

    public EventTypeMetaInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isRelatedLocation() {
        return relatedWithLocation;
    }

    public EventTypeMetaInfo setRelatedLocation(boolean relatedLocation) {
        this.relatedWithLocation = relatedLocation;
        return this;
    }

}
