/*
 * Holds the status code and refresh interval parsed from a DDNS server reply.
 */
package com.allemex.tsm.model.system.ddns;

public class DdnsResponse {

	/**
	 * Status code taken from the first line of the server response.
	 */
	int resCode;
	int refreshInterval;

	public DdnsResponse() {

	}
	public int getResCode() {
		return resCode;
	}
	public void setResCode(int resCode) {
		this.resCode = resCode;
	}
	public int getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	/**
	 * Takes the second space-separated token of the first CRLF line and the field after the colon
	 * on the second line, so "A 200" then "K:30" give 200 and 30; a space after the colon makes
	 * parseInt throw.
	 */
	public void parsingRegisterResponse(String value) {

		String[] result = value.split("\r\n");

		String[] parseResCode = result[0].split(" ");
		this.resCode = Integer.parseInt(parseResCode[1]);

		String[] parseRefresh = result[1].split(":");
		this.refreshInterval= Integer.parseInt(parseRefresh[1]);

	}

}
