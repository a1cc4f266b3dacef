package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * JSON keys are capitalized. The key "Uuid" here differs in case from the "uuid" key Site uses, so
 * the two do not map to each other.
 */
public class User {

	@JsonProperty("UID")
	protected String uid;
	@JsonProperty("Type")
	protected long type;
	@JsonProperty("ParentUID")
	protected String parentUID;
	@JsonProperty("Name")
	protected String name;
	@JsonProperty("NameExt")
	protected String nameExt;
	@JsonProperty("Description")
	protected String description;
	@JsonProperty("Permission")
	protected long permission;
	@JsonProperty("Password")
	protected String password;
	@JsonProperty("UserName")
	protected String userName;
	@JsonProperty("Phone")
	protected String phone;
	@JsonProperty("Email")
	protected String email;
	@JsonProperty("Address")
	protected String address;
	@JsonProperty("Uuid")
	protected String uuid;
	/**
	 * userType is separate from type. Both are primitive and read as 0 when missing.
	 */
	@JsonProperty("UserType")
	protected long userType;
	/**
	 * These three fields are boxed Long. They are null after reading input that lacks them, or
	 * after the no-arg constructor, and unboxing them then throws NullPointerException.
	 */
	@JsonProperty("Misscount")
	protected Long misscount;
	@JsonProperty("LastUpdate")
	protected Long lastUpdate;
	@JsonProperty("LockedTime")
	protected Long lockedTime;

	/**
	 * Leaves every field at its default: strings and the three Long counters are null, primitive
	 * longs are 0, and no uuid is generated. This lets Jackson create an empty instance and fill
	 * it afterwards.
	 */
	public User() {
		super();
	}

	/**
	 * Never sets uid, so it stays null until setUid is called.
	 */
	public User(long type, String parentUID, String name, String nameExt, String description, long permission,
			String password, String userName, String phone, String email, String address, long userType) {
		super();
		this.type = type;
		this.parentUID = parentUID;
		this.name = name;
		this.nameExt = nameExt;
		this.description = description;
		this.permission = permission;
		this.password = password;
		this.userName = userName;
		this.phone = phone;
		this.email = email;
		this.address = address;
		this.userType = userType;
		// Starting the counters at 0 rather than null lets callers unbox them without a null
		// check.
		this.misscount = 0L;
		this.lastUpdate = 0L;
		this.lockedTime = 0L;
		// Each call generates a fresh random uuid, so two users built from the same arguments
		// still differ in uuid.
		uuid = UUID.randomUUID().toString();
	}

	/**
	 * Gets the value of the uid property.
	 * 
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 */
	public long getType() {
		return type;
	}

	/**
	 * Gets the value of the parentUID property.
	 * 
	 */
	public String getParentUID() {
		return parentUID;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value of the nameExt property.
	 * 
	 */
	public String getNameExt() {
		return nameExt;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets the value of the permission property.
	 * 
	 */
	public long getPermission() {
		return permission;
	}

	/**
	 * Gets the value of the password property.
	 * 
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Gets the value of the userName property.
	 * 
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Gets the value of the phone property.
	 * 
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Gets the value of the email property.
	 * 
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Gets the value of the address property.
	 * 
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Gets the value of the uuid property.
	 * 
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Gets the value of the userType property.
	 * 
	 */
	public long getUserType() {
		return userType;
	}

	/**
	 * Gets the value of the misscount property.
	 */
	public Long getMisscount() {
		return misscount;
	}

	/**
	 * Gets the value of the lastUpdate property.
	 */
	public Long getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * Gets the value of the lockedTime property.
	 */
	public Long getLockedTime() {
		return lockedTime;
	}

	/**
	 * Sets the value of the uid property.
	 * 
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 */
	public void setType(long type) {
		this.type = type;
	}

	/**
	 * Sets the value of the parentUID property.
	 * 
	 */
	public void setParentUID(String parentUID) {
		this.parentUID = parentUID;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the value of the nameExt property.
	 * 
	 */
	public void setNameExt(String nameExt) {
		this.nameExt = nameExt;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the value of the permission property.
	 * 
	 */
	public void setPermission(long permission) {
		this.permission = permission;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Sets the value of the userName property.
	 * 
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Sets the value of the phone property.
	 * 
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Sets the value of the email property.
	 * 
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Sets the value of the address property.
	 * 
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Sets the value of the uuid property.
	 * 
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Sets the value of the userType property.
	 * 
	 */
	public void setUserType(long userType) {
		this.userType = userType;
	}

	/**
	 * Sets the value of the misscount property.
	 */
	public void setMisscount(Long misscount) {
		this.misscount = misscount;
	}

	/**
	 * Sets the value of the lastUpdate property.
	 */
	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Sets the value of the lockedTime property.
	 */
	public void setLockedTime(Long lockedTime) {
		this.lockedTime = lockedTime;
	}
}
