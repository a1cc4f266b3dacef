/*
 * Pairs a RAID info object with the session it belongs to; the constructor sets both, and each
 * setter replaces one.
 */
package com.allemex.tsm.model.storage;

import com.allemex.tsm.model.common.SessionInformation;

public class MediaServerRaidEventInfo {
	MediaServerRaidInfo raidInfo;
	SessionInformation sessionInfo;

	public MediaServerRaidEventInfo(SessionInformation sessionInfo, MediaServerRaidInfo raidInfo) {
		this.raidInfo = raidInfo;
		this.sessionInfo = sessionInfo;
	}

	/**
	 * Prints each field twice, once directly and once through its getter, so the text depends on
	 * the toString of both held types.
	 */
	@Override
	public String toString() {
		return "MediaServerRaidEventInfo [raidInfo=" + raidInfo + ", sessionInfo=" + sessionInfo + ", getRaidInfo()="
				+ getRaidInfo() + ", getSessionInfo()=" + getSessionInfo() + "]";
	}

	public MediaServerRaidInfo getRaidInfo() {
		return raidInfo;
	}

	public SessionInformation getSessionInfo() {
		return sessionInfo;
	}
	
	public void setRaidInfo(MediaServerRaidInfo raidInfo) {
		this.raidInfo = raidInfo;
	}
	
	public void setSessionInfo(SessionInformation sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

}
