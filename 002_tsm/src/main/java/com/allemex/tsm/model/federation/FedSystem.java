/*
 * JAXB and JSON model of one federated system: uid, guid and parentguid, its ip and port,
 * credentials, mqinfo, a request id, status, description and error code. There are no setters.
 * Jackson fills the fields through their annotations, and JAXB through field access, writing
 * elements in propOrder. The long fields read 0 when their keys are absent.
 */
package com.allemex.tsm.model.federation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A federated system as listed in FedSystemList; read only through its getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uid",
        "guid",
        "parentguid",
        "ip",
        "port",
        "username",
        "password",
        "mqinfo",
        "requestid",
        "status",
        "description",
        "errorcode"
})
@JsonRootName("FedSystem")
public class FedSystem {
    @JsonProperty("uid")
    protected String uid;

    @JsonProperty("guid")
    protected String guid;

    @JsonProperty("parentguid")
    protected String parentguid;

    @JsonProperty("ip")
    protected String ip;

    // Kept as a string, so nothing here checks that it is numeric or in the port range.
    @JsonProperty("port")
    protected String port;

    @JsonProperty("username")
    protected String username;

    // Held exactly as received and handed out unchanged by getPassword.
    @JsonProperty("password")
    protected String password;

    @JsonProperty("mqinfo")
    protected String mqinfo;

    // requestid, status and errorcode are longs and are never null, so "absent" and 0 look the
    // same.
    @JsonProperty("requestid")
    protected long requestid;

    @JsonProperty("status")
    protected long status;

    @JsonProperty("description")
    protected String description;

    @JsonProperty("errorcode")
    protected long errorcode;

    public String getUid() {
        return uid;
    }

    public String getGuid() {
        return guid;
    }

    public String getParentguid() {
        return parentguid;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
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

    public long getRequestid() {
        return requestid;
    }

    public long getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public long getErrorcode() {
        return errorcode;
    }
}
