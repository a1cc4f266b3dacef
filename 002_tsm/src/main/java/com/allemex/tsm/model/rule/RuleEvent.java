/*
 * Carries one event entry of a workflow rule between Java and JSON. It links the entry to its
 * workflow and root by UID and types it with a long event type, an int subtype and an ordering
 * value. Every field except the complex event ID is bound to an explicit JSON key. The lowercase
 * sequence key differs in case from the others, so it must be matched exactly.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Event")
public class RuleEvent {

    @JsonProperty("WorkflowUID")
    protected String workflowUID;
    /**
     * Has no annotation, so Jackson names this property from its getter and setter as
     * complexEventID.
     */
    private String complexEventID;
    @JsonProperty("RootUID")
    protected String rootUID;
    @JsonProperty("nEventType")
    protected long eventType;
    @JsonProperty("nSubEventType")
    protected int subEventType;
    @JsonProperty("sequence")
    protected int sequence;

    public String getWorkflowUID() {
        return workflowUID;
    }

    public String getComplexEventID() {
        return complexEventID;
    }

    public String getRootUID() {
        return rootUID;
    }

    public long getEventType() {
        return eventType;
    }

    public int getSubEventType() {
        return subEventType;
    }

    public int getSequence() {
        return sequence;
    }

    public void setWorkflowUID(String workflowUID) {
        this.workflowUID = workflowUID;
    }

    public void setComplexEventID(String complexEventID) {
        this.complexEventID = complexEventID;
    }

    public void setRootUID(String rootUID) {
        this.rootUID = rootUID;
    }

    public void setEventType(long eventType) {
        this.eventType = eventType;
    }

    public void setSubEventType(int subEventType) {
        this.subEventType = subEventType;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

}
