/*
 * Describes one reported module by name, status and description, all plain strings bound to
 * capitalized JSON names and listed in that order for XML. Instances sit inside
 * SystemReport.ModuleList; the accessors copy values in and out without validation.
 */
package com.allemex.tsm.model.report;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "status",
    "description"
})
@JsonRootName("Module")
public class Module {

    // Status is free text here; no set of allowed values is enforced.
    @JsonProperty("Name")
    protected String name;

    @JsonProperty("Status")
    protected String status;

    @JsonProperty("Description")
    protected String description;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

}
