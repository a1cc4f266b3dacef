/*
 * Holds a list of FederationEventFilter entries under the key "FederationEventFilter" for JSON and
 * XML. The getter creates an empty list when none exists and returns the stored list, so filters
 * added through it are serialized.
 */
package com.allemex.tsm.model.federation.event;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "federationEventFilter"
})
@JsonRootName("FederationEventFilters")
public class FederationEventFilters {
    @JsonProperty("FederationEventFilter")
    protected List<FederationEventFilter> federationEventFilter;

    public List<FederationEventFilter> getFederationEventFilter() {
        if (federationEventFilter == null) {
            federationEventFilter = new ArrayList<>();
        }
        return this.federationEventFilter;
    }

    // Returns this so calls can be chained. A null argument is replaced by an empty list on the
    // next getter call.
    public FederationEventFilters setFederationEventFilter(List<FederationEventFilter> federationEventFilter) {
        this.federationEventFilter = federationEventFilter;
        return this;
    }
}
