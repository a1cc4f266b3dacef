/*
 * Wraps a list of SVMLayoutWebModel entries under the key Layout, with the root name LayoutList
 * when Jackson root wrapping is on. The list stays null until it is set.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName("LayoutList")
public class SVMLayoutListWebModel {

    @JsonProperty("Layout")
    protected List<SVMLayoutWebModel> layout;

    public List<SVMLayoutWebModel> getLayout() {
        return layout;
    }

    public void setLayout(List<SVMLayoutWebModel> layout) {
        this.layout = layout;
    }
}
