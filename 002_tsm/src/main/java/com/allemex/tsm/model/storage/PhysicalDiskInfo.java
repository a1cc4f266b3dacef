package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PhysicalDiskInfo {

	@JsonProperty("Status")
	protected long status;
	@JsonProperty("SlotNumber")
	protected long slotNumber;

	/**
	 * Gets the value of the status property.
	 * 
	 * @return the status
	 * 
	 */
	public long getStatus() {
		return status;
	}

	/**
	 * Gets the value of the slotNumber property.
	 * 
	 * @return the slot number
	 * 
	 */
	public long getSlotNumber() {
		return slotNumber;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param status
	 *            the status
	 * 
	 */
	public void setStatus(long status) {
		this.status = status;
	}

	/**
	 * Sets the value of the slotNumber property.
	 * 
	 * @param slotNumber
	 *            the slot number
	 * 
	 */
	public void setSlotNumber(long slotNumber) {
		this.slotNumber = slotNumber;
	}

}
