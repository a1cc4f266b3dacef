package com.allemex.tsm.model.event.search.query;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for ETC part of event search
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EtcType", propOrder = {
		"user",
		"keyword"
})
public class EtcType {
	@ApiModelProperty(value = "Username")
	@JsonProperty("User")
	protected UserType user;

	@ApiModelProperty(value = "Keyword")
	@JsonProperty("Keyword")
	protected IDList keyword;

	/**
	 * user getter, creates an empty one if none is set
	 * @return UserType with the user names
	 */
	public UserType getUser() {
		// The getter stores the new empty instance, so reading a null user turns it into an empty
		// one that later serialization will output.
		if (user == null) {
			user = new UserType();
		}
		return user;
	}

	/**
	 *
	 * @param value UserType to set
	 */
	public void setUser(UserType value) {
		this.user = value;
	}

	/**
	 * keyword getter, creates an empty one if none is set
	 * @return IDList with the keywords
	 */
	public IDList getKeyword() {
		// Keyword is created lazily in the same way, so setting null and reading again gives a
		// fresh empty list.
		if (keyword == null) {
			keyword = new IDList();
		}
		return this.keyword;
	}

	/**
	 *
	 * @param keyword IDList of keywords to set
	 */
	public void setKeyword(IDList keyword) {
		this.keyword = keyword;
	}

}
