package com.allemex.tsm.model.event.search.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.EventMessageList;
import com.allemex.tsm.service.log.LogAggregateResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> Report for the event search.
 *
 */
public class EventSearchResult {

	@JsonProperty("MetaInfo")
	protected SearchMetaInfo searchMetaInfo;

	@JsonProperty("EventMessageList")
	protected EventMessageList eventMessageList;

	/**
	 * set LogMessages
	 * @param logs Iterable object with log message
	 */
	@JsonIgnore
	public void setLogMessages(Iterable<LogMessage> logs) {
		EventMessageList result = new EventMessageList();
		List<EventMessage> events = new ArrayList<>();
		// Each call replaces the whole message list, and messages keep the iteration order of
		// logs.
		for (LogMessage log : logs) {
			events.add(log.getWebModel());
		}
		result.setEventMessage(events);

		setEventMessageList(result);
	}

	/**
	 * set reporting info
	 * @param aggregateResult aggregated log counts
	 */
	@JsonIgnore
	public void setReportingInfo(List<LogAggregateResult> aggregateResult) {
		Map<String, EventInfo> aggreateMap = createResultMapper(aggregateResult);
		// The new SearchMetaInfo must be set before the next line writes eventCount into it, or
		// the count goes to the previous object or fails on null.
		setSearchMetaInfo(createReport(aggreateMap));

		// The total counts every aggregate row, whatever its type or status.
		long totalCount = aggregateResult.stream().mapToLong(r -> r.getCount().longValue()).sum();
		getSearchMetaInfo().setEventCount(totalCount);
	}
	/**
	 * create result mapper, grouping counts by log type
	 * @param aggregateResult aggregated log counts
	 */
	@JsonIgnore
	private Map<String, EventInfo> createResultMapper(List<LogAggregateResult> aggregateResult) {
		Map<String, EventInfo> aggreateMap = new HashMap<>();
		for (LogAggregateResult result : aggregateResult) {
			// Rows are grouped by log type only, so rows of one type in different categories merge
			// and keep the first row's category. For example, (type 5, status 1, count 3) and
			// (type 5, status 3, count 2) give Count 5 and CountOfNew 3.
			String key = String.valueOf(result.getLogType());
			EventInfo info;

			if (!aggreateMap.containsKey(key)) {
				info = new EventInfo();
				aggreateMap.put(key, info);

				info.setSourceType(result.getLogCategory());
				info.setType(result.getLogType());
				info.setCount(result.getCount());
			} else {
				info = aggreateMap.get(key);
				info.addCount(result.getCount());
			}

			if (result.getStatus() == 2 || result.getStatus() == 1) {
				info.addNewCount(result.getCount());
			}
		}
		return aggreateMap;
	}
	@JsonIgnore
	private SearchMetaInfo createReport(Map<String, EventInfo> aggreateMap) {
		SearchMetaInfo searchMetaInfo = new SearchMetaInfo();
		SearchMetaInfo.EventListInfo eventListInfo = new SearchMetaInfo.EventListInfo();
		// HashMap order is unspecified, so EventInfo entries come out in no fixed order.
		eventListInfo.setEventInfo(new ArrayList<>(aggreateMap.values()));

		searchMetaInfo.setEventListInfo(eventListInfo);
		return searchMetaInfo;
	}

	/**
	 * seach meta info getter
	 * @return search meta information
	 */
	public SearchMetaInfo getSearchMetaInfo() {
		return searchMetaInfo;
	}
	/**
	 * get event message list
	 * @return event message list
	 */
	public EventMessageList getEventMessageList() {
		return eventMessageList;
	}

	/**
	 * set search meta info
	 * @param searchMetaInfo search meta information
	 */
	public void setSearchMetaInfo(SearchMetaInfo searchMetaInfo) {
		this.searchMetaInfo = searchMetaInfo;
	}
	/**
	 * set event message list
	 * @param eventMessageList event message list
	 */
	public void setEventMessageList(EventMessageList eventMessageList) {
		this.eventMessageList = eventMessageList;
	}
}
