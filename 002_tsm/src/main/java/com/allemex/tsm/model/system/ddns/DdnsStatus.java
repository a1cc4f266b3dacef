package com.allemex.tsm.model.system.ddns;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DdnsStatus {

	@JsonProperty("Active")
	protected long active;
	@JsonProperty("DdnsId")
	protected String ddnsId;
	@JsonProperty("Status")
	protected long status;

	/**
	 * Gets the value of the active property.
	 * 
	 * @return the active flag
	 * 
	 */
	public long getActive() {
		return active;
	}

	/**
	 * Gets the value of the ddnsId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDdnsId() {
		return ddnsId;
	}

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
	 * Sets the value of the active property.
	 * 
	 * @param active
	 *            the active flag
	 * 
	 */
	public void setActive(long active) {
		this.active = active;
	}

	/**
	 * Sets the value of the ddnsId property.
	 * 
	 * @param ddnsId
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDdnsId(String ddnsId) {
		this.ddnsId = ddnsId;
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

}
