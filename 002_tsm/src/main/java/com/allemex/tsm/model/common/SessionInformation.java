package com.allemex.tsm.model.common;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Changing fields
 * breaks reading earlier serialized forms.
 */
public class SessionInformation implements Serializable {
	protected String loginID; // login ID
	protected String name; // name
	protected int service; // Connection type, serviceCode
	protected String address; // remote address, remoteAddr

	private String sessionID; // 세션 ID , sessionId
	private int type; // type
	private String uid; // uid
	private String pguid; // parent-uid
	private int count; // count

	/**
	 * The argument order differs from the field order, and several adjacent parameters are
	 * Strings, so swapped arguments still compile. count always starts at 0.
	 */
	public SessionInformation(String sessionID, int type, String loginID, String uid, String pguid, String address, int service,
			String name) {
		this.sessionID = sessionID;
		this.type = type;
		this.loginID = loginID;
		this.uid = uid;
		this.pguid = pguid;
		this.address = address;
		this.count = 0;
		this.service = service;
		this.name = name;
	}

	/**
	 * @return the loginID
	 */
	public String getLoginID() {
	return loginID;
	}

	/**
	 * @return the name
	 */
	public String getName() {
	return name;
	}

	/**
	 * @return the connectionType
	 */
	public int getService() {
	return service;
	}

	/**
	 * @return the remoteAddr
	 */
	public String getAddress() {
	return address;
	}

	/**
	 * @return the sessionID
	 */
	public String getSessionID() {
	return this.sessionID;
	}

	/**
	 * @return the type
	 */
	public int getType() {
	return type;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
	return uid;
	}

	/**
	 * @return the pguid
	 */
	public String getPguid() {
	return pguid;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
	return count;
	}

	/**
	 * @param loginID the loginID to set
	 */
	public void setLoginID( String loginID ) {
	this.loginID = loginID;
	}

	/**
	 * @param name the name to set
	 */
	public void setName( String name ) {
	this.name = name;
	}

	/**
	 * @param connectionType the connectionType to set
	 */
	public void setService( int connectionType ) {
	// The parameter is named connectionType but it sets service.
	this.service = connectionType;
	}

	/**
	 * @param remoteAddr the remoteAddr to set
	 */
	public void setAddress( String remoteAddr ) {
	this.address = remoteAddr;
	}

	/**
	 * @param sessionID the sessionID to set
	 */
	public void setSessionID( String sessionID ) {
	this.sessionID = sessionID;
	}

	/**
	 * @param type the type to set
	 */
	public void setType( int type ) {
	this.type = type;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid( String uid ) {
	this.uid = uid;
	}

	/**
	 * @param pguid the pguid to set
	 */
	public void setPguid( String pguid ) {
	this.pguid = pguid;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount( int count ) {
	// No bounds check: any int, including a negative one, is stored.
	this.count = count;
	}
}
