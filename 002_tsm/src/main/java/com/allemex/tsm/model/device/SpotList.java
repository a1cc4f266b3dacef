/*
 * JSON wrapper, with the root name SpotList, for Spot items under the "Spot" key.
 */
package com.allemex.tsm.model.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Spot web models.
 */
@JsonRootName("SpotList")
public class SpotList {

    @JsonProperty("Spot")
    protected List<Spot> spot;

    /**
     * Creates the list on the first add. Until then, or until setSpot runs, getSpot returns null.
     */
    public void addSpot(Spot spot) {
        if (this.spot == null) {
            this.spot = new ArrayList<>();
        }
        this.spot.add(spot);
    }

    public List<Spot> getSpot() {
        return spot;
    }

    public void setSpot(List<Spot> spot) {
        this.spot = spot;
    }
}
