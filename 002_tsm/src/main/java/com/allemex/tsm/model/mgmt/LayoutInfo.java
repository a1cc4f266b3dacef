/*
 * Groups one Layout with lists of MapModel and Panorama objects, which Jackson maps under
 * "LAYOUT", "MAP" and "Panorama". Both lists start null. addMap and addPanorama create an
 * ArrayList on first use and then append, so an instance can be built by repeated adds, while the
 * plain getters can still return null.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class LayoutInfo
{
	@JsonProperty("LAYOUT")
	protected Layout layout;

    @JsonProperty("MAP")
    protected List<MapModel> map;

    @JsonProperty("Panorama")
    protected List<Panorama> panorama;

    public void addPanorama(Panorama panorama)
    {
    	if (getPanorama() == null)
			setPanorama(new ArrayList<Panorama>());

		getPanorama().add(panorama);
    }
    
    public void addMap(MapModel mapModel)
    {
    	if (getMap() == null)
			setMap(new ArrayList<MapModel>());

		getMap().add(mapModel);
    }
    
	public Layout getLayout()
	{
		return layout;
	}

	public List<MapModel> getMap()
	{
		return map;
	}

	public List<Panorama> getPanorama()
	{
		return panorama;
	}

	public void setLayout(Layout layout)
	{
		this.layout = layout;
	}

	public void setMap(List<MapModel> map)
	{
		this.map = map;
	}

	public void setPanorama(List<Panorama> panorama)
	{
		this.panorama = panorama;
	}
}
