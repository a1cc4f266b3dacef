package com.allemex.tsm.model.event.search.query;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Class for event category list for query func.
 *
 */
public class CategoryList {

    @ApiModelProperty(value = "List of event categories you want to search", required = true)
    @JsonProperty("ID")
    protected Set<Integer> id;


    /**
     * id getter, drops null entries
     * @return Set of event categories
     */
    public Set<Integer> getId() {
        if (id == null) {
            id = new HashSet<>();
        }
        id.remove(null);
        return this.id;
    }
}
