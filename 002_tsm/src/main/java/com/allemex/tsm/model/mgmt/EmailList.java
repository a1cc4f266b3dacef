package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * List of email settings, keyed "EMAIL". The list is null when the key is absent.
 */
public class EmailList
{
	@JsonProperty("EMAIL")
	protected List<Email> email;

	public List<Email> getEmail()
	{
		return email;
	}

	public void setEmail(List<Email> email)
	{
		this.email = email;
	}
}
