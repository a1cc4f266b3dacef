/*
 * Plain data holder for one map that LayoutInfo lists under "MAP", with Jackson mapping each
 * capitalized key to one field. It holds display settings (floor, position, zoom, angles, icon
 * scale, font size), an image carried as a string under "IMAGE", and two child lists of MapEntry
 * and MapLinkEntry items. Apart from the two add methods, which create their list on first use,
 * every method only reads or assigns a field.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MapModel
{
	@JsonProperty("Name")
	protected String name;

	@JsonProperty("Description")
	protected String description;

	@JsonProperty("Floor")
	protected long floor;

	/**
	 * The only boolean among the map classes, so the JSON carries true or false here while similar
	 * settings are numbers. Jackson reaches it through isMapMode.
	 */
	@JsonProperty("MapMode")
	protected boolean mapMode;

	@JsonProperty("X")
	protected float x;

	@JsonProperty("Y")
	protected float y;

	@JsonProperty("Z")
	protected float z;

	@JsonProperty("Zoom")
	protected float zoom;

	/**
	 * Stored apart from image; nothing recomputes it from the string, so the two agree only if the
	 * sender keeps them so.
	 */
	@JsonProperty("ImageSize")
	protected long imageSize;

	@JsonProperty("IMAGE")
	protected String image;

	@JsonProperty("AngleX")
	protected float angleX;

	@JsonProperty("AngleY")
	protected float angleY;

	@JsonProperty("ImageWidth")
	protected long imageWidth;

	@JsonProperty("ImageHeight")
	protected long imageHeight;

	/**
	 * Passed through unchanged; no increment or comparison happens here.
	 */
	@JsonProperty("RevisionNumber")
	protected long revisionNumber;

	@JsonProperty("IconScale")
	protected float iconScale;

	@JsonProperty("FontSize")
	protected long fontSize;

	@JsonProperty("TextLocation")
	protected long textLocation;

	/**
	 * A bare number; this class does not convert X/Y or entry coordinates by it.
	 */
	@JsonProperty("CoordType")
	protected long coordType;

	/**
	 * Both child lists start null, so getMapentry and getMaplinkentry return null until a list is
	 * set or the matching add method runs.
	 */
	@JsonProperty("MAPENTRY")
	protected List<MapEntry> mapentry;

	@JsonProperty("MAPLINKENTRY")
	protected List<MapLinkEntry> maplinkentry;

	/**
	 * Creates the ArrayList on the first call, then appends. Insertion order is kept and
	 * duplicates are not filtered; for example, adding the same entry twice leaves [a, a].
	 */
	public void addMaplinkentry(MapLinkEntry m)
	{
		if (getMaplinkentry() == null)
			setMaplinkentry(new ArrayList<MapLinkEntry>());

		getMaplinkentry().add(m);
	}

	/**
	 * Same lazy creation as addMaplinkentry, but for the MapEntry list. The two lists are
	 * independent, so adding to one never creates the other.
	 */
	public void addMapentry(MapEntry m)
	{
		if (getMapentry() == null)
			setMapentry(new ArrayList<MapEntry>());

		getMapentry().add(m);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public long getFloor()
	{
		return floor;
	}

	public boolean isMapMode()
	{
		return mapMode;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}

	public float getZoom()
	{
		return zoom;
	}

	public long getImageSize()
	{
		return imageSize;
	}

	public String getImage()
	{
		return image;
	}

	public float getAngleX()
	{
		return angleX;
	}

	public float getAngleY()
	{
		return angleY;
	}

	public long getImageWidth()
	{
		return imageWidth;
	}

	public long getImageHeight()
	{
		return imageHeight;
	}

	public long getRevisionNumber()
	{
		return revisionNumber;
	}

	public float getIconScale()
	{
		return iconScale;
	}

	public long getFontSize()
	{
		return fontSize;
	}

	public long getTextLocation()
	{
		return textLocation;
	}

	public long getCoordType()
	{
		return coordType;
	}

	public List<MapEntry> getMapentry()
	{
		return mapentry;
	}

	public List<MapLinkEntry> getMaplinkentry()
	{
		return maplinkentry;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setFloor(long floor)
	{
		this.floor = floor;
	}

	public void setMapMode(boolean mapMode)
	{
		this.mapMode = mapMode;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public void setZ(float z)
	{
		this.z = z;
	}

	public void setZoom(float zoom)
	{
		this.zoom = zoom;
	}

	public void setImageSize(long imageSize)
	{
		this.imageSize = imageSize;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public void setAngleX(float angleX)
	{
		this.angleX = angleX;
	}

	public void setAngleY(float angleY)
	{
		this.angleY = angleY;
	}

	public void setImageWidth(long imageWidth)
	{
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(long imageHeight)
	{
		this.imageHeight = imageHeight;
	}

	public void setRevisionNumber(long revisionNumber)
	{
		this.revisionNumber = revisionNumber;
	}

	public void setIconScale(float iconScale)
	{
		this.iconScale = iconScale;
	}

	public void setFontSize(long fontSize)
	{
		this.fontSize = fontSize;
	}

	public void setTextLocation(long textLocation)
	{
		this.textLocation = textLocation;
	}

	public void setCoordType(long coordType)
	{
		this.coordType = coordType;
	}

	public void setMapentry(List<MapEntry> mapentry)
	{
		this.mapentry = mapentry;
	}

	public void setMaplinkentry(List<MapLinkEntry> maplinkentry)
	{
		this.maplinkentry = maplinkentry;
	}

}
