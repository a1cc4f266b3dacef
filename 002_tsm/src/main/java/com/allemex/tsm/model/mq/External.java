/*
 * Holds a list of UID strings under the JSON key UID; getUID creates and keeps an empty list on
 * first call, so it never returns null and callers fill that same list.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName("External")
public class External {
	@JsonProperty("UID")
	protected List<String> uid;

	public List<String> getUID() {
		if (uid == null) {
			uid = new ArrayList<String>();
        }
        return this.uid;
	}
}
