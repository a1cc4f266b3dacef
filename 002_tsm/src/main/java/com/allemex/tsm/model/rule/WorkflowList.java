/*
 * Collects workflows under the Workflow key and lets callers append them one at a time.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName("WorkflowList")
public class WorkflowList {
  
    @JsonProperty("Workflow")
    protected List<Workflow> workflow; 
    
    /**
     * Creates an ArrayList on the first add, so a fresh list needs no setter call. A list
     * installed through setWorkflow is appended to in place and must allow adding.
     */
    @JsonIgnore
    public void addWorkflow(Workflow workflow) {
        if (this.workflow == null) {
            this.workflow = new ArrayList<Workflow>();
        }
        this.getWorkflow().add(workflow);
    }

    public List<Workflow> getWorkflow() {
        return workflow;
    }

    public void setWorkflow(List<Workflow> workflow) {
        this.workflow = workflow;
    }
    
}
