package com.allemex.tsm.model.smdomain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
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
 *         &lt;element ref="{}HolidaySchedule"/>
 *         &lt;element ref="{}Schedule" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "holidaySchedule",
    "schedule"
})
@JsonRootName(value = "ScheduleList")
public class ScheduleList {

    @JsonProperty("HolidaySchedule")
    protected HolidaySchedule holidaySchedule;
    @JsonProperty("Schedule")
    protected List<Schedule> schedule;

    /**
     * Gets the value of the holidaySchedule property.
     *
     */
    public HolidaySchedule getHolidaySchedule() {
        // Null until set. No default is created here, unlike the schedule list.
        return holidaySchedule;
    }

    /**
     * Sets the value of the holidaySchedule property.
     *
     */
    public void setHolidaySchedule(HolidaySchedule value) {
        this.holidaySchedule = value;
    }

    /**
     * Gets the value of the schedule property.
     *
     * <p>
     */
    public List<Schedule> getSchedule() {
        // Creates the list on first access so callers never see null. There is no setter, so
        // adding to the returned live list is how schedules are supplied in code.
        if (schedule == null) {
            schedule = new ArrayList<Schedule>();
        }
        return this.schedule;
    }

}
