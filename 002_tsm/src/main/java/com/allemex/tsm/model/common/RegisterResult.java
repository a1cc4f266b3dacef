package com.allemex.tsm.model.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root name is upper-case "RESULT", unlike PostResult's "Result". The JSON keys are UID and PID,
 * and propOrder uses the field names.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "", propOrder = {
		"uid",
		"pid"
} )
@JsonRootName("RESULT")
public class RegisterResult {
	@JsonProperty("UID")
	protected String uid;
	@JsonProperty("PID")
	protected String pid;
	/**
	 * Gets the value of the uid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getUID() {
		return uid;
	}
	/**
	 * Sets the value of the uid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setUID( String value ) {
		this.uid = value;
	}
	/**
	 * Gets the value of the pid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getPID() {
		return pid;
	}
	/**
	 * Sets the value of the pid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPID( String value ) {
		this.pid = value;
	}
}
