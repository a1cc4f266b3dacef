/*
 * Persists the link between a site and a channel, identified by the pair itself through
 * SiteChannelKey, and records the channel's component GUID in an indexed column. Equality and
 * hashing go through getKey, so two mappings with the same site and channel are equal whatever
 * their component GUID or date. SiteORM relies on this when it checks lists with contains.
 */
package com.allemex.tsm.domain;

import com.allemex.tsm.domain.channel.ChannelV2;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name="ssm_site_channel_mapping"
, indexes = {
	@Index(name = "ssm_site_channel_mapping_component_idx",  columnList="componentGuid")
}
)
@IdClass(SiteChannelKey.class)
public class SiteChannelMapping implements Serializable {
	// Both key fields are many-to-one references and together form the primary key, so both must
	// be set before persist.
	@Id
	@ManyToOne
	@PrimaryKeyJoinColumn(name = "site_guid", referencedColumnName = "guid")
	private SiteORM site;

	@Id
	@ManyToOne
	@PrimaryKeyJoinColumn(name = "channel_guid", referencedColumnName = "guid")
	private ChannelV2 channel;

	private Date updateDate;
	
	private String componentGuid;
	
	public SiteChannelMapping() {
		super();
	}

	public SiteChannelMapping(SiteORM site, ChannelV2 channel, String componentGuid) {
		this.site = site;
		this.channel = channel;
		this.componentGuid = componentGuid;
	}
	
	// Sets updateDate on insert only. With no update callback, later changes keep the insert time
	// unless setUpdateDate is called.
	@PrePersist
    void createdAt() {
		this.updateDate = new Date();
    }
	
	// Builds a new key object on each call, so equals and hashCode each allocate one.
	public SiteChannelKey getKey(){
		return new SiteChannelKey(site, channel);
	}
	
	@Override
	public boolean equals(Object map) {
		if(map == this )
			return true;
		
		if( !(map instanceof SiteChannelMapping))
			return false;
		
		SiteChannelMapping in = (SiteChannelMapping)map;
		
		return in.getKey().equals(this.getKey());	
	}
	
	@Override
	public int hashCode() {
		return this.getKey().hashCode();
	}

	public SiteORM getSite() {
		return site;
	}

	public ChannelV2 getChannel() {
		return channel;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public String getComponentGuid() {
		return componentGuid;
	}

	public void setSite(SiteORM site) {
		this.site = site;
	}

	public void setChannel(ChannelV2 channel) {
		this.channel = channel;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setComponentGuid(String componentGuid) {
		this.componentGuid = componentGuid;
	}
	
}
