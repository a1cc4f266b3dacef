package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VirtualDiskList {

	@JsonProperty("VirtualDiskInfo")
	protected List<VirtualDiskInfo> virtualDiskInfo;

	/**
	 * Gets the value of the virtualDiskInfo property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link VirtualDiskInfo }
	 * 
	 */
	public List<VirtualDiskInfo> getVirtualDiskInfo() {
		return virtualDiskInfo;
	}

	public void setVirtualDiskInfo(List<VirtualDiskInfo> virtualDiskInfo) {
		this.virtualDiskInfo = virtualDiskInfo;
	}

}
