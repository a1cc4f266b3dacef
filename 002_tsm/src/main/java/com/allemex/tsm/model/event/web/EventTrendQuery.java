/*
 * Carries the parameters of an event trend request: location ids, event type ids, a from/to range,
 * a grouping choice and a time unit. Callers fill it through setters and then call validation,
 * which throws TSMException on a bad id and otherwise returns; a null or empty list passes.
 */
package com.allemex.tsm.model.event.web;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.allemex.tsm.model.common.TimeSeriesEnum;
import com.allemex.tsm.model.exception.TSMException;

import java.util.List;

public class EventTrendQuery {

    private List<String> site; //item id

    private List<Integer> type; // event id
    
    private long from;
    
    private long to;
    
    private GROUPING grouping;
    
    private TimeSeriesEnum timeUnit;
    
    /**
     * Jackson matches enum constants by name, so JSON must spell these exactly as event or
     * location.
     */
    public enum GROUPING {
        event,
        location,
    }
    
    /**
     * Only site and type are checked; from, to, grouping and timeUnit are left as given. For site,
     * only a leading minus is tested after trimming: " -1 " and "abc" pass, "-5" throws.
     */
    @JsonIgnore
    public void validation() {
        if (site != null) {
            for (String siteId : site) {
                // Null entries and negative values other than -1 are rejected here.
                if (siteId == null || (siteId.trim().startsWith("-") && !"-1".equals(siteId.trim()))) {
                    throw new TSMException("location(site) list cannot contain minor(-) value except -1(all)");
                }
            }
        }
        if (type != null) {
            for (int eventType : type) {
                // Each type must be positive or exactly -1: -1 and 7 pass, 0 and -2 throw.
                if (eventType < -1 || eventType == 0) {
                    throw new TSMException("event type list cannot contain 0 or minor(-) value except -1(all)");
                }
            }
        }
    }

    public List<String> getSite() {
        return site;
    }

    public List<Integer> getType() {
        return type;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public GROUPING getGrouping() {
        return grouping;
    }

    public TimeSeriesEnum getTimeUnit() {
        return timeUnit;
    }

    public void setSite(List<String> site) {
        this.site = site;
    }

    public void setType(List<Integer> type) {
        this.type = type;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public void setGrouping(GROUPING grouping) {
        this.grouping = grouping;
    }

    public void setTimeUnit(TimeSeriesEnum timeUnit) {
        this.timeUnit = timeUnit;
    }
    
}
