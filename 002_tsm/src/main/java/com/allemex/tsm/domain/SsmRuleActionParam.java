package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonBackReference;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Key/value parameter of a rule action, with a generated int key (seq).
 */
@Entity
public class SsmRuleActionParam {
    @Id @GeneratedValue
    private int seq;

    private String key;
    private String value;

    /**
     * Owning side of SsmRuleAction.params; this field writes ACTION_SEQ.
     */
    @ManyToOne @JoinColumn(name="ACTION_SEQ") @JsonBackReference("params")
    private SsmRuleAction action;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public SsmRuleAction getAction() {
        return action;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAction(SsmRuleAction action) {
        this.action = action;
    }
}
