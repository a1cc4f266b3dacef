/*
 * Holds one sync job row with its interval, status, enable flag and last-sync results. No
 * callbacks run, so callers write every time field.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity(name = "ssm_federation_sync_job")
public class FederationSyncORM {

	/**
	 * Generated with the default strategy on persist; as a primitive long it reads 0 before then.
	 */
	@Id
	@GeneratedValue
	private long jobid;

	private String jobname;
	private String siteuid;
	private long timeinterval;
	private long status;
	/**
	 * Primitive booleans default to false, so a new job is disabled until setEnable(true).
	 */
	private boolean enable;
	private long lastsynctime;
	private boolean lastsyncstatus;
	private long childsynctime;

	public long getJobid() {
		return jobid;
	}

	public String getJobname() {
		return jobname;
	}

	public String getSiteuid() {
		return siteuid;
	}

	public long getTimeinterval() {
		return timeinterval;
	}

	public long getStatus() {
		return status;
	}

	public boolean isEnable() {
		return enable;
	}

	public long getLastsynctime() {
		return lastsynctime;
	}

	public boolean isLastsyncstatus() {
		return lastsyncstatus;
	}

	public long getChildsynctime() {
		return childsynctime;
	}

	public void setJobid(long jobid) {
		this.jobid = jobid;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public void setSiteuid(String siteuid) {
		this.siteuid = siteuid;
	}

	public void setTimeinterval(long timeinterval) {
		this.timeinterval = timeinterval;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setLastsynctime(long lastsynctime) {
		this.lastsynctime = lastsynctime;
	}

	public void setLastsyncstatus(boolean lastsyncstatus) {
		this.lastsyncstatus = lastsyncstatus;
	}

	public void setChildsynctime(long childsynctime) {
		this.childsynctime = childsynctime;
	}
}
