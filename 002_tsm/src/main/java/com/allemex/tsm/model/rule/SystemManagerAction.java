/*
 * Binds a workflow UID to an integer email setting, read and written under the bEmail key; the
 * field is a primitive int, so an absent key deserializes as 0.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("SystemManagerAction")
public class SystemManagerAction {

    @JsonProperty("WorkflowUID")
    protected String workflowUID;
    @JsonProperty("bEmail")
    protected int email;

    public String getWorkflowUID() {
        return workflowUID;
    }

    public int getEmail() {
        return email;
    }

    public void setWorkflowUID(String workflowUID) {
        this.workflowUID = workflowUID;
    }

    public void setEmail(int email) {
        this.email = email;
    }
}
