/*
 * Plain data holder Jackson maps to the object LayoutInfo holds under "LAYOUT": identity and
 * display fields plus LayoutCam entries under "LAYOUTCAM". Apart from addLayoutcam, every method
 * only reads or assigns one field.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Layout
{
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

	@JsonProperty("LayoutType")
	protected long layoutType;

	@JsonProperty("ScreenMode")
	protected long screenMode;

	@JsonProperty("PatternID")
	protected long patternID;

	@JsonProperty("OwnerShip")
	protected String ownerShip;

	protected long createTime;

	/**
	 * Starts null; getLayoutcam returns null until a list is set or addLayoutcam first runs.
	 */
	@JsonProperty("LAYOUTCAM")
	protected List<LayoutCam> layoutcam;

	/**
	 * Creates the list on first use, so callers can add cameras without a null check. The list
	 * keeps call order and keeps duplicates; for example, two calls on a fresh Layout leave a
	 * two-element ArrayList.
	 */
	public void addLayoutcam(LayoutCam c)
	{
		if (getLayoutcam() == null)
			setLayoutcam(new ArrayList<LayoutCam>());

		getLayoutcam().add(c);
	}

	public String getUid()
	{
		return uid;
	}

	public long getType()
	{
		return type;
	}

	public String getParentUID()
	{
		return parentUID;
	}

	public String getName()
	{
		return name;
	}

	public String getNameExt()
	{
		return nameExt;
	}

	public String getDescription()
	{
		return description;
	}

	public long getLayoutType()
	{
		return layoutType;
	}

	public long getScreenMode()
	{
		return screenMode;
	}

	public long getPatternID()
	{
		return patternID;
	}

	public String getOwnerShip()
	{
		return ownerShip;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public List<LayoutCam> getLayoutcam()
	{
		return layoutcam;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setType(long type)
	{
		this.type = type;
	}

	public void setParentUID(String parentUID)
	{
		this.parentUID = parentUID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNameExt(String nameExt)
	{
		this.nameExt = nameExt;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setLayoutType(long layoutType)
	{
		this.layoutType = layoutType;
	}

	public void setScreenMode(long screenMode)
	{
		this.screenMode = screenMode;
	}

	public void setPatternID(long patternID)
	{
		this.patternID = patternID;
	}

	public void setOwnerShip(String ownerShip)
	{
		this.ownerShip = ownerShip;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public void setLayoutcam(List<LayoutCam> layoutcam)
	{
		this.layoutcam = layoutcam;
	}
}
