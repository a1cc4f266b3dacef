package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON keys are capitalized. Unlike User, there is no uuid field and the constructor generates no
 * identifier.
 */
public class UserGroup {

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
	/**
	 * permission, authorityLevel and groupType are primitive longs. A missing key reads as 0 and
	 * cannot be told apart from an explicit 0.
	 */
	@JsonProperty("Permission")
	protected long permission;
	@JsonProperty("AuthorityLevel")
	protected long authorityLevel;
	@JsonProperty("GroupType")
	protected long groupType;

	/**
	 * Leaves strings null and all long fields 0, which lets Jackson build an empty instance before
	 * filling its fields.
	 */
	public UserGroup() {
		super();
	}

	/**
	 * Does not set uid, so it stays null until setUid is called.
	 */
	public UserGroup(long type, String parentUID, String name, String nameExt, String description, long permission,
			long authorityLevel, long groupType) {
		super();
		this.type = type;
		this.parentUID = parentUID;
		this.name = name;
		this.nameExt = nameExt;
		this.description = description;
		this.permission = permission;
		this.authorityLevel = authorityLevel;
		this.groupType = groupType;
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
	 * Gets the value of the authorityLevel property.
	 * 
	 */
	public long getAuthorityLevel() {
		return authorityLevel;
	}

	/**
	 * Gets the value of the groupType property.
	 * 
	 */
	public long getGroupType() {
		return groupType;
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
	 * Sets the value of the authorityLevel property.
	 * 
	 */
	public void setAuthorityLevel(long authorityLevel) {
		// Stores the value as given. No range is checked.
		this.authorityLevel = authorityLevel;
	}

	/**
	 * Sets the value of the groupType property.
	 * 
	 */
	public void setGroupType(long groupType) {
		this.groupType = groupType;
	}
}
