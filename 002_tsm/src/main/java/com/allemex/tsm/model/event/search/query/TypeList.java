package com.allemex.tsm.model.event.search.query;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Class for EventType list for query func.
 *
 */
public class TypeList {

    @ApiModelProperty(value = "List of event type you want to search", required = true)
    @JsonProperty("ID")
    protected Set<Integer> id;


    /**
     * id getter, drops null entries
     * @return Set of event type ids
     */
    public Set<Integer> getType() {
        if (id == null) {
            id = new HashSet<>();
        }
        // Removing null changes the stored set on every read, and callers get that same live set,
        // not a copy.
        id.remove(null);
        return this.id;
    }
}
