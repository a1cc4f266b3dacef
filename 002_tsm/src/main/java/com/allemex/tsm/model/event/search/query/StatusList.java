package com.allemex.tsm.model.event.search.query;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Class for event status list for query func.
 *
 */
public class StatusList {

    @ApiModelProperty("List of event statuses you want to search")
    @JsonProperty("ID")
    protected Set<Integer> id;


    /**
     * id getter, drops null entries
     * @return Set of event statuses
     */
    public Set<Integer> getId() {
        if (id == null) {
            id = new HashSet<>();
        }
        id.remove(null);
        return this.id;
    }
}
