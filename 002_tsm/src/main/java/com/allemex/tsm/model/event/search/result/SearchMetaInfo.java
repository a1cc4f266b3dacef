/*
 * Carries the summary that accompanies an event search, written out by Jackson under capitalized
 * keys. EventSearchResult.setReportingInfo builds a new instance, fills the event list from the
 * per-type EventInfo map, and then stores the summed count.
 */
package com.allemex.tsm.model.event.search.result;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * <p> Reporting Meta information for the event search.
 *
 */
public class SearchMetaInfo {
	/**
	 * Total of every aggregated row's count, not the number of EventInfo entries; rows of 3 and 5
	 * of one log type give 8 here but a single entry in the list.
	 */
	@JsonProperty("EventCount")
	protected long eventCount;

	/**
	 * Boxed, so it stays null until set, unlike eventCount, which starts at zero.
	 */
	@JsonProperty("Limit")
	protected Long limit;

	@JsonProperty("ResultEndTime")
	protected String resultEndTime;

	@JsonProperty("EventListInfo")
	protected EventListInfo eventListInfo;

	@JsonProperty("KeywordListInfo")
	protected KeywordListInfo keywordListInfo;

	/**
	 * Nests the list under an "EventInfo" key instead of a bare array; entries come from HashMap
	 * values, so their order is unspecified.
	 */
	public static class EventListInfo {
		@JsonProperty("EventInfo")
		protected List<EventInfo> eventInfo;

		public List<EventInfo> getEventInfo() { return eventInfo; }
		public void setEventInfo(List<EventInfo> eventInfo) { this.eventInfo = eventInfo; }
	}

	public static class KeywordListInfo {
		@JsonProperty("Keyword")
		protected List<Keyword> keyword;

		public List<Keyword> getKeyword() { return keyword; }
		public void setKeyword(List<Keyword> keyword) { this.keyword = keyword; }
	}

	public long getEventCount() {
		return eventCount;
	}

	public Long getLimit() {
		return limit;
	}

	public String getResultEndTime() {
		return resultEndTime;
	}

	public EventListInfo getEventListInfo() {
		return eventListInfo;
	}

	public KeywordListInfo getKeywordListInfo() {
		return keywordListInfo;
	}

	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}

	public void setLimit(Long limit) {
		this.limit = limit;
	}

	public void setResultEndTime(String resultEndTime) {
		this.resultEndTime = resultEndTime;
	}

	public void setEventListInfo(EventListInfo eventListInfo) {
		this.eventListInfo = eventListInfo;
	}

	public void setKeywordListInfo(KeywordListInfo keywordListInfo) {
		this.keywordListInfo = keywordListInfo;
	}
}
