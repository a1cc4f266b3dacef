/*
 * Wraps PresetWebModel entries under the JSON key PRESET. The getter does not create the list, so
 * it stays null until it is set.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PresetList {

    @JsonProperty("PRESET")
    protected List<PresetWebModel> presetWebModels;

    public List<PresetWebModel> getPresetWebModels() {
        return presetWebModels;
    }

    public void setPresetWebModels(List<PresetWebModel> presetWebModels) {
        this.presetWebModels = presetWebModels;
    }
}
