/*
 * JSON wrapper, with the root name SequenceList, for Sequence items under the "Sequence" key;
 * getSequence returns null until a list is set.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

/**
 * List of Sequence web models.
 */
@JsonRootName("SequenceList")
public class SequenceList {

    @JsonProperty("Sequence")
    protected List<Sequence> sequence;

    public List<Sequence> getSequence() {
        return sequence;
    }

    public void setSequence(List<Sequence> sequence) {
        this.sequence = sequence;
    }
}
