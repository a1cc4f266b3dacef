/*
 * Stores one license record in ssm_license, keyed by licenseId, with a server name, a product name
 * and an activate value.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_license")
public class License {

    /**
     * No generator is attached, so licenseId must be set before persisting; Hibernate does not
     * assign it.
     */
    @Id
    private String licenseId;
    /**
     * Unlike in the other entities, guid here is an ordinary column, not the key.
     */
    private String guid;

    private String serverName;
    private String productName;
    private long activate;


    public String getLicenseId() {
        return licenseId;
    }

    public String getGuid() {
        return guid;
    }

    public String getServerName() {
        return serverName;
    }

    public String getProductName() {
        return productName;
    }

    public long getActivate() {
        return activate;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setActivate(long activate) {
        this.activate = activate;
    }

}
