/*
 * Describes one event filter entry. Only type and source cross the JSON boundary, as Type and
 * Source; filterType, sourceType, name and key are ignored by Jackson, so after reading JSON they
 * stay 0 or null until their setters are called.
 */
package com.allemex.tsm.model.eventfilter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Event")
public class InterestingEventInfo {

    @JsonProperty("Type")
    protected long type;

    @JsonProperty("Source")
    protected String source;

    /**
     * Like the three fields after it, excluded from JSON and filled only by code that calls the
     * setter.
     */
    @JsonIgnore
    private long filterType;

    @JsonIgnore
    private long sourceType;

    @JsonIgnore
    private String name;

    @JsonIgnore
    private String key;


    @JsonIgnore
    public static final String ALL_SOURCE = "PASS";

    public long getType() { return this.type; }

    public String getSource() { return this.source; }

    public long getFilterType() { return this.filterType; }

    public long getSourceType() { return this.sourceType; }

    public String getName() { return this.name; }

    public String getKey() { return this.key; }

    public void setType(long type) { this.type = type; }

    public void setSource(String source) { this.source = source; }

    public void setFilterType(long filterType) { this.filterType = filterType; }

    public void setSourceType(long sourceType) { this.sourceType = sourceType; }

    public void setName(String name) { this.name = name; }

    public void setKey(String key) { this.key = key; }

}
