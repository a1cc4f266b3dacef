/*
 * Pairs a SearchMetaInfo, exposed as report, with a list of dashboard event entries; neither field
 * has a default, so each stays null until its setter runs.
 */
package com.allemex.tsm.model.event.web;

import com.allemex.tsm.model.event.search.result.SearchMetaInfo;

import java.util.List;

public class EventSearchResultDashboardJSON {

    private SearchMetaInfo report;

    private List<EventDashboardJSON> event;

    public SearchMetaInfo getReport() {
        return report;
    }

    public void setReport(SearchMetaInfo report) {
        this.report = report;
    }

    public List<EventDashboardJSON> getEvent() {
        return event;
    }

    public void setEvent(List<EventDashboardJSON> event) {
        this.event = event;
    }
}
