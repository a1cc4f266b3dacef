/*
 * Plain data holder for one federation site: its own guid and a parent guid, an ip and port, login
 * credentials, message-queue info, a request id, status, error code, domain guid and an attached
 * SyncJob. It has no serialization annotations and no logic. Every field is protected, so
 * subclasses and code in this package can read and write the fields without going through the
 * accessors.
 */
package com.allemex.tsm.model.federation;

public class FederationSite {
    protected String guid;
    protected String parentguid;
    protected String ip;
    /**
     * port is a String, so nothing here checks that it is numeric or lies within 0 to 65535, and
     * any caller that parses it must handle bad text.
     */
    protected String port;
    protected String siteName;
    protected String userName;
    protected String password;
    protected String mqInfo;
    /**
     * requestid, status and errorcode are primitive longs, so each starts at 0 on a new instance
     * and none of them can be left unset.
     */
    protected long requestid;
    protected long status;
    protected String description;
    /**
     * setSyncJob stores the reference it is given, so later changes to that SyncJob object show
     * through getSyncJob.
     */
    protected SyncJob syncJob;
    protected long errorcode;
    protected String domainGuid;

    public FederationSite() {
    }

    public String getGuid() {
        return guid;
    }

    public String getParentguid() {
        return parentguid;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getMqInfo() {
        return mqInfo;
    }

    public long getRequestid() {
        return requestid;
    }

    public long getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public SyncJob getSyncJob() {
        return syncJob;
    }

    public long getErrorcode() {
        return errorcode;
    }

    public String getDomainGuid() {
        return domainGuid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setParentguid(String parentguid) {
        this.parentguid = parentguid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMqInfo(String mqInfo) {
        this.mqInfo = mqInfo;
    }

    public void setRequestid(long requestid) {
        this.requestid = requestid;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSyncJob(SyncJob syncJob) {
        this.syncJob = syncJob;
    }

    public void setErrorcode(long errorcode) {
        this.errorcode = errorcode;
    }

    public void setDomainGuid(String domainGuid) {
        this.domainGuid = domainGuid;
    }
}
