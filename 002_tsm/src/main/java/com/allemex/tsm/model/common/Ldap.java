package com.allemex.tsm.model.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Ldap {
	//LDAP
	@JsonProperty( "UID" )
	protected String uid;
	@JsonProperty( "Type" )
	protected long type;
	@JsonProperty( "ParentUID" )
	protected String parentUID;
	@JsonProperty( "Name" )
	protected String name;
	@JsonProperty( "NameExt" )
	protected String nameExt;
	@JsonProperty( "Description" )
	protected String description;
	/**
	 * Primitive booleans and longs keep false or 0 when the JSON omits them, so an absent value
	 * reads the same as an explicit false or 0.
	 */
	@JsonProperty( "Enable" )
	protected boolean enable;
	@JsonProperty( "UseSSL" )
	protected boolean useSSL;
	@JsonProperty( "Host" )
	protected String host;
	/**
	 * Port is held as a long, and nothing here checks it against the TCP range 0 to 65535.
	 */
	@JsonProperty( "Port" )
	protected long port;
	@JsonProperty( "UserName" )
	protected String userName;
	@JsonProperty( "Password" )
	protected String password;
	@JsonProperty( "EnableAutoSync" )
	protected boolean enableAutoSync;
	/**
	 * The hour and minute are kept as strings. No parsing or range check happens in this class.
	 */
	@JsonProperty( "AutoSyncHour" )
	protected String autoSyncHour;
	@JsonProperty( "AutoSyncMinute" )
	protected String autoSyncMinute;

	/**
	 * Null until getAttribute is first called, or again after setAttribute(null).
	 */
	@JsonProperty( "Attribute" )
	protected List<Attribute> attribute;
	@JsonProperty( "UserInfo" )
	protected List<String> userInfo;

	@JsonProperty( "SyncRequestTime" )
	protected long syncRequestTime;
	@JsonProperty( "LastSyncTime" )
	protected long lastSyncTime;
	@JsonProperty( "SyncDescription" )
	protected String syncDescription;

	/**
	 * Key/value pair. The list keeps duplicate keys as separate entries, in list order.
	 */
	public static class Attribute {
		@JsonProperty( "Key" )
		protected String key;
		@JsonProperty( "Value" )
		protected String value;

		/**
		 * Gets the value of the key property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getKey() {
			return key;
		}

		/**
		 * Gets the value of the value property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Sets the value of the key property.
		 * 
		 * @param key
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setKey( String key ) {
			this.key = key;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setValue( String value ) {
			this.value = value;
		}
	}

	/**
	 * Gets the value of the attribute property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAttribute().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Attribute }
	 * 
	 * 
	 */
	public List<Attribute> getAttribute() {
		// Created lazily, so this getter never returns null. A null set earlier is replaced by a
		// new empty list.
		if ( attribute == null )
			attribute = new ArrayList<>();

		return attribute;
	}
	
	/**
	 * Gets the value of the userInfo property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getUserInfo().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link String }
	 * 
	 * 
	 */
	public List<String> getUserInfo() {
		// Same lazy rule as getAttribute: never null, and the caller receives the live list.
		if ( userInfo == null ) {
			userInfo = new ArrayList<>();
		}
		return userInfo;
	}
	
	
	/**
	 * Gets the value of the uid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getUid() {
		return uid;
	}


	public long getType() {
		return type;
	}


	/**
	 * Gets the value of the parentUID property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getParentUID() {
		return parentUID;
	}
	
	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getName() {
		return name;
	}

	public String getNameExt() {
		return nameExt;
	}


	public String getDescription() {
		return description;
	}


	public boolean isEnable() {
		return enable;
	}


	public boolean isUseSSL() {
		return useSSL;
	}


	public String getHost() {
		return host;
	}


	public long getPort() {
		return port;
	}


	public String getUserName() {
		return userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public boolean isEnableAutoSync() {
		return enableAutoSync;
	}

	public String getAutoSyncHour() {
		return autoSyncHour;
	}

	public String getAutoSyncMinute() {
		return autoSyncMinute;
	}

	

	public long getSyncRequestTime() {
		return syncRequestTime;
	}


	public long getLastSyncTime() {
		return lastSyncTime;
	}


	public String getSyncDescription() {
		return syncDescription;
	}

	
	/**
	 * Sets the value of the uid property.
	 * 
	 * @param uid
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setUid( String uid ) {
		this.uid = uid;
	}

	public void setType( long type ) {
		this.type = type;
	}

	/**
	 * Sets the value of the parentUID property.
	 * 
	 * @param parentUID
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setParentUID( String parentUID ) {
		this.parentUID = parentUID;
	}
	
	/**
	 * Sets the value of the name property.
	 * 
	 * @param name
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setName( String name ) {
		this.name = name;
	}

	public void setNameExt( String nameExt ) {
		this.nameExt = nameExt;
	}


	public void setDescription( String description ) {
		this.description = description;
	}


	public void setEnable( boolean enable ) {
		this.enable = enable;
	}


	public void setUseSSL( boolean useSSL ) {
		this.useSSL = useSSL;
	}


	public void setHost( String host ) {
		this.host = host;
	}


	public void setPort( long port ) {
		this.port = port;
	}


	public void setUserName( String userName ) {
		this.userName = userName;
	}

	public void setPassword( String password ) {
		this.password = password;
	}

	public void setEnableAutoSync( boolean enableAutoSync ) {
		this.enableAutoSync = enableAutoSync;
	}

	
	public void setAutoSyncHour( String autoSyncHour ) {
		this.autoSyncHour = autoSyncHour;
	}
	
	public void setAutoSyncMinute( String autoSyncMinute ) {
		this.autoSyncMinute = autoSyncMinute;
	}

	/**
	 * Stores the caller's list itself, so the caller's later changes show through here. Null is
	 * allowed and is replaced on the next get.
	 */
	public void setAttribute( List<Attribute> attribute ) {
		this.attribute = attribute;
	}


	/**
	 * Stores the given list as is. Null is replaced by an empty list on the next getUserInfo.
	 */
	public void setUserInfo( List<String> userInfo ) {
		this.userInfo = userInfo;
	}


	public void setSyncRequestTime( long syncRequestTime ) {
		this.syncRequestTime = syncRequestTime;
	}


	public void setLastSyncTime( long lastSyncTime ) {
		this.lastSyncTime = lastSyncTime;
	}


	public void setSyncDescription( String syncDescription ) {
		this.syncDescription = syncDescription;
	}

}
