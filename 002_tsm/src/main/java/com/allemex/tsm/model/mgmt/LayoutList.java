package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * List of layout information, keyed "LAYOUTINFO". The list is null when the key is absent.
 */
public class LayoutList
{
	@JsonProperty("LAYOUTINFO")
	protected List<LayoutInfo> layoutInfo;

	public List<LayoutInfo> getLayoutInfo()
	{
		return layoutInfo;
	}

	public void setLayoutInfo(List<LayoutInfo> layoutInfo)
	{
		this.layoutInfo = layoutInfo;
	}
}
