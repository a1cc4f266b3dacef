/*
 * Plain data holder for NTP settings: a host name, a sync interval, whether NTP and the NTP server
 * are enabled, and the last sync time as text. It has no JPA annotations, so the persistence layer
 * does not store it as an entity.
 */
package com.allemex.tsm.domain;

public class SsmNTP {

	private String ntpHostName;
	private int ntpSyncInterval;
	private boolean ntpServerEnabled;
	private boolean ntpEnabled;
	private String lastSyncTime;

	public String getNtpHostName() {
		return ntpHostName;
	}

	public int getNtpSyncInterval() {
		return ntpSyncInterval;
	}

	public boolean isNtpServerEnabled() {
		return ntpServerEnabled;
	}

	public boolean isNtpEnabled() {
		return ntpEnabled;
	}

	public String getLastSyncTime() {
		return lastSyncTime;
	}

	public void setNtpHostName(String ntpHostName) {
		this.ntpHostName = ntpHostName;
	}

	public void setNtpSyncInterval(int ntpSyncInterval) {
		this.ntpSyncInterval = ntpSyncInterval;
	}

	public void setNtpServerEnabled(boolean ntpServerEnabled) {
		this.ntpServerEnabled = ntpServerEnabled;
	}

	public void setNtpEnabled(boolean ntpEnabled) {
		this.ntpEnabled = ntpEnabled;
	}

	public void setLastSyncTime(String lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
}
