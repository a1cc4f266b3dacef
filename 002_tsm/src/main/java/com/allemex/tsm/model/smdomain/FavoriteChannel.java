/*
 * Pairs a numeric Channel with a CamUID string; a Favorite holds a list of these.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "channel", "camUID" })
@JsonRootName(value = "FavoriteChannel")
public class FavoriteChannel {
	@JsonProperty("Channel")
	protected long channel;
	@JsonProperty("CamUID")
	protected String camUID;

	public long getChannel() {
		return channel;
	}

	public String getCamUID() {
		return camUID;
	}

	public void setChannel(long channel) {
		this.channel = channel;
	}

	public void setCamUID(String camUID) {
		this.camUID = camUID;
	}
}
