/*
 * JSON model of a login request, with fields under the keys ID, Password, IP, Name and Service.
 * The CreateSessionModel root name is used only when the mapper has root wrapping enabled. service
 * is an int, so a missing Service key leaves 0. The password is held exactly as received, and this
 * class adds no checks.
 */
package com.allemex.tsm.model.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Login request: login id (user name or component GUID), encrypted password, client address,
 * name and service type.
 */
@JsonRootName("CreateSessionModel")
public class CreateSessionModel {
	@JsonProperty( "ID" )
	protected String id;
	@JsonProperty( "Password" )
	protected String password;
	@JsonProperty( "IP" )
	protected String ip;
	@JsonProperty( "Name" )
	protected String name;
	@JsonProperty( "Service" )
	protected int service;

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public String getIp() {
		return ip;
	}

	public String getName() {
		return name;
	}

	public int getService() {
		return service;
	}

	public void setId( String id ) {
		this.id = id;
	}

	public void setPassword( String password ) {
		this.password = password;
	}

	public void setIp( String ip ) {
		this.ip = ip;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setService( int service ) {
		this.service = service;
	}
}
