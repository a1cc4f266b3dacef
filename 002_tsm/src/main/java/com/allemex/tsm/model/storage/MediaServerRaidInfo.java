/*
 * Binds one media server's storage report from the JSON keys "Uid", "Status" and
 * "RaidControllerList", with the controllers nested as an object of their own.
 */
package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Storage (RAID) state reported by one media server.
 */
public class MediaServerRaidInfo {

	@JsonProperty("Uid")
	protected String uid;
	/**
	 * A long that stays 0 when the key is absent.
	 */
	@JsonProperty("Status")
	protected long status;
	/**
	 * Stays null when the key is absent from the JSON.
	 */
	@JsonProperty("RaidControllerList")
	protected RaidControllerList raidControllerList;

	public String getUid() {
		return uid;
	}

	public long getStatus() {
		return status;
	}

	public RaidControllerList getRaidControllerList() {
		return raidControllerList;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public void setRaidControllerList(RaidControllerList raidControllerList) {
		this.raidControllerList = raidControllerList;
	}

}
