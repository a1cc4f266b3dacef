package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unlike the other types here, Site carries no JAXB or JsonRootName annotations, so only the
 * Jackson mapping applies. Its JSON keys mix capitalized names with lowercase "systemuid" and
 * "uuid", and renaming any key breaks existing payloads.
 */
public class Site {

	@JsonProperty("UID")
	protected String uid;
	@JsonProperty("Type")
	protected long type;
	@JsonProperty("ParentUID")
	protected String parentUID;
	/**
	 * The key is all lowercase, though the field name is camel case.
	 */
	@JsonProperty("systemuid")
	protected String systemUid;
	@JsonProperty("Name")
	protected String name;
	@JsonProperty("NameExt")
	protected String nameExt;
	@JsonProperty("Description")
	protected String description;
	/**
	 * Float fields read as 0.0 when the key is missing.
	 */
	@JsonProperty("Angle")
	protected float angle;
	@JsonProperty("Distance")
	protected float distance;
	@JsonProperty("uuid")
	protected String uuid;
	protected long createTime;
	protected boolean top;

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
	 * Gets the value of the systemUid property.
	 *
	 */
	public String getSystemUid() {
		return systemUid;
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
	 * Gets the value of the angle property.
	 *
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * Gets the value of the distance property.
	 *
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * Gets the value of the uuid property.
	 *
	 */
	public String getUuid() {
		return uuid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean isTop() {
		return top;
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
	 * Sets the value of the systemUid property.
	 *
	 */
	public void setSystemUid(String systemUid) {
		this.systemUid = systemUid;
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
	 * Sets the value of the angle property.
	 *
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	/**
	 * Sets the value of the distance property.
	 *
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * Sets the value of the uuid property.
	 *
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setTop(boolean top) {
		this.top = top;
	}
}
