/*
 * Holds the fields of a login reply that Jackson binds by the upper-case JSON names in the
 * annotations, with a plain getter and setter for each field.
 */
package com.allemex.tsm.model.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * The root name wraps the object only when the Jackson mapper has root wrapping or unwrapping
 * turned on; otherwise the JSON properties sit at the top level.
 */
@JsonRootName("LoginResponse")
public class LoginResponse {
	@JsonProperty( "UID" )
	protected String uid;
	@JsonProperty( "UserGroupUID" )
	protected String userGroupUID;
	/**
	 * The numeric fields are primitive longs, so any of them missing from the JSON stays 0 and
	 * can't be told apart from an explicit 0.
	 */
	@JsonProperty( "PasswordChangePeriod" )
	protected long passwordChangePeriod;
	@JsonProperty( "SessionId" )
	protected String sessionId;
	@JsonProperty( "LicenseFeatureID" )
	protected long licenseFeatureID;
	@JsonProperty( "LicenseCap" )
	protected String licenseCap;
	@JsonProperty( "HeartbeatInterval" )
	protected long heartbeatInterval;
	@JsonProperty( "ServerType" )
	protected long serverType;

	public String getUid() {
		return uid;
	}

	public String getUserGroupUID() {
		return userGroupUID;
	}

	public long getPasswordChangePeriod() {
		return passwordChangePeriod;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getLicenseFeatureID() {
		return licenseFeatureID;
	}

	public String getLicenseCap() {
		return licenseCap;
	}

	public long getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public long getServerType() {
		return serverType;
	}

	public void setUid( String uid ) {
		this.uid = uid;
	}

	public void setUserGroupUID( String userGroupUID ) {
		this.userGroupUID = userGroupUID;
	}

	public void setPasswordChangePeriod( long passwordChangePeriod ) {
		this.passwordChangePeriod = passwordChangePeriod;
	}

	public void setSessionId( String sessionId ) {
		this.sessionId = sessionId;
	}

	public void setLicenseFeatureID( long licenseFeatureID ) {
		this.licenseFeatureID = licenseFeatureID;
	}

	public void setLicenseCap( String licenseCap ) {
		this.licenseCap = licenseCap;
	}

	public void setHeartbeatInterval( long heartbeatInterval ) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public void setServerType( long serverType ) {
		this.serverType = serverType;
	}
}
