/*
 * Wraps a list of FedSystem entries under the JSON key "fedlist". The setter replaces the list,
 * and the getter creates an empty one on its first call if none is set.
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
        "fedlist"
})
@JsonRootName("FedSystemList")
public class FedSystemList {
    @JsonProperty("fedlist")
    protected List<FedSystem> fedlist;

    public void setFedlist(List<FedSystem> fedlist) {
        this.fedlist = fedlist;
    }

    // After setFedlist(null), this still does not return null, because the next call installs a
    // fresh empty list.
    public List<FedSystem> getFedList() {
        if (fedlist == null) {
            fedlist = new ArrayList<>();
        }
        return fedlist;
    }
}
