package com.allemex.tsm.model.federation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder names the lower-case field names, while the JSON keys are capitalised ("UID",
 * "SessionId"). Each list must be kept in step with its own naming.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uid",
        "userGroupUID",
        "passwordChangePeriod",
        "sessionId",
        "licenseStatus"
})
@JsonRootName("LoginResponse")
public class LoginResponse {
    // The JSON key is upper-case "UID", and the accessors are getUID and setUID, while the field
    // itself is uid.
    @JsonProperty("UID")
    protected long uid;

    @JsonProperty("UserGroupUID")
    protected long userGroupUID;

    @JsonProperty("PasswordChangePeriod")
    protected long passwordChangePeriod;

    // sessionId is the only reference field, so it alone reads null when it is missing from the
    // input. The numeric fields read 0 when missing.
    @JsonProperty("SessionId")
    protected String sessionId;

    @JsonProperty("LicenseStatus")
    protected long licenseStatus;

    /**
     * Ruft den Wert der uid-Eigenschaft ab.
     * 
     */
    public long getUID() {
        return uid;
    }

    /**
     * Legt den Wert der uid-Eigenschaft fest.
     * 
     */
    public void setUID(long value) {
        this.uid = value;
    }

    /**
     * Ruft den Wert der userGroupUID-Eigenschaft ab.
     * 
     */
    public long getUserGroupUID() {
        return userGroupUID;
    }

    /**
     * Legt den Wert der userGroupUID-Eigenschaft fest.
     * 
     */
    public void setUserGroupUID(long value) {
        this.userGroupUID = value;
    }

    /**
     * Ruft den Wert der passwordChangePeriod-Eigenschaft ab.
     * 
     */
    public long getPasswordChangePeriod() {
        return passwordChangePeriod;
    }

    /**
     * Legt den Wert der passwordChangePeriod-Eigenschaft fest.
     * 
     */
    public void setPasswordChangePeriod(long value) {
        this.passwordChangePeriod = value;
    }

    /**
     * Ruft den Wert der sessionId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Legt den Wert der sessionId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSessionId(String value) {
        this.sessionId = value;
    }

    /**
     * Ruft den Wert der licenseStatus-Eigenschaft ab.
     * 
     */
    public long getLicenseStatus() {
        return licenseStatus;
    }

    /**
     * Legt den Wert der licenseStatus-Eigenschaft fest.
     * 
     */
    public void setLicenseStatus(long value) {
        this.licenseStatus = value;
    }
}
