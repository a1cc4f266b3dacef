/*
 * Persists one ordering number for a component within a site in ssm_ordering. Jackson maps it to
 * JSON under the names site_id, component_id and ordering_num.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_ordering")
public class Ordering {

    /**
     * Generated by the provider's default strategy and ignored by Jackson in both directions, so
     * it is neither written to nor read from JSON.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @JsonIgnore
    private long id;

    @JsonProperty("site_id")
    private String siteGuid;

    @JsonProperty("component_id")
    private String componentGuid;

    @JsonProperty("ordering_num")
    private int orderingNumber;

    public long getId() {
        return id;
    }

    public String getSiteGuid() {
        return siteGuid;
    }

    public String getComponentGuid() {
        return componentGuid;
    }

    public int getOrderingNumber() {
        return orderingNumber;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSiteGuid(String siteGuid) {
        this.siteGuid = siteGuid;
    }

    public void setComponentGuid(String componentGuid) {
        this.componentGuid = componentGuid;
    }

    public void setOrderingNumber(int orderingNumber) {
        this.orderingNumber = orderingNumber;
    }
}
