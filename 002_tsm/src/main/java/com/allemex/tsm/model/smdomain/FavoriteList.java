/*
 * Wraps the Favorite entries found under the Favorite key, for both Jackson and JAXB.
 */
package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "favorite" })
@JsonRootName(value = "FavoriteList")
public class FavoriteList {
	@JsonProperty("Favorite")
	protected List<Favorite> favorite;

	public List<Favorite> getFavorite() {
		// The list is created lazily and has no setter, so callers add favorites through this
		// returned list and never see null.
		if (favorite == null) {
			favorite = new ArrayList<Favorite>();
		}
		return this.favorite;
	}
}
