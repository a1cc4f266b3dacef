package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * State of one virtual disk of a drive group.
 */
public class VirtualDiskInfo {

	@JsonProperty("Status")
	protected long status;

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

}
