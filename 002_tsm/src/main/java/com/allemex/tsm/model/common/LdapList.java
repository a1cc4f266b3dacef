package com.allemex.tsm.model.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper whose JSON array sits under the key "Ldap". The root name "LdapList" applies only when
 * the mapper wraps root values.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "", propOrder = {
    "ldap"
} )
@JsonRootName("LdapList")
public class LdapList {
	@JsonProperty( "Ldap" )
	protected List<Ldap> ldap;

	/**
	 * Gets the value of the ldap property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getLdap().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Ldap }
	 * 
	 * 
	 */
	public List<Ldap> getLdap() {
		// Never returns null. A null passed to setLdap is swapped for a new empty list here.
		if ( ldap == null )
			ldap = new ArrayList<>();

		return ldap;
	}

	public void setLdap( List<Ldap> ldap ) {
		this.ldap = ldap;
	}
}
