/*
 * Persists one action of a rule: an action type, target fields, a text parameter and a list of
 * key/value params, each param linking back to it. The action owns its rule link through RULE_ID
 * and owns its params through cascade and orphan removal. addParams, the private addParam and
 * clone all build new params whose action field points at the action that holds them. clearParams
 * unlinks them before emptying the list. The nested enum lists the action types and marks which of
 * them have a recover action.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class SsmRuleAction {
    /**
     * Generated integer key. id below is an ordinary string column with no part in identity.
     */
    @Id @GeneratedValue
    private int seq;
    private String id;
    private SMActionType action;
    private int actuatorType;
    private String target;
    private String targetParent;

    @Column(columnDefinition="text")
    private String parameter;

    /**
     * Public as well as reachable through the getter and setter. SsmRuleActionParam.action is the
     * owning side, so a param is linked only once its action field is set.
     */
    @OneToMany(mappedBy = "action", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JsonManagedReference("params")
    public List<SsmRuleActionParam> params = new ArrayList<>();

    /**
     * Owning side of the rule relation: this field fills RULE_ID. Jackson leaves it out when
     * writing JSON, so a serialized action carries no rule.
     */
    @ManyToOne @JoinColumn(name="RULE_ID") @JsonBackReference("actions")
    private SsmRule rule;

    /**
     * Creates one param per map entry, in the map's iteration order, and links each one to this
     * action. Existing params are kept, so the same key can appear more than once. An empty map
     * adds nothing.
     */
    public void addParams(Map<String, String > paramMap) {
        for (Map.Entry<String, String> param : paramMap.entrySet()) {
            SsmRuleActionParam p = new SsmRuleActionParam();
            p.setKey(param.getKey());
            p.setValue(param.getValue());
            p.setAction(this);
            this.params.add(p);
        }
    }

    /**
     * Copies every field except seq, so the copy gets its own key when persisted. Params are
     * rebuilt as new objects bound to the copy instead of being shared. The copy points at the
     * same rule but is not added to that rule's actionList.
     */
    @Override
    public SsmRuleAction clone() {
        SsmRuleAction action = new SsmRuleAction();
        action.setActuatorType(this.getActuatorType());
        action.setId(this.getId());
        action.setAction(this.getAction());
        action.setRule(getRule());
        action.setTarget(this.getTarget());
        action.setTargetParent(this.getTargetParent());
        action.setParameter(this.getParameter());
        for (SsmRuleActionParam param : this.getParams()) {
            action.addParam(param.getKey(), param.getValue());
        }
        return action;
    }

    private void addParam(String key, String value) {
        SsmRuleActionParam param = new SsmRuleActionParam();
        param.setKey(key);
        param.setValue(value);
        param.setAction(this);
        this.params.add(param);
    }

    /**
     * Unlinks each param, then empties the list. Because of orphanRemoval, the params are deleted
     * at the next flush.
     */
    public void clearParams() {
        for (SsmRuleActionParam param : params) {
            param.setAction(null);
        }
        this.params.clear();
    }

    public enum SMActionType {
        compositeEvent(false),
        manualEvent(false),
        innerEvent(false),
        sendSMS(false),
        sendEmail(false),
        sirenLight(false),
        CS_POPUP_EVENT_VIEWER(false),
        CS_POPUP_INSTANT_VIEWER(false),
        CS_POPUP_PLAYBACK_VIEWER(false),
        CS_PLAY_SOUND(false),
        CS_SHOW_THUMBNAIL(false),
        MG_RECORDING_START(false),
        MG_RECORDING_STOP(false),
        MG_ALARMOUT_ON(true),
        MG_ALARMOUT_OFF(true),
        MG_PLAY_SOUND(false),
        MG_PTZ_TOURING_SSM(false),
        MG_PTZ_TOURING_DEV(false),
        MG_PTZ_SWING(false),
        MG_PTZ_GROUP(false),
        MG_PTZ_CUSTOM(true),
        MG_PTZ_PRESET(true);

        /**
         * True only for MG_ALARMOUT_ON, MG_ALARMOUT_OFF, MG_PTZ_CUSTOM and MG_PTZ_PRESET.
         * hasRecoverAction returns it unchanged.
         */
        private boolean hasRecover;

        SMActionType(boolean hasRecover) {
            this.hasRecover = hasRecover;
        }

        public boolean hasRecoverAction() {
            return hasRecover;
        }
    }

    public int getSeq() {
        return seq;
    }

    public String getId() {
        return id;
    }

    public SMActionType getAction() {
        return action;
    }

    public int getActuatorType() {
        return actuatorType;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetParent() {
        return targetParent;
    }

    public String getParameter() {
        return parameter;
    }

    public List<SsmRuleActionParam> getParams() {
        return params;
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

    public void setAction(SMActionType action) {
        this.action = action;
    }

    public void setActuatorType(int actuatorType) {
        this.actuatorType = actuatorType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetParent(String targetParent) {
        this.targetParent = targetParent;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setParams(List<SsmRuleActionParam> params) {
        this.params = params;
    }

    public void setRule(SsmRule rule) {
        this.rule = rule;
    }
}
