/*
 * Plain data holder for one map item that MapModel keeps in its "MAPENTRY" list, with Jackson
 * mapping each capitalized key to one field. It carries identity strings, numeric type codes, a
 * position given both as X/Y and as latitude/longitude, an angle, a size and an image name. All of
 * these are read and assigned without checks or conversion.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MapEntry
{
	@JsonProperty("UID")
	protected String uid;

	@JsonProperty("ParentUID")
	protected String parentUID;

	/**
	 * Type and subtype are bare numbers; this class attaches no meaning to their values.
	 */
	@JsonProperty("EntryType")
	protected long entryType;

	@JsonProperty("EntrySubType")
	protected long entrySubType;

	@JsonProperty("SubID")
	protected long subID;

	@JsonProperty("EntryName")
	protected String entryName;

	/**
	 * X, Y and Angle are floats, and no unit or range is enforced here.
	 */
	@JsonProperty("X")
	protected float x;

	@JsonProperty("Y")
	protected float y;

	@JsonProperty("Angle")
	protected float angle;

	@JsonProperty("EntrySize")
	protected long entrySize;

	@JsonProperty("ImageName")
	protected String imageName;

	/**
	 * A float near 37 is held in steps of 2^-18, about 0.0000038. That is roughly 0.4 m of
	 * latitude, so finer input is rounded to that grid.
	 */
	@JsonProperty("Latitude")
	protected float latitude;

	@JsonProperty("Longitude")
	protected float longitude;

	public String getUid()
	{
		return uid;
	}

	public String getParentUID()
	{
		return parentUID;
	}

	public long getEntryType()
	{
		return entryType;
	}

	public long getEntrySubType()
	{
		return entrySubType;
	}

	public long getSubID()
	{
		return subID;
	}

	public String getEntryName()
	{
		return entryName;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getAngle()
	{
		return angle;
	}

	public long getEntrySize()
	{
		return entrySize;
	}

	public String getImageName()
	{
		return imageName;
	}

	public float getLatitude()
	{
		return latitude;
	}

	public float getLongitude()
	{
		return longitude;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setParentUID(String parentUID)
	{
		this.parentUID = parentUID;
	}

	public void setEntryType(long entryType)
	{
		this.entryType = entryType;
	}

	public void setEntrySubType(long entrySubType)
	{
		this.entrySubType = entrySubType;
	}

	public void setSubID(long subID)
	{
		this.subID = subID;
	}

	public void setEntryName(String entryName)
	{
		this.entryName = entryName;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public void setEntrySize(long entrySize)
	{
		this.entrySize = entrySize;
	}

	public void setImageName(String imageName)
	{
		this.imageName = imageName;
	}

	public void setLatitude(float latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(float longitude)
	{
		this.longitude = longitude;
	}

}
