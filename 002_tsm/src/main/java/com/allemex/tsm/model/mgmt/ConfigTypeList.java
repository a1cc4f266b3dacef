/*
 * Wraps the JSON array under the key "Type" as a list of ConfigType; the list stays null until it
 * is set.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConfigTypeList
{
	@JsonProperty("Type")
	protected List<ConfigType> type;

	public List<ConfigType> getType()
	{
		return type;
	}

	public void setType(List<ConfigType> type)
	{
		this.type = type;
	}
}
