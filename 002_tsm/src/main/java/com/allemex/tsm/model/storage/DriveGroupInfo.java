package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DriveGroupInfo {
	@JsonProperty("VirtualDiskList")
	protected VirtualDiskList virtualDiskList;
	@JsonProperty("PhysicalDiskList")
	protected PhysicalDiskList physicalDiskList;

	/**
	 * Gets the value of the virtualDiskList property.
	 * 
	 * @return possible object is {@link VirtualDiskList }
	 * 
	 */
	public VirtualDiskList getVirtualDiskList() {
		return virtualDiskList;
	}

	/**
	 * Gets the value of the physicalDiskList property.
	 * 
	 * @return possible object is {@link PhysicalDiskList }
	 * 
	 */
	public PhysicalDiskList getPhysicalDiskList() {
		return physicalDiskList;
	}

	/**
	 * Sets the value of the virtualDiskList property.
	 * 
	 * @param virtualDiskList
	 *            allowed object is {@link VirtualDiskList }
	 * 
	 */
	public void setVirtualDiskList(VirtualDiskList virtualDiskList) {
		this.virtualDiskList = virtualDiskList;
	}

	/**
	 * Sets the value of the physicalDiskList property.
	 * 
	 * @param physicalDiskList
	 *            allowed object is {@link PhysicalDiskList }
	 * 
	 */
	public void setPhysicalDiskList(PhysicalDiskList physicalDiskList) {
		this.physicalDiskList = physicalDiskList;
	}

}
