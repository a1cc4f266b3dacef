/*
 * Carries a list of UID strings that Jackson binds from the "UID" property under the "Result" root
 * name.
 */
package com.allemex.tsm.model.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName("Result")
public class PostResult {
	@JsonProperty( "UID" )
	protected List<String> uid;

    /**
     * Creates an empty list on first call, so callers never get null and can add to the returned
     * list.
     */
    public List<String> getUID() {
    	if ( uid == null ) {
    		uid = new ArrayList<>();
    	}
    	return uid;
    }
}
