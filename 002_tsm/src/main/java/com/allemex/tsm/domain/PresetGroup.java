/*
 * Persists one preset configuration per channel, keyed directly by the channel GUID rather than by
 * a generated id. Each row holds an interval in seconds, a flag for whether presets are used, and
 * an integer-to-integer preset map kept in its own collection table.
 */
package com.allemex.tsm.domain;

import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_preset_group")
public class PresetGroup {
	@Id private String channelGuid;
	private int intervalInSec;
	
	private boolean usePreset;
	/**
	 * Eager fetch loads the whole map together with the group, so getPreset works after the
	 * persistence context has closed.
	 */
	@ElementCollection(fetch=FetchType.EAGER)
	@CollectionTable(name="ssm_preset_group_preset")
	private Map<Integer, Integer> preset;
	
	public String getChannelGuid() {
		return channelGuid;
	}
	public int getIntervalInSec() {
		return intervalInSec;
	}
	public boolean isUsePreset() {
		return usePreset;
	}
	public Map<Integer, Integer> getPreset() {
		return preset;
	}
	public void setChannelGuid(String channelGuid) {
		this.channelGuid = channelGuid;
	}
	public void setIntervalInSec(int intervalInSec) {
		this.intervalInSec = intervalInSec;
	}
	public void setUsePreset(boolean usePreset) {
		this.usePreset = usePreset;
	}
	public void setPreset(Map<Integer, Integer> preset) {
		this.preset = preset;
	}
}
