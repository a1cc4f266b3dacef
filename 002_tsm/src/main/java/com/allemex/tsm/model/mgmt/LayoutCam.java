/*
 * One Layout camera entry: a Jackson-mapped channel and camera UID, plus a profile value.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LayoutCam
{
	@JsonProperty("Channel")
	protected long channel;

	@JsonProperty("CamUID")
	protected String camUID;

	/**
	 * Private and unannotated, so under default Jackson naming it binds as "profile" through its
	 * getter and setter.
	 */
	private int profile;

	public long getChannel()
	{
		return channel;
	}

	public String getCamUID()
	{
		return camUID;
	}

	public int getProfile()
	{
		return profile;
	}

	public void setChannel(long channel)
	{
		this.channel = channel;
	}

	public void setCamUID(String camUID)
	{
		this.camUID = camUID;
	}

	public void setProfile(int profile)
	{
		this.profile = profile;
	}
}
