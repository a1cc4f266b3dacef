/*
 * Groups a rule workflow's three parts into one JSON object: its WorkflowInfo, its RuleEventList
 * and its ActionList, under keys matching those names. None of the parts is created by default, so
 * each getter returns null until the matching setter or deserialization fills it.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Workflow")
public class Workflow {

    @JsonProperty("WorkflowInfo")
    protected WorkflowInfo workflowInfo;
    @JsonProperty("EventList")
    protected RuleEventList eventList;
    @JsonProperty("ActionList")
    protected ActionList actionList;

    public WorkflowInfo getWorkflowInfo() {
        return workflowInfo;
    }

 
    public RuleEventList getEventList() {
        return eventList;
    }

   
    public ActionList getActionList() {
        return actionList;
    }

    public void setWorkflowInfo(WorkflowInfo workflowInfo) {
        this.workflowInfo = workflowInfo;
    }

    public void setEventList(RuleEventList eventList) {
        this.eventList = eventList;
    }

    public void setActionList(ActionList actionList) {
        this.actionList = actionList;
    }
    
}
