/*
 * JSON pair of a keyword name and its count. count is a long, so it reads 0 when the Count key is
 * absent.
 */
package com.allemex.tsm.model.event.search.result;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <p> Keyword entry of the event search report.
 *
 */
public class Keyword {

	@JsonProperty("Name")
	protected String name;

	@JsonProperty("Count")
	protected long count;

	public String getName() {
		return name;
	}

	public long getCount() {
		return count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
