/*
 * Holds one assignment entry: sender, uid and pid strings, a list of group IDs, and a numeric gid
 * that is kept out of JSON.
 */
package com.allemex.tsm.model.component;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class AssignInfo {

    protected String senderID;
    protected String uid;
    protected String pid;
    protected List<String> assignGroupID;

    @JsonIgnore
    protected long gid;

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String value) {
        this.senderID = value;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String value) {
        this.uid = value;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String value) {
        this.pid = value;
    }

    public long getGid() {

        return gid;
    }

    public void setGid(long value) {
        this.gid = value;
    }

    public List<String> getAssignGroupID() {

        // Creates the list on first read and returns the live instance, so callers can add group
        // IDs to it directly.
        if(assignGroupID==null)
            assignGroupID = new ArrayList<>();

        return assignGroupID;
    }

    public void setAssignGroupID(List<String> assignGroupID) {
        this.assignGroupID = assignGroupID;
    }
}
