/*
 * Wraps the JSON array under the key "HealthMonitoring" as a list of HealthMonitoring records.
 */
package com.allemex.tsm.model.health;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class HealthMonitoringList
{
	/**
	 * Starts as an empty ArrayList, so the getter returns null only if null is assigned later.
	 */
	@JsonProperty("HealthMonitoring")
	protected List<HealthMonitoring> healthMonitoring = new ArrayList<HealthMonitoring>();

	public List<HealthMonitoring> getHealthMonitoring()
	{
		return healthMonitoring;
	}

	public void setHealthMonitoring(List<HealthMonitoring> healthMonitoring)
	{
		this.healthMonitoring = healthMonitoring;
	}
}
