package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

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
 *         &lt;element ref="{}User"/>
 *         &lt;element ref="{}Device"/>
 *         &lt;element ref="{}Authentication"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "user",
    "device",
    "authentication"
})
@JsonRootName(value = "UserRight")
public class UserRight {

    // The user is held as a String, not as a User object.
    @JsonProperty("User")
    protected String user;
    // Boxed Long, unlike the primitive long fields elsewhere, so a missing "Device" stays null and
    // unboxing it throws NullPointerException.
    @JsonProperty("Device")
    protected Long device;
    // Null until set or read from input, so callers must check it before use.
    @JsonProperty("Authentication")
    protected Authentication authentication;

    /**
     * Gets the value of the user property.
     * 
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the device property.
     * 
     */
    public Long getDevice() {
        return device;
    }

    /**
     * Sets the value of the device property.
     * 
     */
    public void setDevice(Long value) {
        this.device = value;
    }

    /**
     * Gets the value of the authentication property.
     * 
     */
    public Authentication getAuthentication() {
        return authentication;
    }

    /**
     * Sets the value of the authentication property.
     * 
     */
    public void setAuthentication(Authentication value) {
        this.authentication = value;
    }

}
