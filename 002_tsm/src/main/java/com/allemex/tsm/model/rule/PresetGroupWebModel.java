/*
 * Holds one preset group's settings as a JSON-mapped bean, with each field bound to the
 * capitalized key named in its annotation, such as CamID and PatrolInterval. The class-level root
 * name PresetGroup takes effect only when the Jackson mapper wraps root values.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("PresetGroup")
public class PresetGroupWebModel {

    @JsonProperty("ID")
    protected String id;

    @JsonProperty("CamID")
    protected String camID;

    @JsonProperty("Sequence")
    protected PresetGroupSequence presetGroupSequence;

    /**
     * Integer rather than int, so a missing PatrolInterval stays null instead of becoming 0, and
     * callers that unbox it must check for null first; the same holds for Using below.
     */
    @JsonProperty("PatrolInterval")
    protected Integer  patrolInterval;

    @JsonProperty("Using")
    protected Integer using;

    public String getId() {
        return id;
    }

    public String getCamID() {
        return camID;
    }

    public PresetGroupSequence getPresetGroupSequence() {
        return presetGroupSequence;
    }

    public Integer getPatrolInterval() {
        return patrolInterval;
    }

    public Integer getUsing() {
        return using;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCamID(String camID) {
        this.camID = camID;
    }

    public void setPresetGroupSequence(PresetGroupSequence presetGroupSequence) {
        this.presetGroupSequence = presetGroupSequence;
    }

    public void setPatrolInterval(Integer patrolInterval) {
        this.patrolInterval = patrolInterval;
    }

    public void setUsing(Integer using) {
        this.using = using;
    }

}
