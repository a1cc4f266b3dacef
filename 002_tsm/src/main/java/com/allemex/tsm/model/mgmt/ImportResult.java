package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of a database import: code 1 when the backup is of this system, 2 when of another system.
 */
public class ImportResult
{
	@JsonProperty("Code")
	protected int code;

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}
}
