/*
 * Holds one aggregated log count for a log category and source group, with the group's display
 * name; Lombok generates the accessors and toString, and the only constructor takes all four
 * values.
 */
package com.allemex.tsm.service.log;

import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@MappedSuperclass
public class LogAggregateHourlyResult {
    @Getter @Setter
    private int logCategory;

    @Getter @Setter
    private String sourceGroup;

    @Getter @Setter
    private String sourceGroupName;

    @Getter @Setter
    private long count;

    public LogAggregateHourlyResult(int logCategory, String sourceGroup, String sourceGroupName, long count) {
        this.logCategory = logCategory;
        this.sourceGroup = sourceGroup;
        this.sourceGroupName = sourceGroupName;
        this.count = count;
    }
}
