/*
 * Carries the answer to a federation request as a bean that JAXB binds through its fields, in
 * propOrder order, and that Jackson binds through camel-case keys such as "requestId" and
 * "mqInfo". requestId and status are longs that default to 0, and every String stays null until it
 * is set. Accessors neither check nor transform values.
 */
package com.allemex.tsm.model.federation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to a federation request: request id and status, the answering system's ids, and the sync
 * account and MQ broker once approved. A non-null note names the reason for a refusal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requestId",
        "status",
        "guid",
        "domainGuid",
        "mqInfo",
        "userName",
        "password",
        "note"
})
@JsonRootName("response")
public class FederationResponse {
    // A long, like FederationRequest.id, so a request id can be copied across without narrowing.
    @JsonProperty("requestId")
    protected long requestId;

    // A long here, although FederationRequest.status is an int; putting this value back into a
    // request needs an explicit cast.
    @JsonProperty("status")
    protected long status;

    @JsonProperty("guid")
    protected String guid;

    @JsonProperty("domainGuid")
    protected String domainGuid;

    @JsonProperty("mqInfo")
    protected String mqInfo;

    // Keyed "userName" in camel case, unlike the lower-case "username" of FederationRequest.
    @JsonProperty("userName")
    protected String userName;

    @JsonProperty("password")
    protected String password;

    @JsonProperty("note")
    protected String note;

    public long getRequestId() {
        return requestId;
    }

    public long getStatus() {
        return status;
    }

    public String getGuid() {
        return guid;
    }

    public String getDomainGuid() {
        return domainGuid;
    }

    public String getMqInfo() {
        return mqInfo;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getNote() {
        return note;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setDomainGuid(String domainGuid) {
        this.domainGuid = domainGuid;
    }

    public void setMqInfo(String mqInfo) {
        this.mqInfo = mqInfo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
