/*
 * Carries one federation request as a plain bean that Jackson and JAXB both bind. JAXB reads the
 * fields directly because of field access, writing elements in the order given by propOrder, and
 * Jackson uses each @JsonProperty key. The root name "request" is used by Jackson only when root
 * wrapping is enabled on the mapper. Every accessor just reads or writes its field, so no value is
 * checked or defaulted here. Renaming a field means updating its propOrder entry as well, since
 * JAXB rejects an order that names a missing property.
 */
package com.allemex.tsm.model.federation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Federation request sent by a system that asks to be federated; id 0 means a new request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "uuid",
        "ip",
        "name",
        "username",
        "password",
        "mqinfo",
        "requestorid",
        "approverid",
        "note",
        "status",
        "createdtime",
        "updatedtime"
})
@JsonRootName("request")
public class FederationRequest {
    @JsonProperty("id")
    protected long id;

    @JsonProperty("uuid")
    protected String uuid;

    @JsonProperty("ip")
    protected String ip;

    @JsonProperty("name")
    protected String name;

    @JsonProperty("username")
    protected String username;

    @JsonProperty("password")
    protected String password;

    // Keyed "mqinfo" in lower case, while FederationResponse uses "mqInfo", so the same JSON
    // cannot fill both values.
    @JsonProperty("mqinfo")
    protected String mqinfo;

    @JsonProperty("requestorid")
    protected String requestorid;

    @JsonProperty("approverid")
    protected String approverid;

    @JsonProperty("note")
    protected String note;

    // An int here, while FederationResponse.status is a long; left unset, it stays at Java's
    // default of 0.
    @JsonProperty("status")
    protected int status;

    // Both timestamps are java.util.Date and stay null until set; their JSON form depends on how
    // the ObjectMapper is configured.
    @JsonProperty("createdtime")
    protected Date createdtime;

    @JsonProperty("updatedtime")
    protected Date updatedtime;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMqinfo() {
        return mqinfo;
    }

    public String getRequestorid() {
        return requestorid;
    }

    public String getApproverid() {
        return approverid;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreatedtime() {
        return createdtime;
    }

    public Date getUpdatedtime() {
        return updatedtime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMqinfo(String mqinfo) {
        this.mqinfo = mqinfo;
    }

    public void setRequestorid(String requestorid) {
        this.requestorid = requestorid;
    }

    public void setApproverid(String approverid) {
        this.approverid = approverid;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreatedtime(Date createdtime) {
        this.createdtime = createdtime;
    }

    public void setUpdatedtime(Date updatedtime) {
        this.updatedtime = updatedtime;
    }
}
