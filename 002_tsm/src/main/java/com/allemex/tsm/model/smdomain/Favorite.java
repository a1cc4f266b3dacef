/*
 * Holds one favorite: identity and naming strings, numeric Type and Pattern values, and a list of
 * FavoriteChannel entries, each pairing a channel number with a CamUID string. Jackson binds each
 * field by its capitalized key, and JAXB binds by field access in propOrder order, so FavoriteList
 * can carry many of these in either format.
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
@XmlType(name = "", propOrder = {
    "uid",
    "type",
    "parentUID",
    "name",
    "nameExt",
    "description",
    "pattern",
    "favoriteChannel"
})
@JsonRootName(value = "Favorite")
public class Favorite {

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
	// Stored as a plain number; this class gives its values no meaning.
	@JsonProperty("Pattern")
	protected long pattern;
	@JsonProperty("FavoriteChannel")
    protected List<FavoriteChannel> favoriteChannel;

    // Named getUID rather than getUid as in Domain and the schedule beans, so callers written
    // against those classes must use this spelling here.
    public String getUID() {
        return uid;
    }

    public void setUID(String value) {
        this.uid = value;
    }

    public long getType() {
        return type;
    }

    public void setType(long value) {
        this.type = value;
    }

    public String getParentUID() {
        return parentUID;
    }

    public void setParentUID(String value) {
        this.parentUID = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getNameExt() {
        return nameExt;
    }

    public void setNameExt(String value) {
        this.nameExt = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public long getPattern() {
        return pattern;
    }

    public void setPattern(long value) {
        this.pattern = value;
    }

    public List<FavoriteChannel> getFavoriteChannel() {
        // There is no setter for the channel list, so it is created on first access and filled
        // through the returned reference.
        if (favoriteChannel == null) {
            favoriteChannel = new ArrayList<FavoriteChannel>();
        }
        return this.favoriteChannel;
    }

}
