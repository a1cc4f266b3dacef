/*
 * Persists a rule as one row of text and numeric settings, plus two child collections, events and
 * actions, that it owns through cascade and orphan removal. Each child links back through its own
 * rule field, which is the owning side of the relation. So addEvent, addAction and addActions set
 * that field as they append, and clearEvents and clearActions null it before emptying the lists.
 * Saving or deleting a rule carries the change to its children. Jackson writes both lists while
 * skipping the children's back references.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

@Entity
public class SsmRule {

    /**
     * The string key comes from the generator class named SmUuidGenerator when the rule is first
     * persisted, so it stays null on a new instance unless setRuleId is called before that.
     */
    @Id
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    private String ruleId;

    private long type;
    private String name;
    private String nameExt;

    @Column(columnDefinition="text")
    private String description;
    private boolean isEnable;
    private int ruleType;

    /**
     * The explicit zero equals the int default, so a new rule starts with recoveryTime 0 until it
     * is set.
     */
    private int recoveryTime = 0;
    private int filtering;

    @Column(columnDefinition = "text")
    private String cepQuery;

    @Column(columnDefinition = "text")
    private String cepOption;
    private int duration;
    private String scheduleGuid;

    private int actionLevel;

    @Column(columnDefinition="text")
    private String eventExpression;

    @Column(columnDefinition="text")
    private String actionExpression;

    /**
     * mappedBy makes SsmRuleEvent.rule the owning side, so RULE_ID is filled from each event's
     * rule field and not from this list. An event put here without that field set is stored with
     * no link. orphanRemoval deletes an event's row once it leaves this list, and FetchMode.SELECT
     * loads the list with its own query instead of a join.
     */
    @OneToMany(mappedBy = "rule", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT) @JsonManagedReference("events")
    private List<SsmRuleEvent> eventList = new ArrayList<>();

    /**
     * Same mapping as eventList, for actions. Because SsmRuleAction.params also cascades ALL,
     * persisting or deleting a rule reaches each action's params too.
     */
    @OneToMany(mappedBy = "rule", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT) @JsonManagedReference("actions")
    private List<SsmRuleAction> actionList = new ArrayList<>();

    @Column(columnDefinition="text")
    private String script;

    /**
     * Appends the event, then points it at this rule, which is what gives its row a RULE_ID. The
     * guard skips the write when the event already points here. Adding the same event twice leaves
     * two entries in the list.
     */
    public void addEvent(SsmRuleEvent event) {
        this.eventList.add(event);
        if (event.getRule() != this) {
            event.setRule(this);
        }
    }

    public void addAction(SsmRuleAction action) {
        this.actionList.add(action);
        if (action.getRule() != this) {
            action.setRule(this);
        }
    }

    /**
     * Detaches every event before emptying the list. Because of orphanRemoval, the removed events
     * are deleted at the next flush.
     */
    public void clearEvents() {
        for (SsmRuleEvent event : eventList) {
            event.setRule(null);
        }
        this.eventList.clear();
    }

    /**
     * Clears each action's params before detaching the action, so the params lose their link as
     * well. The actions are then removed from the list and, through orphanRemoval, deleted at
     * flush.
     */
    public void clearActions() {
        for (SsmRuleAction action : actionList) {
            action.clearParams();
            action.setRule(null);
        }
        this.actionList.clear();
    }

    /**
     * Calls addAction on each element in list order, so every action gets its rule field set. A
     * null list throws NullPointerException.
     */
    public void addActions(List<SsmRuleAction> actions) {
        for (SsmRuleAction action : actions) {
            addAction(action);
        }
    }

    public String getRuleId() {
        return ruleId;
    }

    public long getType() {
        return type;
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

    public boolean isEnable() {
        return isEnable;
    }

    public int getRuleType() {
        return ruleType;
    }

    public int getRecoveryTime() {
        return recoveryTime;
    }

    public int getFiltering() {
        return filtering;
    }

    public String getCepQuery() {
        return cepQuery;
    }

    public String getCepOption() {
        return cepOption;
    }

    public int getDuration() {
        return duration;
    }

    public String getScheduleGuid() {
        return scheduleGuid;
    }

    public int getActionLevel() {
        return actionLevel;
    }

    public String getEventExpression() {
        return eventExpression;
    }

    public String getActionExpression() {
        return actionExpression;
    }

    public List<SsmRuleEvent> getEventList() {
        return eventList;
    }

    public List<SsmRuleAction> getActionList() {
        return actionList;
    }

    public String getScript() {
        return script;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setType(long type) {
        this.type = type;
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

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public void setRecoveryTime(int recoveryTime) {
        this.recoveryTime = recoveryTime;
    }

    public void setFiltering(int filtering) {
        this.filtering = filtering;
    }

    public void setCepQuery(String cepQuery) {
        this.cepQuery = cepQuery;
    }

    public void setCepOption(String cepOption) {
        this.cepOption = cepOption;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setScheduleGuid(String scheduleGuid) {
        this.scheduleGuid = scheduleGuid;
    }

    public void setActionLevel(int actionLevel) {
        this.actionLevel = actionLevel;
    }

    public void setEventExpression(String eventExpression) {
        this.eventExpression = eventExpression;
    }

    public void setActionExpression(String actionExpression) {
        this.actionExpression = actionExpression;
    }

    /**
     * Replaces the list object itself and leaves the rule field of the new elements as it is.
     * addEvent is the path that links them.
     */
    public void setEventList(List<SsmRuleEvent> eventList) {
        this.eventList = eventList;
    }

    public void setActionList(List<SsmRuleAction> actionList) {
        this.actionList = actionList;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
