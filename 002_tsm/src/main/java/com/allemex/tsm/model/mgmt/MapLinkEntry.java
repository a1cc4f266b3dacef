/*
 * Plain data holder for a map item that MapModel keeps under "MAPLINKENTRY". It has the type,
 * name, X/Y, angle and image fields that MapEntry has, plus a linkedLayoutUID string, but no UID
 * or parent of its own. Every method only reads or assigns one field.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MapLinkEntry
{
	@JsonProperty("EntryType")
	protected long entryType;

	@JsonProperty("EntryName")
	protected String entryName;

	@JsonProperty("X")
	protected float x;

	@JsonProperty("Y")
	protected float y;

	@JsonProperty("Angle")
	protected float angle;

	/**
	 * Kept as a plain string; nothing here checks that a layout with this UID exists.
	 */
	@JsonProperty("LinkedLayoutUID")
	protected String linkedLayoutUID;

	@JsonProperty("ImageName")
	protected String imageName;

	public long getEntryType()
	{
		return entryType;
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

	public String getLinkedLayoutUID()
	{
		return linkedLayoutUID;
	}

	public String getImageName()
	{
		return imageName;
	}

	public void setEntryType(long entryType)
	{
		this.entryType = entryType;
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

	public void setLinkedLayoutUID(String linkedLayoutUID)
	{
		this.linkedLayoutUID = linkedLayoutUID;
	}

	public void setImageName(String imageName)
	{
		this.imageName = imageName;
	}

}
