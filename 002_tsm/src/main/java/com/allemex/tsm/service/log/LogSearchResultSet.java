/*
 * Holds one log count row for a status, log category and log type, with an optional source uid;
 * Lombok supplies the accessors and toString.
 */
package com.allemex.tsm.service.log;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class LogSearchResultSet {
    @Getter @Setter
    private int status;

    @Getter @Setter
    private int logType;

    @Getter @Setter
    private int logCategory;

    @Getter @Setter
    private String sourceUid;

    @Getter @Setter
    private long count;


    /**
     * Arguments come in the order status, category, type, which differs from the field order;
     * sourceUid stays null until it is set.
     */
    public LogSearchResultSet(int status, int logCategory, int logType, long count) {
        this.status = status;
        this.logCategory = logCategory;
        this.logType = logType;
        this.count = count;
    }


}
