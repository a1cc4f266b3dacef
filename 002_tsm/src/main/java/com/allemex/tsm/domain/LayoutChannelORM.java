/*
 * Stores one channel entry of a LayoutORM: an index number, channel and component guids and a
 * profile number. The foreign key to the layout is kept on this side.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The index on componentGuid serves lookups of entries by component.
 */
@Entity
@Table(name = "ssm_layout_channel", indexes = @Index(name = "ssm_layout_channel_component_idx", columnList = "componentGuid"))
public class LayoutChannelORM {
		
	@Id
	@GeneratedValue
	private long id;

	private int index;
	private String channelGuid;
	private String componentGuid;
	private int profile;

	/**
	 * Owning side of the link; setLayout must be called for the row to reference its layout.
	 */
	@ManyToOne
	private LayoutORM layout;

	public long getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public String getChannelGuid() {
		return channelGuid;
	}

	public String getComponentGuid() {
		return componentGuid;
	}

	public int getProfile() {
		return profile;
	}

	public LayoutORM getLayout() {
		return layout;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setChannelGuid(String channelGuid) {
		this.channelGuid = channelGuid;
	}

	public void setComponentGuid(String componentGuid) {
		this.componentGuid = componentGuid;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public void setLayout(LayoutORM layout) {
		this.layout = layout;
	}
}
