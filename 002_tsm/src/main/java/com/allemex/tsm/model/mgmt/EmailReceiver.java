/*
 * Plain data holder Jackson maps to one element of Email's "EMAILRECEIVER" array: two UID strings,
 * a numeric IsCC value and an address, each with a bare getter and setter.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailReceiver
{
	@JsonProperty("EmailUID")
	protected String emailUID;

	@JsonProperty("UserUID")
	protected String userUID;

	/**
	 * A long, not a boolean, holding whatever number the JSON sends.
	 */
	@JsonProperty("IsCC")
	protected long isCC;

	@JsonProperty("Address")
	protected String address;

	public String getEmailUID()
	{
		return emailUID;
	}

	public String getUserUID()
	{
		return userUID;
	}

	public long getIsCC()
	{
		return isCC;
	}

	public String getAddress()
	{
		return address;
	}

	public void setEmailUID(String emailUID)
	{
		this.emailUID = emailUID;
	}

	public void setUserUID(String userUID)
	{
		this.userUID = userUID;
	}

	public void setIsCC(long isCC)
	{
		this.isCC = isCC;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

}
