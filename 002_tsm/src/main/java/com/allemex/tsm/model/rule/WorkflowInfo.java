/*
 * Describes the header of a rule workflow for JSON exchange. It holds the UID, type, depth and
 * parent UID, naming, schedule, talk settings, level, combining option and duration. Two fields
 * start with non-zero defaults: enable begins at USE, so a new object counts as enabled, and
 * option begins at OR. isEnable turns the integer flag into a boolean by comparing it with USE.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("WorkflowInfo")
public class WorkflowInfo {

    @JsonProperty("WorkflowUID")
    protected String workflowUID;
    @JsonProperty("Type")
    protected long type;
    @JsonProperty("Depth")
    protected int depth;
    @JsonProperty("ParentUID")
    protected String parentUID;
    @JsonProperty("Name")
    protected String name;
    @JsonProperty("NameExt")
    protected String nameExt;
    @JsonProperty("Description")
    protected String description;
    /**
     * USE is static, so it is initialized when the class loads, before any instance exists; this
     * initializer therefore sees 1 even though USE is declared lower in the class.
     */
    @JsonProperty("bEnable")
    protected int enable = USE;
    @JsonProperty("ScheduleID")
    protected String scheduleID;
    @JsonProperty("ReturnTime")
    protected int returnTime;
    @JsonProperty("TalkIndex")
    protected int talkIndex;
    @JsonProperty("TalkFileName")
    protected String talkFileName;
    @JsonProperty("Level")
    protected int level;
    /**
     * Defaults to OR, so JSON without an Option key keeps OR, while an explicit null in the JSON
     * replaces it with null.
     */
    @JsonProperty("Option")
    private String option = "OR";
    @JsonProperty("Duration")
    private int duration;
    
    /**
     * Kept out of JSON so only the integer bEnable value is written. Returns true only when enable
     * equals USE, so with USE at 1, a value of 2 or -1 reads as disabled.
     */
    @JsonIgnore
    public boolean isEnable() {
        return enable == USE;
    }
    
    /**
     * Public and not final, so reassigning it changes both the default given to later instances
     * and the value isEnable accepts.
     */
    public static int USE = 1;
    
    public String getWorkflowUID() {
        return workflowUID;
    }

    public long getType() {
        return type;
    }

    public int getDepth() {
        return depth;
    }

    public String getParentUID() {
        return parentUID;
    }

    public String getName() {
        return name;
    }

    public String getNameExt() {
        return nameExt;
    }

    public String getDescription() {
        return description;
    }

    public int getEnable() {
        return enable;
    }

    public String getScheduleID() {
        return scheduleID;
    }

    public int getReturnTime() {
        return returnTime;
    }

    public int getTalkIndex() {
        return talkIndex;
    }

    public String getTalkFileName() {
        return talkFileName;
    }

    public int getLevel() {
        return level;
    }

    public String getOption() {
        return option;
    }

    public int getDuration() {
        return duration;
    }

    public void setWorkflowUID(String workflowUID) {
        this.workflowUID = workflowUID;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setParentUID(String parentUID) {
        this.parentUID = parentUID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameExt(String nameExt) {
        this.nameExt = nameExt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setScheduleID(String scheduleID) {
        this.scheduleID = scheduleID;
    }

    public void setReturnTime(int returnTime) {
        this.returnTime = returnTime;
    }

    public void setTalkIndex(int talkIndex) {
        this.talkIndex = talkIndex;
    }

    public void setTalkFileName(String talkFileName) {
        this.talkFileName = talkFileName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


}
