/*
 * JSON model whose fields map to the capitalized keys ID, Type, Description and Param. The
 * ActionRequest root name applies only when the mapper wraps or unwraps root values. Param is null
 * when the key is absent, so callers must check it before reading parameters.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Map;

/**
 * Action request sent on the ACTION topic: the action type and its key/value parameters.
 */
@JsonRootName("ActionRequest")
public class ActionRequest {

	@JsonProperty("ID")
	protected String id;
	@JsonProperty("Type")
	protected String type;
	@JsonProperty("Description")
	protected String description;
	@JsonProperty("Param")
	protected Map<String, String> param;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, String> getParam() {
		return param;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setParam(Map<String, String> param) {
		this.param = param;
	}
}
