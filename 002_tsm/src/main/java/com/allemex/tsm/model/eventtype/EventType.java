/*
 * Mutable bean describing one event type: numeric type, value, source and filter codes, text name,
 * extkey, explanation and description, plus optional MetaInfo. Only eventTypeMetaInfo carries an
 * explicit JSON name, MetaInfo; the other fields are matched by Jackson through their getter and
 * setter names. Every field starts at 0 or null, so getEventTypeMetaInfo returns null until set.
 */
package com.allemex.tsm.model.eventtype;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EventType {

    protected int type;

    protected int value;

    protected String name;

    protected String extkey;

    protected int source;

    protected String explanation;

    protected String description;

    protected int filter;

    /**
     * Null unless set or present in the input, so callers must check it before asking for
     * severity.
     */
    @JsonProperty("MetaInfo")
    protected EventTypeMetaInfo eventTypeMetaInfo;

    /**
     * Two group labels, SYSTEM and CUSTOM; no field of this class holds one.
     */
    public static enum EVENT_GROUP {
        SYSTEM,
        CUSTOM,
    }


    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getExtkey() {
        return extkey;
    }

    public int getSource() {
        return source;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getDescription() {
        return description;
    }

    public int getFilter() {
        return filter;
    }

    public EventTypeMetaInfo getEventTypeMetaInfo() {
        return eventTypeMetaInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtkey(String extkey) {
        this.extkey = extkey;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setEventTypeMetaInfo(EventTypeMetaInfo eventTypeMetaInfo) {
        this.eventTypeMetaInfo = eventTypeMetaInfo;
    }

}
