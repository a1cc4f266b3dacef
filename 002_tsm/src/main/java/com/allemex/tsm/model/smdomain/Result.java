/*
 * Wraps a single UID string under the UID key, for Jackson and JAXB alike.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "uid" })
@JsonRootName(value = "Result")
public class Result {

	@JsonProperty("UID")
	protected String uid;

	// Spelled getUID and setUID, unlike the getUid used by Domain and the schedule classes.
	public String getUID() {
		return uid;
	}

	public void setUID(String value) {
		this.uid = value;
	}
}
