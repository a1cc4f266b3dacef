/*
 * JPA entity, stored in ssm_log_analysis, for an hourly log aggregate. It extends
 * LogAggregateHourlyResult, adds a generated id, and records the year, month, day and hour of the
 * covered hour plus a Date for it.
 */
package com.allemex.tsm.domain;

import com.allemex.tsm.service.log.LogAggregateHourlyResult;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stored hourly log count of one category and source group, with the hour it covers.
 */
@Entity
@Table(name = "ssm_log_analysis")
public class LogAnalysisData extends LogAggregateHourlyResult {
    @Id @GeneratedValue
    private long id;

    /**
     * The four calendar fields and date are set separately; nothing here keeps them consistent
     * with each other.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private Date date;

    /**
     * JPA needs a constructor with no arguments; this one passes 0, null, null and 0 to the parent
     * constructor.
     */
    public LogAnalysisData() {
        super(0, null, null, 0);
    }

    public long getId() {
        return id;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public Date getDate() {
        return date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
