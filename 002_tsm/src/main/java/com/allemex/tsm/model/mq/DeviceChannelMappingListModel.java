package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder makes JAXB write componentUID before deviceChannelMapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"componentUID",
	"deviceChannelMapping"
})
@JsonRootName("DeviceChannelMappingList")
public class DeviceChannelMappingListModel {

	@JsonProperty("ComponentUID")
	protected String componentUID;
	@JsonProperty("DeviceChannelMapping")
	protected List<DeviceChannelMappingModel> deviceChannelMapping;

	/**
	 * Gets the value of the componentUID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComponentUID() {
		return componentUID;
	}

	/**
	 * Sets the value of the componentUID property.
	 * 
	 * @param value
	 *                allowed object is {@link String }
	 * 
	 */
	public void setComponentUID(String value) {
		this.componentUID = value;
	}

	/**
	 * Gets the value of the deviceChannelMapping property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any
	 * modification you make to the returned list will be present inside the JAXB object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDeviceChannelMapping().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DeviceChannelMappingModel }
	 * 
	 * 
	 * @return The live list returned is not a snapshot. Therefore any modification you make to the returned
	 *         list will be present inside the JAXB object.
	 */
	public List<DeviceChannelMappingModel> getDeviceChannelMapping() {
		// Created on first access, so a null left by setDeviceChannelMapping or a missing key
		// turns into an empty list here.
		if (deviceChannelMapping == null) {
			deviceChannelMapping = new ArrayList<DeviceChannelMappingModel>();
		}
		return this.deviceChannelMapping;
	}

	// Stores the caller's list itself; null is allowed and is replaced by an empty list on the
	// next get.
	public void setDeviceChannelMapping(List<DeviceChannelMappingModel> deviceChannelMapping) {
		this.deviceChannelMapping = deviceChannelMapping;
	}

}
