/*
 * Holds one configuration entry under the capitalised JSON keys "Name" and "Value"; both stay null
 * until set and are never checked.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One name/value pair of a type configuration.
 */
public class ConfigType
{
	@JsonProperty("Name")
	protected String name;

	@JsonProperty("Value")
	protected String value;

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
