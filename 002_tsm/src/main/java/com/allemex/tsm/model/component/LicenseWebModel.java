/*
 * Carries one license row for JSON (UID, server name, product name, license ID and an Activate
 * number), each field bound to the capitalized key in its annotation.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LicenseWebModel {

    @JsonProperty("UID")
    protected String uid;
    @JsonProperty("ServerName")
    protected String serverName;
    @JsonProperty("ProductName")
    protected String productName;
    @JsonProperty("LicenseID")
    protected String licenseID;
    /**
     * Activate is a long that defaults to 0, so input without an Activate key reads as 0 and
     * cannot be told apart from an explicit 0.
     */
    @JsonProperty("Activate")
    protected long activate;

    public String getUid() {
        return uid;
    }

    public String getServerName() {
        return serverName;
    }

    public String getProductName() {
        return productName;
    }

    public String getLicenseID() {
        return licenseID;
    }

    public long getActivate() {
        return activate;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setLicenseID(String licenseID) {
        this.licenseID = licenseID;
    }

    public void setActivate(long activate) {
        this.activate = activate;
    }
}
