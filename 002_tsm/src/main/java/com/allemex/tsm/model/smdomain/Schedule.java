package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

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
 *         &lt;element ref="{}UID"/>
 *         &lt;element ref="{}Type"/>
 *         &lt;element ref="{}ParentUID"/>
 *         &lt;element ref="{}Name"/>
 *         &lt;element ref="{}NameExt"/>
 *         &lt;element ref="{}Description"/>
 *         &lt;element ref="{}ScheduleType"/>
 *         &lt;element ref="{}UseHoliday"/>
 *         &lt;element ref="{}ScheduleObject" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "uid",
    "type",
    "parentUID",
    "name",
    "nameExt",
    "description",
    "scheduleType",
    "useHoliday",
    "scheduleObject"
})
@JsonRootName(value = "Schedule")
public class Schedule {

    // JSON keys are capitalized while the Java fields are not, so Jackson maps each field only
    // through its @JsonProperty name. The XmlType propOrder lists these Java field names, so
    // renaming a field means updating propOrder too.
    @JsonProperty("UID")
	protected String uid;
    // Primitive long, so a missing "Type" reads as 0 and cannot be told apart from an explicit 0.
    // The same holds for scheduleType.
    @JsonProperty("Type")
    protected long type;
    @JsonProperty("ParentUID")
    protected String parentUID;
    @JsonProperty("Name")
    protected String name;
    @JsonProperty("NameExt")
    protected String nameExt;
    @JsonProperty("Description")
    protected String description;
    @JsonProperty("ScheduleType")
    protected long scheduleType;
    // A missing "UseHoliday" reads as false.
    @JsonProperty("UseHoliday")
    protected boolean useHoliday;
    @JsonProperty("ScheduleObject")
    protected List<ScheduleObject> scheduleObject;

    /**
     * Gets the value of the uid property.
     *
     */
    public String getUid() {
        return uid;
    }

    /**
     * Gets the value of the type property.
     *
     */
    public long getType() {
        return type;
    }

    /**
     * Gets the value of the parentUID property.
     *
     */
    public String getParentUID() {
        return parentUID;
    }

    /**
     * Gets the value of the name property.
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the value of the nameExt property.
     *
     */
    public String getNameExt() {
        return nameExt;
    }

    /**
     * Gets the value of the description property.
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the value of the scheduleType property.
     *
     */
    public long getScheduleType() {
        return scheduleType;
    }

    /**
     * Gets the value of the useHoliday property.
     *
     */
    public boolean isUseHoliday() {
        return useHoliday;
    }

    /**
     * Gets the value of the scheduleObject property.
     *
     */
    public List<ScheduleObject> getScheduleObject() {
        // Returns the stored list itself, not a copy, so changes made by the caller show up in
        // this schedule. Unlike the list getters in this package, it does not create a list, so it
        // returns null until one is set.
        return this.scheduleObject;
    }

    /**
     * Sets the value of the uid property.
     *
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Sets the value of the type property.
     *
     */
    public void setType(long type) {
        this.type = type;
    }

    /**
     * Sets the value of the parentUID property.
     *
     */
    public void setParentUID(String parentUID) {
        this.parentUID = parentUID;
    }

    /**
     * Sets the value of the name property.
     *
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the value of the nameExt property.
     *
     */
    public void setNameExt(String nameExt) {
        this.nameExt = nameExt;
    }

    /**
     * Sets the value of the description property.
     *
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the value of the scheduleType property.
     *
     */
    public void setScheduleType(long scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * Sets the value of the useHoliday property.
     *
     */
    public void setUseHoliday(boolean useHoliday) {
        this.useHoliday = useHoliday;
    }

    /**
     * Sets the value of the scheduleObject property.
     *
     */
    public void setScheduleObject(List<ScheduleObject> scheduleObject) {
        // Keeps the caller's list reference, so later changes to that list are visible here.
        this.scheduleObject = scheduleObject;
    }

}
