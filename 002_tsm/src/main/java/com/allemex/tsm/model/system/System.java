package com.allemex.tsm.model.system;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("System")
public class System {
	@JsonProperty("IPAddress")
	protected String ipAddress;
	@JsonProperty("WebServicePort")
	protected String webServicePort;
	@JsonProperty("UserID")
	protected String userID;
	@JsonProperty("Password")
	protected String password;

	/**
	 * Gets the value of the ipAddress property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Gets the value of the webServicePort property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getWebServicePort() {
		return webServicePort;
	}

	/**
	 * Gets the value of the userID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * Gets the value of the password property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the value of the ipAddress property.
	 * 
	 * @param ipAddress
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Sets the value of the webServicePort property.
	 * 
	 * @param webServicePort
	 *            allowed object is {@link String }
	 * 
	 */
	public void setWebServicePort(String webServicePort) {
		this.webServicePort = webServicePort;
	}

	/**
	 * Sets the value of the userID property.
	 * 
	 * @param userID
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 * @param password
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPassword(String password) {
		this.password = password;
	}

}
