package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds UIDs under the "UID" key. There is no setter, so the list is filled only through the
 * getter.
 */
@JsonRootName("ChannelUIDList")
public class ChannelUIDList {
	@JsonProperty("UID")
	protected List<String> uid;

	/**
	 * Gets the value of the uid property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any
	 * modification you make to the returned list will be present inside this object. This is why there is not
	 * a <CODE>set</CODE> method for the uid property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getUID().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 * @return The live list returned is not a snapshot. Therefore any modification you make to the returned
	 *         list will be present inside this object. This is why there is not a <CODE>set</CODE> method
	 *         for the uid property.
	 */
	public List<String> getUID() {
		// Created on first access, so callers add without a null check and a JSON object lacking
		// "UID" still yields an empty list, never null.
		if (uid == null) {
			uid = new ArrayList<String>();
		}
		return this.uid;
	}

}
