package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MediaServerRaidInfoList {

	@JsonProperty("MediaServerRaidInfo")
	protected List<MediaServerRaidInfo> mediaServerRaidInfo;

	public MediaServerRaidInfoList() {
	}

	/**
	 * Gets the value of the mediaServerRaidInfo property, creating an empty
	 * list on first access.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside this object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMediaServerRaidInfo().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link MediaServerRaidInfo }
	 * 
	 * 
	 */
	public List<MediaServerRaidInfo> getMediaServerRaidInfo() {
		if (mediaServerRaidInfo == null) {
			mediaServerRaidInfo = new ArrayList<>();
		}
		return this.mediaServerRaidInfo;
	}

	public void setMediaServerRaidInfo(List<MediaServerRaidInfo> mediaServerRaidInfo) {
		this.mediaServerRaidInfo = mediaServerRaidInfo;
	}
}
