/*
 * Persists the binary content of a map and its configuration as two LOBs marked for lazy fetch.
 * The row is tied to a map through mapGuid rather than through the generated id.
 */
package com.allemex.tsm.domain;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

@Entity
public class SsmMapFile {
	@Id @GeneratedValue private long id;
	
	/**
	 * mapGuid is a plain column, not a key or a relation. Lookups by map need a query on it, and
	 * nothing here stops several rows from sharing one value.
	 */
	private String mapGuid;
	
	@Basic(fetch=FetchType.LAZY)
	@Lob private byte[] mapData;
	
	@Basic(fetch=FetchType.LAZY)
	@Lob private byte[] configurationData;

	public long getId() {
		return id;
	}

	public String getMapGuid() {
		return mapGuid;
	}

	public byte[] getMapData() {
		return mapData;
	}

	public byte[] getConfigurationData() {
		return configurationData;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMapGuid(String mapGuid) {
		this.mapGuid = mapGuid;
	}

	public void setMapData(byte[] mapData) {
		this.mapData = mapData;
	}

	public void setConfigurationData(byte[] configurationData) {
		this.configurationData = configurationData;
	}
}
