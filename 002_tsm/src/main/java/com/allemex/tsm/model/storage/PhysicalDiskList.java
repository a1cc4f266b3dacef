package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PhysicalDiskList {

	@JsonProperty("PhysicalDiskInfo")
	protected List<PhysicalDiskInfo> physicalDiskInfo;

	/**
	 * Gets the value of the physicalDiskInfo property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PhysicalDiskInfo }
	 * 
	 */
	public List<PhysicalDiskInfo> getPhysicalDiskInfo() {
		return physicalDiskInfo;
	}

	public void setPhysicalDiskInfo(List<PhysicalDiskInfo> physicalDiskInfo) {
		this.physicalDiskInfo = physicalDiskInfo;
	}

}
