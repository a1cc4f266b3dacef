/*
 * Wraps a list of Announcement beans under the Announcement key, mapped both for Jackson and, by
 * field access, for JAXB.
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
@XmlType(name = "", propOrder = { "announcement" })
@JsonRootName(value = "AnnouncementList")
public class AnnouncementList {

	@JsonProperty("Announcement")
	protected List<Announcement> announcement;

	public List<Announcement> getAnnouncement() {
		// There is no setter, so this lazily created list is the only way to fill it; it never
		// returns null.
		if (announcement == null) {
			announcement = new ArrayList<Announcement>();
		}
		return this.announcement;
	}

}
