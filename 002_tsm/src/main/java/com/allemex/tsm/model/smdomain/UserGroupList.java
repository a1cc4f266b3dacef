package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.</p>.
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}USERGROUP" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "usergroup" })
@JsonRootName(value = "USERGROUPLIST")
public class UserGroupList {

	// Serialized under the uppercase key "USERGROUP" inside the root "USERGROUPLIST".
	@JsonProperty("USERGROUP")
	protected List<UserGroup> usergroup;

	/**
	 * Gets the value of the usergroup property.
	 */
	public List<UserGroup> getUSERGROUP() {
		// Lazily creates the list so callers never get null. With no setter, groups are added
		// through the returned live list.
		if (usergroup == null) {
			usergroup = new ArrayList<UserGroup>();
		}
		return this.usergroup;
	}
}
