package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.persistence.MappedSuperclass;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.</p>.
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}SubType"/>
 *         &lt;element ref="{}StartTime"/>
 *         &lt;element ref="{}EndTime"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "subType",
    "startTime",
    "endTime"
})
@JsonRootName(value = "ScheduleObject")
@MappedSuperclass
public class ScheduleObject {

    // Primitive long, so a missing "SubType" reads as 0.
    @JsonProperty("SubType")
    protected long subType;
    // Start and end times are kept as raw strings. Nothing here parses them, checks their format
    // or checks that the end comes after the start.
    @JsonProperty("StartTime")
    protected String startTime;
    @JsonProperty("EndTime")
    protected String endTime;

    /**
     * Gets the value of the subType property.
     *
     */
    public long getSubType() {
        return subType;
    }

    /**
     * Sets the value of the subType property.
     *
     */
    public void setSubType(long value) {
        this.subType = value;
    }

    /**
     * Gets the value of the startTime property.
     *
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     *
     */
    public void setStartTime(String value) {
        // Stores the value as given, including null.
        this.startTime = value;
    }

    /**
     * Gets the value of the endTime property.
     *
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     *
     */
    public void setEndTime(String value) {
        this.endTime = value;
    }

}
