/*
 * Holds a reply's code, message and description as Strings. JAXB binds them through the fields in
 * that order, and Jackson binds them under the capitalised keys "Code", "Message" and
 * "Description".
 */
package com.allemex.tsm.web;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Body of a service reply or error: a code such as "TSM-ERROR-000", a message and a description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "code",
    "message",
    "description"
})
@JsonRootName("TSMResponse")
public class TSMResponse {

    @JsonProperty("Code")
    protected String code;
    @JsonProperty("Message")
    protected String message;
    @JsonProperty("Description")
    protected String description;

    // Jackson and JAXB need this no-argument constructor to create the object before filling its
    // fields, because the three-argument constructor is the only other one.
    public TSMResponse() {
    }

    public TSMResponse(String code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; for example, new TSMResponse("TSM-ERROR-000", null, null)
        // prints "TSMResponse [code=TSM-ERROR-000, message=null, description=null]".
        return "TSMResponse [code=" + code + ", message=" + message + ", description=" + description + "]";
    }
}
