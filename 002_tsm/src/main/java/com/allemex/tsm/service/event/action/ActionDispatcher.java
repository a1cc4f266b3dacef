/*
 * Decides whether an event falls inside a schedule and, if it does, turns the actions configured
 * on a rule into Quartz jobs. doAction checks the expression and asks the schedule service through
 * isScheduled, then stores the result on the event. doActionItems loads the rule by ID, parses
 * each action's parameter text into a map, and tags it with the action ID and rule ID.
 * dispatchAction has SMActionFactory build the job and hands the map to SchedulerService as a
 * cron, immediate or delayed recovery job.
 */
package com.allemex.tsm.service.event.action;

import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.common.Common;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.repository.SsmRuleRepository;
import com.allemex.tsm.service.action.SMActionFactory;
import com.allemex.tsm.service.action.job.ActionJob;
import com.allemex.tsm.service.event.process.EventActionScheduleService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;

import org.quartz.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ActionDispatcher {
    private final static Logger logger = LoggerFactory.getLogger("sm.event.action.dispatcher");
    private final SMActionFactory actionFactory;
    private final SchedulerService schedulerService;
    private final EventActionScheduleService eventActionScheduleService;
    private final SsmRuleRepository ssmRuleRepository;

    @Autowired
    public ActionDispatcher(SchedulerService schedulerService, SsmRuleRepository ssmRuleRepository, EventActionScheduleService eventActionScheduleService,
                            SMActionFactory actionFactory) {
        this.schedulerService = schedulerService;
        this.ssmRuleRepository = ssmRuleRepository;
        this.eventActionScheduleService = eventActionScheduleService;
        this.actionFactory = actionFactory;
    }

    /**
     * Returns false without touching the event when the expression is null, empty or "NONE", so in
     * that case the event's scheduled flag keeps its earlier value. Otherwise the schedule result
     * is stored on the event and also returned, and actions run only when it is true.
     */
    public boolean doAction(EventMessage event, String scheduleUid, String ruleID, String actionExpression, long recoveryTime) {
        if (actionExpression == null || actionExpression.equals("NONE") || actionExpression.equals(""))
            return false;

        boolean isScheduled = isScheduled(scheduleUid, event.getDetectionTime());
        event.setScheduled(isScheduled);

        if (event.isScheduled())
            doActionItems(actionExpression, ruleID, recoveryTime, event);
        return isScheduled;
    }

    /**
     * With recover set, the factory is asked twice for the same action type: first with its last
     * flag true for a delayed recovery job, then false for the normal job. The same map instance
     * goes to both scheduler calls, and its "action_obejct" entry is replaced by the normal job
     * before the second call. The result comes from addJobsToScheduler, so a null job from the
     * factory gives false.
     */
    private boolean dispatchAction(SsmRuleAction.SMActionType actionType, boolean recover, Map<String, Object> paramProp, List<EventMessage> events) {
        if (recover) {
            Job recoverAction = actionFactory.getAction(actionType, events, paramProp, true);
            paramProp.put("action_obejct", recoverAction);
            if (recoverAction != null)
                addRecoveryJobsToScheduler(recoverAction, paramProp);
        }

        Job action = actionFactory.getAction(actionType, events, paramProp, false);
        paramProp.put("action_obejct", action);
        logger.info("[ACTION] {}{} scheduled ID[{}], rule ID[{}]", recover ? "recovering " : "", actionType, paramProp.get(ActionJob.KEY_ID),
                paramProp.get("action.rule.id"));
        return addJobsToScheduler(action, paramProp);
    }

    /**
     * A non-null "periodic" entry is cast to String and used as the cron expression, so a
     * parameter line such as periodic=0 0/5 * * * ? gives a repeating job; otherwise the job runs
     * once, immediately. Each job gets a new random UUID as its name, so repeated dispatches of
     * the same action are added under different names.
     */
    private boolean addJobsToScheduler(Job action, Map<String, Object> paramProp) {
        boolean result = false;
        if (action != null) {
            if (paramProp.get("periodic") != null) {
                schedulerService.addCronScheduledJob(ActionJob.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_ACTION_PERIODIC, UUID.randomUUID().toString(),
                        (String) paramProp.get("periodic"), paramProp);
            } else {
                schedulerService.addImmediateJob(ActionJob.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_ACTION_IMMEDIATE, UUID.randomUUID().toString(), paramProp);
            }
            result = true;
        }
        return result;
    }

    /**
     * recoveryTime is read from the action's parameter text, not from the doAction argument, and
     * is taken as whole seconds: recoveryTime=30 gives 30 * 1000 = 30000 ms. Without that entry,
     * no recovery job is added and false is returned.
     */
    private boolean addRecoveryJobsToScheduler(Job action, Map<String, Object> paramProp) {
        if (action != null && paramProp.get("recoveryTime") != null && paramProp.get("recoveryTime") != null) {
            // A non-numeric value throws NumberFormatException, which doActionItems catches, so
            // that action's normal job is not scheduled either; values above 2147483 seconds
            // overflow int in the multiplication.
            int delayTimeMill = Integer.parseInt((String) paramProp.get("recoveryTime")) * 1000;
            schedulerService.addDelayedJob(ActionJob.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_ACTION_DELAYED, UUID.randomUUID().toString(), delayTimeMill,
                    paramProp);
            return true;
        } else
            return false;
    }

    /**
     * A ParseException from the schedule check is logged and treated as outside the schedule, so
     * no action runs for the event.
     */
    private boolean isScheduled(String scheduleID, long detectionTime) {
        boolean isScheduled = false;
        try {
            if (eventActionScheduleService.isInSchedule(scheduleID, Common.convertTimeToMillisecond(detectionTime)))
                isScheduled = true;
        } catch (ParseException e) {
            logger.error("Schedule parsing - {}", e.getMessage());
        }
        return isScheduled;
    }

    /**
     * recoveryTime only switches recovery on when it is positive; its value itself is not passed
     * on to the jobs.
     */
    private void doActionItems(String actionExpression, String ruleID, long recoveryTime, EventMessage event) {
        StringTokenizer tn = new StringTokenizer(actionExpression, " ");
        List<String> actionTODO = new ArrayList<>();
        // collect action tokens, skipping logical operators and parentheses
        while (tn.hasMoreTokens()) {
            String token = tn.nextToken();
            if (token.equals("||") || token.equals("&&") || token.equals("(") || token.equals(")"))
                continue;
            actionTODO.add(token);
        }
        // The tokens are only counted. If at least one remains, every action in the rule's action
        // list is dispatched, whatever the tokens name: "( A || B )" leaves [A, B] and all actions
        // run, while "( || )" leaves none and nothing runs.
        if (actionTODO.size() > 0) {
            SsmRule rule = ssmRuleRepository.findFirstByRuleId(ruleID);
            if (rule != null && rule.getActionList() != null) {
                for (SsmRuleAction action : rule.getActionList()) {
                    try {
                        boolean recover = false;
                        if (recoveryTime > 0) {
                            recover = true;
                        }
                        // Each action gets its own one-element event list and its own parameter
                        // map, so entries put for one action do not carry over to the next.
                        List<EventMessage> events = new ArrayList<>();
                        events.add(event);
                        Map<String, Object> propMap = getPropertiesMap(action.getParameter());
                        propMap.put(ActionJob.KEY_ID, action.getId());
                        propMap.put("action.rule.id", ruleID);
                        dispatchAction(action.getAction(), recover, propMap, events);
                    } catch (Exception e) {
                        logger.error("fail to do action, not exists Action ID[{}] in action list -[{}] [{}]{}", actionExpression, action.getAction(),
                                action.getId(), e);
                    }
                }
            }
        }
    }

    /**
     * Keys are turned into Strings and values are copied as stored; after Properties.load those
     * values are Strings, which the "periodic" and "recoveryTime" casts rely on.
     */
    private Map<String, Object> getPropertiesMap(String propString) throws IOException {
        Properties prop = getProperties(propString);
        Map<String, Object> propMap = new HashMap<>();
        for (Map.Entry<Object, Object> entry : prop.entrySet()) {
            propMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return propMap;
    }

    /**
     * The parameter is read in Properties text format, one key=value pair per line, for example
     * recoveryTime=30 on one line and periodic=... on the next.
     */
    private Properties getProperties(String parameter) throws IOException {
        Properties property = new Properties();
        property.load(new StringReader(parameter));
        return property;
    }
}
