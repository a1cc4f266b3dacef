package com.allemex.tsm.model.event.search.query;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Class for ID list for query func.
 *
 */
public class IDList {

    @ApiModelProperty("List of ids you want to search")
    @JsonProperty("ID")
    protected Set<String> id;


    /**
     * id getter, drops null entries
     * @return Set of ids
     */
    public Set<String> getId() {
        if (id == null) {
            id = new HashSet<>();
        }
        id.remove(null);
        return this.id;
    }
}
