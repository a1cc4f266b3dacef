package com.allemex.tsm.model.event.search.query;

import com.fasterxml.jackson.annotation.JsonRootName;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Class for User data used in EventSearch
 *
 */
@JsonRootName("UserType")
public class UserType {

    @ApiModelProperty(value = "Username")
    protected Set<String> name;

    /**
     * name getter, drops null and empty entries
     * @return Set of user names
     */
    public Set<String> getName() {
        if (name == null) {
            name = new HashSet<>();
        }
        // Null and empty names are removed from the stored set itself; whitespace-only names are
        // kept.
        name.remove(null);
        name.remove("");
        return this.name;
    }
}
