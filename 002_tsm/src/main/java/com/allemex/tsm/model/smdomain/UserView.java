/*
 * Holds one user's UID, name and status as Strings under the capitalised JSON keys "UID", "Name"
 * and "Status", wrapped as "UserView" when the mapper wraps root values. Status is free text here,
 * not a numeric code.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Detail view of a user by status, as listed by /V1/Domain/User/details.
 */
@JsonRootName(value = "UserView")
public class UserView {

	@JsonProperty("UID")
	protected String uid;
	@JsonProperty("Name")
	protected String name;
	@JsonProperty("Status")
	protected String status;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
