/*
 * Holds one aggregated log count keyed by log type, category and status, the kind of row
 * LogService puts into a search result as reporting info, and formats itself as a one-line string.
 */
package com.allemex.tsm.service.log;

public class LogAggregateResult {
    private int logType;
    private int logCategory;
    private int status;
    /**
     * Boxed Long: the constructor boxes its primitive argument, so count is never null after
     * construction, but setCount accepts null.
     */
    private Long count;

    public LogAggregateResult(int logType, int logCategory, int status, long count) {
        this.logType = logType;
        this.logCategory = logCategory;
        this.status = status;
        this.count = count;
    }

    /**
     * Example: type 3, category 2, status 16, count 5 gives "logType : 3,  logCategory : 2,
     * status : 16,  count : 5"; a null count prints as null.
     */
    public String getResultString() {
        return "logType : " + logType + ",  logCategory : " + logCategory + ",  status : " + status + ",  count : " + count;
    }

    public int getLogType() {
        return logType;
    }

    public int getLogCategory() {
        return logCategory;
    }

    public int getStatus() {
        return status;
    }

    public Long getCount() {
        return count;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setLogCategory(int logCategory) {
        this.logCategory = logCategory;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
