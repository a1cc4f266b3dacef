/*
 * A Jackson data object, not an entity. ID, PID, TYPE, Columns, Points and AdditionalProperties
 * are written under those JSON names, while status and currentTime stay on the server side only.
 * The five-argument constructor sets the scalar fields; the lists and map start empty and are
 * filled through their getters or addProperty.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "Status" wrapper is only applied when the ObjectMapper has root wrapping turned on.
 */
@JsonRootName(value = "Status")
public class DashBoardStatus {

	@JsonProperty("ID")
	private String id;
	@JsonProperty("PID")
	private String pid;
	@JsonProperty("TYPE")
	private Long type;
	
	/**
	 * JsonIgnore drops these fields both when writing and when reading JSON.
	 */
	@JsonIgnore
	private Long status;
	@JsonIgnore
	private Long currentTime;
	
	/**
	 * Nothing here keeps Columns and Points the same length.
	 */
	@JsonProperty("Columns")
	private List<String> columns = new ArrayList<>();
	@JsonProperty("Points")
	private List<String> points = new ArrayList<>();
	
	@JsonProperty("AdditionalProperties")
	private Map<String, String> additionalProperties = new HashMap<String, String>();
	
	/**
	 * A repeated key replaces the earlier value; after setAdditionalProperties(null) this call
	 * throws a NullPointerException.
	 */
	public void addProperty(String key, String value) {
		this.additionalProperties.put(key, value);
	}
	
	public DashBoardStatus() {}
	public DashBoardStatus(String id, String pid, Long type, Long status, Long currentTime) {
		this.id = id;
		this.pid = pid;
		this.type = type;
		this.status = status;
		this.currentTime = currentTime;
	}
	public String getId() {
		return id;
	}
	public String getPid() {
		return pid;
	}
	public Long getType() {
		return type;
	}
	public Long getStatus() {
		return status;
	}
	public Long getCurrentTime() {
		return currentTime;
	}
	public List<String> getColumns() {
		return columns;
	}
	public List<String> getPoints() {
		return points;
	}
	
	public Map<String, String> getAdditionalProperties() {
		return additionalProperties;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setType(Long type) {
		this.type = type;
	}
	public void setStatus(Long status) {
		this.status = status;
	}
	public void setCurrentTime(Long currentTime) {
		this.currentTime = currentTime;
	}
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	public void setPoints(List<String> points) {
		this.points = points;
	}
	public void setAdditionalProperties(Map<String, String> additionalProperties) {
		this.additionalProperties = additionalProperties;
	}
}
