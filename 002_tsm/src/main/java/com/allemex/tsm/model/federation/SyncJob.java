/*
 * Plain data holder for one sync job: a job id and name, the site uid it belongs to, an interval,
 * a status, an enabled flag, and the time and outcome of the last sync. It has no annotations or
 * logic, and FederationSite holds one through its syncJob field.
 */
package com.allemex.tsm.model.federation;

public class SyncJob {
    private long jobid;
    private String jobname;
    private String siteuid;
    /**
     * timeinterval and lastsynctime are raw longs, and no unit is fixed here. Both are 0 on a new
     * instance.
     */
    private long timeinterval;
    private long status;
    /**
     * The boolean getters use the "is" prefix (isEnable, isLastsyncstatus), so bean-based mappers
     * expose these values as the properties enable and lastsyncstatus.
     */
    private boolean enable;
    private long lastsynctime;
    private boolean lastsyncstatus;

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
}
