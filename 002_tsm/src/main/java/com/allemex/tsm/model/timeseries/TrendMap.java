package com.allemex.tsm.model.timeseries;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One key/value point of a trend or count chart, such as "Online" with its count.
 */
public class TrendMap {
    @JsonProperty("Key")
    protected String key;
    @JsonProperty("Value")
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
