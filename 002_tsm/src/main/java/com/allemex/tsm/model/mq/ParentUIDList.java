/*
 * Maps an element named ParentUIDList whose UID entries form a list of strings, created empty on
 * first access if absent.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName("ParentUIDList")
public class ParentUIDList {

    @JsonProperty("UID")
    protected List<String> uid;

    public List<String> getUID() {
        if (uid == null) {
            uid = new ArrayList<String>();
        }
        return this.uid;
    }

}
