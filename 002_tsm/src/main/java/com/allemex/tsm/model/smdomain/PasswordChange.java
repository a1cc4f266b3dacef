/*
 * Carries a user ID with old, new and confirm password strings as one bean for Jackson and JAXB.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "userID", "oldPassword", "newPassword", "confirmPassword" })
@JsonRootName(value = "PasswordChange")
public class PasswordChange {
	@JsonProperty("UserID")
	protected String userID;
	// All three passwords are plain strings held as given, with no hashing or clearing here.
	@JsonProperty("OldPassword")
	protected String oldPassword;
	@JsonProperty("NewPassword")
	protected String newPassword;
	// Held separately and not compared with NewPassword anywhere in this class.
	@JsonProperty("ConfirmPassword")
	protected String confirmPassword;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String value) {
		this.userID = value;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String value) {
		this.oldPassword = value;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String value) {
		this.newPassword = value;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String value) {
		this.confirmPassword = value;
	}
}
