/*
 * Groups Mapping entries under a target ID; getMapping returns the list as stored, so it stays
 * null until setMapping runs or a message supplies the Mapping key.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MappingList {

    @JsonProperty("TargetID")
    protected String targetID;
    @JsonProperty("Mapping")
    protected List<Mapping> mapping;

    public String getTargetID() {
        return targetID;
    }

    public List<Mapping> getMapping() {
        return mapping;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public void setMapping(List<Mapping> mapping) {
        this.mapping = mapping;
    }
}
