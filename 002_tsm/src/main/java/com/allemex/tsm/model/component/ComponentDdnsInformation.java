/*
 * Carries DDNS registration settings as a Jackson bean: address, port, an activate value, an ID
 * and a status, each under a capitalized JSON key, with the root name DdnsRegisterXml when root
 * wrapping is on.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("DdnsRegisterXml")
public class ComponentDdnsInformation {

    @JsonProperty("Address")
    protected String address;
    /**
     * Port, Activate and Status are primitive ints, so a missing key in the input reads back as 0
     * rather than as absent, and 0 is written out again.
     */
    @JsonProperty("Port")
    protected int port;
    @JsonProperty("Activate")
    protected int activate;
    @JsonProperty("DdnsId")
    protected String ddnsId;
    @JsonProperty("Status")
    protected int status;

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getActivate() {
        return activate;
    }

    public String getDdnsId() {
        return ddnsId;
    }

    public int getStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setActivate(int activate) {
        this.activate = activate;
    }

    public void setDdnsId(String ddnsId) {
        this.ddnsId = ddnsId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
