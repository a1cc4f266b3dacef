/*
 * Holds a dashboard status list with its total count as a Jackson-mapped object, wrapped under the
 * Statuses root name when root wrapping is enabled on the mapper. The getters return the stored
 * list and map themselves, so callers that modify them change this object.
 */
package com.allemex.tsm.model.status;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.allemex.tsm.domain.DashBoardStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonRootName("Statuses")
public class Statuses {
	@JsonProperty("TotalCount")
	private long totalCount;
	@JsonProperty("Status")
	private List<DashBoardStatus> statuses = new ArrayList<>();
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<>();

	public Statuses() {
	}

	/**
	 * 
	 * @return The totalCount
	 */
	public long getTotalCount() {
		return totalCount;
	}

	/**
	 * 
	 * @return The statuses
	 */
	public List<DashBoardStatus> getStatuses() {
		return statuses;
	}

	/**
	 * 
	 * @return The additionalProperties
	 */
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * 
	 * @param totalCount
	 *            The TotalCount
	 */
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * 
	 * @param statuses
	 *            The Status
	 */
	public void setStatuses(List<DashBoardStatus> statuses) {
		this.statuses = statuses;
	}

	/**
	 * 
	 * @param additionalProperties
	 *            the additionalProperties
	 */
	public void setAdditionalProperties(Map<String, Object> additionalProperties) {
		this.additionalProperties = additionalProperties;
	}

}
