/*
 * Wraps a list of FederationRequest entries under "request" for JSON and XML. getRequest creates
 * an empty list when none exists and returns the stored list itself, so callers add requests
 * through it.
 */
package com.allemex.tsm.model.federation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "request"
})
@JsonRootName("requestList")
public class RequestList {
    @JsonProperty("request")
    protected List<FederationRequest> request;

    public List<FederationRequest> getRequest() {
        if (request == null) {
            request = new ArrayList<FederationRequest>();
        }
        return this.request;
    }

    // If null is stored here, the next getRequest call replaces it with an empty list.
    public void setRequest(List<FederationRequest> request) {
        this.request = request;
    }
}
