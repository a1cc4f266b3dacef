/*
 * Persists one event entry of a rule: an id, source fields and three integer codes, with a
 * generated key and a link to the rule that holds it.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonBackReference;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class SsmRuleEvent {
    /**
     * Generated key. id and sequence are ordinary columns with no part in identity.
     */
    @Id @GeneratedValue
    private int seq;

    private String id;
    private String source;
    private String sourceParent;

    private int sourceType;
    private int type;
    private int sequence;

    /**
     * Owning side of SsmRule.eventList: the RULE_ID column comes from this field, which is why
     * SsmRule.addEvent sets it. Jackson omits it when serializing and fills it from the enclosing
     * rule when deserializing.
     */
    @ManyToOne @JoinColumn(name="RULE_ID") @JsonBackReference("events")
    private SsmRule rule;

    public int getSeq() {
        return seq;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getSourceParent() {
        return sourceParent;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    public SsmRule getRule() {
        return rule;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceParent(String sourceParent) {
        this.sourceParent = sourceParent;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRule(SsmRule rule) {
        this.rule = rule;
    }
}
