/*
 * Pairs each time-series interval constant with its string form, which getValue returns.
 */
package com.allemex.tsm.model.common;

public enum TimeSeriesEnum {
	SECOND_1("1second"),
	MINUTE_1("1minute"),
	HOUR_1("1hour"),
	DAY_1("1day"),
	WEEK_1("1week"),
	MONTH_1("1month"),
	YEAR_1("1year");
	
	private String val;
	TimeSeriesEnum(String value) {
		this.val = value;
	}
	public String getValue() {
		return this.val;
	}
}
