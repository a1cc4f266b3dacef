/*
 * Describes one alarm output action: the workflow it belongs to, the target it drives, and an
 * integer enable flag read from bAlarmOutEnable.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonRootName("AlarmOutAction")
public class AlarmOutAction {

    @JsonProperty("WorkflowUID")
    protected String workflowUID;
    @JsonProperty("TargetUID")
    protected String targetUID;
    @JsonProperty("bAlarmOutEnable")
    protected int alarmOutEnable;

}
