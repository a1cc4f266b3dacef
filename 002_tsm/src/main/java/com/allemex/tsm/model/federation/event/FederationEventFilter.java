/*
 * Describes one event filter by event code, source, name, system uuid and status, mapped for JSON
 * with capitalised keys and for JAXB by field. Each setter returns this, so a filter can be built
 * in one chained expression such as new FederationEventFilter().setEventCode(5).setName("x") and
 * then placed in a FederationEventFilters list.
 */
package com.allemex.tsm.model.federation.event;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "eventCode",
        "source",
        "name",
        "systemUuid",
        "status"
})
@JsonRootName("FederationEventFilter")
public class FederationEventFilter {
    // eventCode is an int, while source and status are longs. All three are primitives, so an
    // unset one reads as 0 and cannot be told apart from a filter value of 0.
    @JsonProperty("EventCode")
    protected int eventCode;

    @JsonProperty("Source")
    protected long source;

    @JsonProperty("Name")
    protected String name;

    @JsonProperty("SystemUuid")
    protected String systemUuid;

    @JsonProperty("Status")
    protected long status;

    public int getEventCode() {
        return eventCode;
    }

    public FederationEventFilter setEventCode(int value) {
        this.eventCode = value;
        return this;
    }

    public long getSource() {
        return source;
    }

    public FederationEventFilter setSource(long value) {
        this.source = value;
        return this;
    }

    public String getName() {
        return name;
    }

    public FederationEventFilter setName(String value) {
        this.name = value;
        return this;
    }

    public String getSystemUuid() {
        return systemUuid;
    }

    public FederationEventFilter setSystemUuid(String systemUuid) {
        this.systemUuid = systemUuid;
        return this;
    }

    public long getStatus() {
        return status;
    }

    public FederationEventFilter setStatus(long value) {
        this.status = value;
        return this;
    }
}
