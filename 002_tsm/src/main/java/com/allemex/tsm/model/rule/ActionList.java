/*
 * Collects the actions of a rule by kind: system manager, console, alarm output and camera, each a
 * separate JSON array. Lists absent from the input stay null, since the Lombok accessors add no
 * defaults.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonRootName("ActionList")
public class ActionList {

    @JsonProperty("SystemManagerAction")
    protected List<SystemManagerAction> systemManagerAction;
    @JsonProperty("ConsoleAction")
    protected List<ConsoleAction> consoleAction;
    @JsonProperty("AlarmOutAction")
    protected List<AlarmOutAction> alarmOutAction;
    @JsonProperty("CameraAction")
    protected List<CameraAction> cameraAction;

}
