package com.allemex.tsm.model.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RaidControllerList {

	@JsonProperty("RaidController")
	protected List<RaidController> raidController;

	/**
	 * Gets the value of the raidController property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RaidController }
	 * 
	 */
	public List<RaidController> getRaidController() {
		return raidController;
	}

	public void setRaidController(List<RaidController> raidController) {
		this.raidController = raidController;
	}

}
