/*
 * Holds the GroupUID string list found under an announcement's AnnouncementGroup key.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName(value = "AnnouncementGroup")
public class AnnouncementGroup {
	@JsonProperty("GroupUID")
	protected List<String> groupUID;

	public List<String> getGroupUID() {
		// The list is created on first read, so callers can add to it and never get null.
		if (groupUID == null) {
			groupUID = new ArrayList<>();
		}
		return this.groupUID;
	}
}
