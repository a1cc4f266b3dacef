package com.allemex.tsm.model.event.search.result;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <p> Report for the event search.
 *
 */
public class EventInfo {

	@JsonProperty("Type")
	protected int type;

	@JsonProperty("SourceType")
	protected int sourceType;

	@JsonProperty("Count")
	protected long count;

	/**
	 * EventSearchResult fills this from rows whose status is 1 or 2, while count holds all rows of
	 * the same type.
	 */
	@JsonProperty("CountOfNew")
	protected long countOfNew;

	/**
	 * add count method for reporting
	 * accumulation count
	 */
	public void addCount(long item) {
		// This reads and then writes through the setter without synchronization, so concurrent
		// calls on one instance can lose increments.
		setCount(getCount() + item);
	}
	/**
	 * add count method for reporting
	 * accumulation count of new
	 */
	public void addNewCount(long item) {
		setCountOfNew(getCountOfNew() + item);
	}
	/**
	 * type getter
	 * @return int
	 */
	public int getType() {
		return type; }

	/**
	 * source type getter
	 * @return int
	 */
	public int getSourceType() {
		return sourceType; }

	/**
	 * count getter
	 * @return long
	 */
	public long getCount() {
		return count; }

	/**
	 * count of new getter
	 * @return long
	 */
	public long getCountOfNew() {
		return countOfNew; }
	/**
	 * type setter
	 */
	public void setType(int type) { this.type = type; }
	/**
	 * source type setter
	 */
	public void setSourceType(int sourceType) { this.sourceType = sourceType; }

	/**
	 * count setter
	 */
	public void setCount(long count) {
		this.count = count; }
	/**
	 * count of new setter
	 */
	public void setCountOfNew(long countOfNew) { this.countOfNew = countOfNew; }
}
