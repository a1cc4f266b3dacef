/*
 * Composite identifier for SiteChannelMapping that pairs a site with a channel. Equality and
 * hashing depend only on the equals and hashCode of those two objects.
 */
package com.allemex.tsm.domain;

import com.allemex.tsm.domain.channel.ChannelV2;

import java.io.Serializable;

public class SiteChannelKey implements Serializable {

	public SiteChannelKey() {
		super();
	}
	
	public SiteChannelKey(SiteORM site, ChannelV2 channel){
		this.site = site;
		this.channel = channel;
	}
	
	@Override
	public boolean equals(Object o) {
		if( o == null )
			return false;
		
		if( !(o instanceof SiteChannelKey))
			return false;
		
		SiteChannelKey key = (SiteChannelKey)o;
		
		return key.getChannel().equals(this.channel) &&
				key.getSite().equals(this.site);	
	}
	
	@Override
	public int hashCode() {
		// Combines the two hashes as site*1000 + channel*10 in int arithmetic, which wraps on
		// overflow. For example, a site hash of 3 and a channel hash of 5 give 3050.
		return (this.site.hashCode() * 1000 +
				this.channel.hashCode() * 10);
	}

	public SiteORM getSite() {
		return site;
	}

	public ChannelV2 getChannel() {
		return channel;
	}

	public void setSite(SiteORM site) {
		this.site = site;
	}

	public void setChannel(ChannelV2 channel) {
		this.channel = channel;
	}

	private SiteORM site;
	private ChannelV2 channel;

}
