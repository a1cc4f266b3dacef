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
 *         &lt;element ref="{}SITE" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "site" })
@JsonRootName(value = "SITELIST")
public class SiteList {

	// Serialized under the uppercase key "SITE" inside the root "SITELIST".
	@JsonProperty("SITE")
	protected List<Site> site;

	/**
	 * Gets the value of the site property.
	 */
	public List<Site> getSITE() {
		// Lazily creates the list so callers never get null. There is no setter, so sites are
		// added through the returned live list.
		if (site == null) {
			site = new ArrayList<Site>();
		}
		return this.site;
	}
}
