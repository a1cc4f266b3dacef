package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Preset indexes of a preset group in patrol order.
 */
public class PresetGroupSequence {

    @JsonProperty("Index")
    protected List<Integer> index;

    public List<Integer> getIndex() {
        return index;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
    }
}
