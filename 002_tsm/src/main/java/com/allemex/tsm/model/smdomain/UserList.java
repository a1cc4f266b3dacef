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
 *         &lt;element ref="{}USER" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "user" })
@JsonRootName(value = "USERLIST")
public class UserList {

	// Serialized under the uppercase key "USER" inside the root "USERLIST".
	@JsonProperty("USER")
	protected List<User> user;

	/**
	 * Gets the value of the user property.
	 */
	public List<User> getUSER() {
		// Creates the list on first access so callers never get null. Users are added through the
		// returned live list, since there is no setter.
		if (user == null) {
			user = new ArrayList<User>();
		}
		return this.user;
	}
}
