/*
 * Converts workflow descriptions into persisted SsmRule entities that carry input events, output
 * actions and a CEP query string. For each workflow the rule is looked up by its workflow UID or
 * created. Its header fields are copied, its events are rebuilt with ids E0, E1 … plus an event
 * expression, and its actions are rebuilt with ids A0, A1 … plus an action expression. A CEP query
 * is then derived from the stored events. The channel and component repositories resolve each
 * target's parent guid, and the email repository supplies the sending interval for email actions.
 * The steps must run in that order, because the query reads the events and event expression
 * written just before it.
 */
package com.allemex.tsm.service.event.rule;

import com.allemex.tsm.domain.EmailORM;
import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.domain.SsmRuleAction.SMActionType;
import com.allemex.tsm.domain.SsmRuleEvent;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.rule.ActionList;
import com.allemex.tsm.model.rule.AlarmOutAction;
import com.allemex.tsm.model.rule.CameraAction;
import com.allemex.tsm.model.rule.ConsoleAction;
import com.allemex.tsm.model.rule.RuleEvent;
import com.allemex.tsm.model.rule.SystemManagerAction;
import com.allemex.tsm.model.rule.Workflow;
import com.allemex.tsm.model.rule.WorkflowInfo;
import com.allemex.tsm.repository.EmailRepository;
import com.allemex.tsm.repository.SsmRuleRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.action.job.ActionCamPTZ;
import com.allemex.tsm.service.action.job.ActionCamPTZTSG;
import com.allemex.tsm.service.action.job.ActionEventViewerPopUp;
import com.allemex.tsm.service.action.job.ActionMakeSound;
import com.allemex.tsm.service.action.job.ActionPlayInstantViewerPopUp;
import com.allemex.tsm.service.action.job.ActionRecording;
import com.allemex.tsm.service.action.job.ActionSendAlarmOut;
import com.allemex.tsm.service.action.job.ActionShowThumbNail;
import com.allemex.tsm.service.action.job.ActionSirenLight;
import com.allemex.tsm.service.action.job.ActionTalkThroughCam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.MANDATORY)
public class WorkflowToRuleService {

    /**
     * Logger under a fixed category name rather than the class name; here it is used only when an
     * alarm-out target's component cannot be resolved.
     */
    private static final Logger logger = LoggerFactory.getLogger("sm.rule.config");

    /**
     * Prefix of action ids. Combined with the running counter it yields A0, A1 and so on, and
     * addAction writes the same ids into the action expression.
     */
    private static final String PREFIX = "A";
    private final EmailRepository emailRepository;
    private final SsmRuleRepository ruleRepository;
    private final ChannelRepositoryV2 channelRepository;
    private final ComponentRepositoryV2 componentRepository;

    /**
     * Values of CameraAction.getViewerType(): 1 selects the instant viewer popup and 2 the
     * playback viewer popup; any other value adds no viewer popup.
     */
    private static final int CONSOLE_INSTANT_VIEWER_N = 1;
    private static final int CONSOLE_PLAYBACK_VIEWER_N = 2;
    public static final int RULE_TYPE_INNER = 0;
    /**
     * Rule type set on every rule saved by this service.
     */
    private static final int RULE_TYPE_NORMAL = 1;

    /**
     * Constructor injection. The four repositories are the only fields and are shared by all
     * calls, so the service keeps no per-call data of its own.
     */
    @Autowired
    public WorkflowToRuleService(SsmRuleRepository ruleRepository, EmailRepository emailRepository, ChannelRepositoryV2 channelRepository,
                                 ComponentRepositoryV2 componentRepository){
        this.ruleRepository = ruleRepository;
        this.emailRepository = emailRepository;
        this.channelRepository =channelRepository;
        this.componentRepository = componentRepository;
    }

   /**
    * Starts or joins a transaction, overriding the class-level MANDATORY, so callers through the
    * proxy need none of their own. Each workflow is converted and then saved, and the instance
    * returned by save is collected, so the result follows input order. A null list throws on
    * iteration; an empty list returns an empty list.
    */
   @Transactional
    public List<SsmRule> saveOrUpdateRules(List<Workflow> workflows){
        List<SsmRule> rules = new ArrayList<>();
        for(Workflow workflow : workflows){
            SsmRule rule = saveOrUpdateRule(workflow);
            // Saving again after conversion persists the rebuilt events, actions and query. The
            // entity returned by save is kept because it can be a different instance from the one
            // passed in.
            rule = ruleRepository.save(rule);
            if(rule!=null)
                rules.add(rule);
        }

        return rules;
    }

    /**
     * Builds one rule in a fixed order: header fields, then events, then actions, then the CEP
     * query. The query step reads the events and the event expression, so it must come last.
     */
    private SsmRule saveOrUpdateRule(Workflow workflow) {

        SsmRule rule = saveOrUpdateRuleInfo(workflow.getWorkflowInfo());

        // Events are rebuilt only for a non-empty event list. A missing or empty list leaves the
        // rule's existing events and event expression in place, and the query below is then built
        // from those.
        if(workflow.getEventList()!=null&& workflow.getEventList().getEvent()!=null
                && workflow.getEventList().getEvent().size()!=0)
            updateInputEvents(workflow, rule);

        // A null action list likewise keeps the stored actions, while an empty but present list
        // clears them and sets an empty action expression.
        if(workflow.getActionList()!=null)
            updateOutputActions(workflow, rule);

        createRuleEngineScript(rule);

        return rule;
    }

    /**
     * Builds the CEP query by grouping event types per source id: one parenthesised clause per
     * source, with clauses joined by " || ". Example: events (cam1, type 5), (cam1, type 7) and
     * (1, type 3) give "(type in (5,7,0) && sourceID=='cam1') || (type in (3,0) && sourceID=='1'
     * && ID == '<event expression>')". Because a HashMap is used, clause order is not fixed.
     */
    private void createRuleEngineScript(SsmRule rule) {
        // With no events no query is written, so the rule keeps whatever CEP query it already had.
        if(rule==null|| rule.getEventList().size()==0)
            return;

        Map<String, List<Long>> eventListMap = new HashMap<>();
        for(SsmRuleEvent event : rule.getEventList()){
            String sourceID = event.getSource();
            List<Long> eventTypes = eventListMap.get(sourceID);
            // Types for the same source are appended in event order, duplicates included.
            if(eventTypes!=null) {
                eventTypes.add((long) event.getType());
            }
            else{
                // A mutable ArrayList is needed because later events of the same source append to
                // it; a bare singletonList would reject add.
                eventListMap.put(sourceID, new ArrayList<>(Collections.singletonList((long) event.getType())));
            }
        }

        //sourceID 별로 Map을 만들었음 , 이제 조건문을 생성한다
        Iterator<Map.Entry<String, List<Long>>> itr = eventListMap.entrySet().iterator();

        List<String> ruleScripts = new ArrayList<>();
        while(itr.hasNext()){
            // Each clause opens its own bracket so that the && inside it binds before the || that
            // joins the clauses.
            StringBuilder ruleScript = new StringBuilder("(");
            ruleScript.append("type in (");
            Map.Entry<String, List<Long>> element = itr.next();
            for(Long id : element.getValue()){
                // Every type is followed by a comma, so the list is closed with a trailing 0 to
                // stay well formed; for example, types 5 and 7 become "5,7,0".
                ruleScript.append(id).append(",");
            }
            // The source id is placed between single quotes as is, with no escaping.
            ruleScript.append("0) && sourceID==").append("'").append(element.getKey()).append("'");

            // source ID 1 is additionally matched against the event expression
            if(element.getKey().equals(String.valueOf(1))){
                    ruleScript.append(" && ID == '").append(rule.getEventExpression()).append("'");
            }

            ruleScript.append(")");
            ruleScripts.add(ruleScript.toString());
        }

        StringBuilder query = new StringBuilder();
        for(String ruleScript : ruleScripts){
            query.append(ruleScript);
            query.append(" || ");
        }
        // Trims the trailing " || " (four characters) left by the loop. The guard matters only
        // when there are no clauses, which the earlier return already prevents.
        if(query.length()>0)
            query.delete(query.length()-4,query.length());

        rule.setCepQuery(query.toString());
    }

    /**
     * Rebuilds all actions. One counter runs through every category, so ids are unique across the
     * rule and follow a fixed order: system manager, console and camera, alarm out. Each helper
     * takes the counter and returns the advanced value, which must be passed on to the next
     * helper. The expression joins ids with " && ", e.g. "A0 && A1 && A2".
     */
    private void updateOutputActions(Workflow workflow, SsmRule rule){
        rule.clearActions();

        int i = 0;

        StringBuilder actionExpression = new StringBuilder();

        ActionList actionList = workflow.getActionList();

        if(actionList.getSystemManagerAction()!=null&&actionList.getSystemManagerAction().size()!=0) {
            i = updateActionSysMan(rule, actionExpression, actionList, i);
        }

        // The console and camera helpers run together when either list is non-empty, and each
        // checks its own list for null, so a missing list adds nothing. Console runs first, so
        // viewer popups and thumbnails get lower ids than the PTZ, talk and recording actions.
        if((actionList.getConsoleAction()!=null&&actionList.getConsoleAction().size()!=0)
                ||(actionList.getCameraAction()!=null&&actionList.getCameraAction().size()!=0)) {
            i = updateActionConsole(rule, actionExpression, actionList, i);
            i = updateActionCamera(rule, actionExpression, workflow, i);
        }

        if(actionList.getAlarmOutAction()!=null&&actionList.getAlarmOutAction().size()!=0) {
            i = updateActionAlarmOut(rule, actionExpression, actionList, i);
        }

        rule.setActionExpression(actionExpression.toString());

    }

    /**
     * Adds one sendEmail action per system manager entry whose email flag is 1; other entries add
     * nothing and consume no id. The action has no target and actuator type 1.
     */
    private int updateActionSysMan(SsmRule rule, StringBuilder actionExpression, ActionList actionList, int i) {
        List<SystemManagerAction> actions = actionList.getSystemManagerAction();
        for(SystemManagerAction action : actions) {
            if (action.getEmail() == 1) {
                String id = PREFIX + i;
                SMActionType actionID = SMActionType.sendEmail;
                int acturator_type = 1;

                int sendingInterval = 0;
                // The sending interval comes from the first stored email record, or is 0 when
                // there are none. The lookup is repeated for each email action.
                List<EmailORM> listOfEmailOrm = emailRepository.findAll();
                if (listOfEmailOrm != null && listOfEmailOrm.size() > 0) {
                    sendingInterval = (int) listOfEmailOrm.get(0).getSendInterval();
                } else {
                    sendingInterval = 0;
                }

                StringBuilder parameter = new StringBuilder();
                // The parameter text is newline-separated key=value lines, e.g.
                // "period=30\nrecoveryTime=10\n" for interval 30 and recovery time 10. The params
                // map holds the same pairs.
                parameter.append(String.format("period=%d\n", sendingInterval));

                // Recovery time is written only when positive, in both the text and the map.
                if (rule.getRecoveryTime() > 0) {
                    parameter.append("recoveryTime=").append(rule.getRecoveryTime()).append("\n");
                }
                Map<String, String> params = new HashMap<>();
                params.put("period", String.valueOf(sendingInterval));

                if (rule.getRecoveryTime() > 0) {
                    params.put("recoveryTime", String.valueOf(rule.getRecoveryTime()));
                }
                String targetGuid = null;
                String targetParentGuid = null;
                SsmRuleAction nAction = _createCEPAction(rule.getRuleId(), id, actionID, targetGuid, targetParentGuid,
                        acturator_type, parameter.toString(), params);
                i = addAction(rule, actionExpression, i, nAction);
            }
        }
        return i;
    }

    /**
     * Handles the camera entries first, then the console entries. A camera entry is skipped when
     * its target guid is null or no channel exists for it. Viewer type 1 or 2 adds a popup and
     * records that a viewer popup exists, and a thumbnail flag of 1 adds a thumbnail action as
     * well.
     */
    private int updateActionConsole(SsmRule cepRule, StringBuilder actionExpression,
                                    ActionList actionList, int i) {

        String ruleId = cepRule.getRuleId();
        int recoveryTime = cepRule.getRecoveryTime();

        boolean isViewerPopup = false;
        int actionLevel = cepRule.getActionLevel();

        List<CameraAction> camActions = actionList.getCameraAction();
        if (camActions != null) {
            for (CameraAction camAction : camActions) {
                // The lookup runs only for a non-null guid. The combined test below then skips
                // both a null guid and an unknown channel.
                ChannelV2 channel = camAction.getTargetGuid() == null ? null : channelRepository.findOne(camAction.getTargetGuid());
                if (camAction.getTargetGuid() == null || channel==null)
                    continue;

                // The parent guid is resolved from the channel's own guid. It can be null when
                // neither a component nor a parent channel is found, and it is stored as is.
                String targetParentGuid = findParentGuid(channel.getGuid());

                if (camAction.getViewerType() == CONSOLE_INSTANT_VIEWER_N) {

                    SsmRuleAction nAction = getActionPlayInstantViewerPopUp(ruleId, PREFIX + i,
                            SMActionType.CS_POPUP_INSTANT_VIEWER, actionLevel,
                            camAction.getTargetGuid(), targetParentGuid,
                            camAction.getEnableViewerRecording(), recoveryTime);

                    i = addAction(cepRule, actionExpression, i, nAction);

                    isViewerPopup = true;

                } else if (camAction.getViewerType() == CONSOLE_PLAYBACK_VIEWER_N) {
                    SsmRuleAction nAction = getActionPlayInstantViewerPopUp(ruleId, PREFIX + i,
                            SMActionType.CS_POPUP_PLAYBACK_VIEWER, actionLevel,
                            camAction.getTargetGuid(), targetParentGuid,
                            camAction.getEnableViewerRecording(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);

                    isViewerPopup = true;
                }

                if (camAction.getShowThumbnail() == 1) {
                    SsmRuleAction nAction = getActionShowThumbnail(ruleId, PREFIX + i,
                            camAction.getTargetGuid(), targetParentGuid
                            , actionLevel, recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);
                }

            }
        }

        // Console entries run after all camera entries, so isViewerPopup reflects every camera
        // entry. A popup flag of 1 adds an event viewer popup only when no camera viewer popup was
        // added, while the sound flag adds a sound action either way. Several console entries with
        // popup 1 each add their own popup.
        List<ConsoleAction> actions = actionList.getConsoleAction();
        if(actions!=null) {
            for (ConsoleAction action : actions) {
                if (action.getPopUp() == 1 && !isViewerPopup) {
                    SsmRuleAction nAction = getActionEventViewerPopUp(ruleId, PREFIX + i,
                            actionLevel, cepRule.getRecoveryTime());
                    i = addAction(cepRule, actionExpression, i, nAction);
                }

                if (action.getSound() == 1) {
                    SsmRuleAction nAction = getActionMakeSound(ruleId, PREFIX + i,
                            actionLevel, cepRule.getRecoveryTime());
                    i = addAction(cepRule, actionExpression, i, nAction);
                }
            }
        }

        return i;
    }

    /**
     * Adds one alarm-out action per entry whose target resolves to a channel with a component. The
     * component guid is used both as the target parent and as the pid parameter. Entries with a
     * null target are skipped silently, and unresolved ones are logged; neither consumes an id.
     */
    private int updateActionAlarmOut(SsmRule cepRule, StringBuilder actionExpression, ActionList actionList, int i) {

        String ruleId = cepRule.getRuleId();
        int recoveryTime = cepRule.getRecoveryTime();

        List<AlarmOutAction> actions = actionList.getAlarmOutAction();
        if(actions!=null) {
            for (AlarmOutAction action : actions) {
                ChannelV2 alarmOut = null;

                if(action.getTargetUID()==null)
                    continue;

                alarmOut = channelRepository.findOne(action.getTargetUID());

                if(alarmOut!=null && alarmOut.getComponent()!=null) {
                    SsmRuleAction nAction;
                    // Siren-light channels always get a sirenLight action carrying the enable
                    // value. Otherwise enable 1 maps to MG_ALARMOUT_ON and any other value to
                    // MG_ALARMOUT_OFF.
                    if(alarmOut.isSirenLight()) {
                        nAction = getActionSirenLight(ruleId, PREFIX + i, action.getTargetUID(),
                                alarmOut.getComponent().getGuid(),
                                action.getAlarmOutEnable(), recoveryTime,
                                alarmOut.getComponent().getGuid());
                    }else if(action.getAlarmOutEnable()==1){
                        nAction = getActionAlarmOut(ruleId, PREFIX + i, SMActionType.MG_ALARMOUT_ON, action.getTargetUID(),
                                alarmOut.getComponent().getGuid(),
                                action.getAlarmOutEnable(), recoveryTime, alarmOut.getComponent().getGuid());
                    }else{
                        nAction = getActionAlarmOut(ruleId, PREFIX + i, SMActionType.MG_ALARMOUT_OFF, action.getTargetUID(),
                                alarmOut.getComponent().getGuid(),
                                action.getAlarmOutEnable(), recoveryTime, alarmOut.getComponent().getGuid());
                    }

                    i = addAction(cepRule, actionExpression, i, nAction);
                }else{
                    logger.error("[RULE] cannot find the alarmout[{}]'s component guid", action.getTargetUID());
                }

            }
        }
        return i;
    }

    /**
     * Adds camera device actions for each camera entry whose target channel exists, in this order:
     * PTZ preset, talk, PTZ touring, PTZ group, PTZ swing, recording start, recording stop. One
     * entry can add several actions, each taking the next id; e.g. preset 3 and record time 20
     * with the counter at 4 give A4 for the preset and A5 for the recording start.
     */
    private int updateActionCamera(SsmRule cepRule, StringBuilder actionExpression,
                                   Workflow workflow, int i) {

        String ruleId = cepRule.getRuleId();
        int recoveryTime = cepRule.getRecoveryTime();

        ActionList actionList = workflow.getActionList();

        List<CameraAction> actions = actionList.getCameraAction();
        if(actions!=null) {
            for (CameraAction action : actions) {

                ChannelV2 channel = action.getTargetGuid() == null ? null : channelRepository.findOne(action.getTargetGuid());
                if(action.getTargetGuid()==null || channel==null )
                    continue;

                String targetParentGuid = findParentGuid(channel.getGuid());

                if (action.getPresetIndex() > 0) {

                    SsmRuleAction nAction = getActionCamPTZ(ruleId, PREFIX + i, action.getTargetGuid(),
                            targetParentGuid, action.getPresetIndex(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);

                }

                if (action.getUseTalk() > 0) {
                    // The talk index and file name come from the workflow info, not from the
                    // camera entry, so every camera with talk enabled in one workflow gets the
                    // same index and file.
                    SsmRuleAction nAction = getActionTalk(ruleId, PREFIX + i, action.getTargetGuid(),
                            targetParentGuid, workflow.getWorkflowInfo().getTalkIndex(),
                            workflow.getWorkflowInfo().getTalkFileName(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);
                }

                // Touring value 2 selects MG_PTZ_TOURING_SSM and 1 selects MG_PTZ_TOURING_DEV, so
                // each entry adds at most one touring action. The value itself becomes the index
                // parameter.
                if (action.getPtzTouring() == 2) {
                    SsmRuleAction nAction = getActionPTZGROUP(ruleId, PREFIX + i, SMActionType.MG_PTZ_TOURING_SSM,
                            action.getTargetGuid(), targetParentGuid,
                            action.getPtzTouring(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);

                }else if (action.getPtzTouring() == 1) {
                    SsmRuleAction nAction = getActionPTZGROUP(ruleId, PREFIX + i, SMActionType.MG_PTZ_TOURING_DEV,
                            action.getTargetGuid(), targetParentGuid,
                            action.getPtzTouring(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);

                }

                if (action.getPtzGroup() > 0) {
                    SsmRuleAction nAction = getActionPTZGROUP(ruleId, PREFIX + i, SMActionType.MG_PTZ_GROUP,
                            action.getTargetGuid(), targetParentGuid,
                            action.getPtzGroup(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);
                }

                if (action.getPtzSwing() > 0) {
                    SsmRuleAction nAction = getActionPTZGROUP(ruleId, PREFIX + i, SMActionType.MG_PTZ_SWING,
                            action.getTargetGuid(), targetParentGuid,
                            action.getPtzSwing(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);
                }

                // The record time in seconds is cast to int and becomes the period parameter of
                // the start action.
                if (action.getEventRecordTimeSec() > 0) {
                    SsmRuleAction nAction = getActionStartRecord(ruleId, PREFIX + i, SMActionType.MG_RECORDING_START,
                            action.getTargetGuid(), targetParentGuid,
                            (int) action.getEventRecordTimeSec(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);
                }

                if (action.getRecordingStop() > 0) {

                    // The stop action reuses the same builder and also carries the record time as
                    // its period; that value is 0 or less when no start was requested.
                    SsmRuleAction nAction = getActionStartRecord(ruleId, PREFIX + i, SMActionType.MG_RECORDING_STOP,
                            action.getTargetGuid(), targetParentGuid,
                            (int) action.getEventRecordTimeSec(), recoveryTime);
                    i = addAction(cepRule, actionExpression, i, nAction);
                }

            }
        }
        return i;
    }

    /**
     * Appends one action, creating the list on first use, and extends the expression with the
     * action's id, adding " && " only after the first entry. It returns the counter plus one, and
     * callers must assign it back or later ids repeat.
     */
    private int addAction(SsmRule rule, StringBuilder actionExpression, int i, SsmRuleAction nAction) {

        if(rule.getActionList()==null)
            rule.setActionList(new ArrayList<>());

        rule.addAction(nAction);

        if (actionExpression.length() != 0)
            actionExpression.append(" && ");

        actionExpression.append(nAction.getId());
        i++;

        return i;
    }

    /**
     * Rebuilds events with ids E0, E1 … in list order. Each event records its root UID as source,
     * the resolved parent guid, the type cast to int and its sequence. The expression joins one
     * "source#sourceType@type" term per event with " || ", where sourceType is read back from the
     * newly built event.
     */
    private void updateInputEvents(Workflow workflow, SsmRule rule){
        rule.clearEvents();
        StringBuilder eventExpression = new StringBuilder();

        int i=0;
        for(RuleEvent event : workflow.getEventList().getEvent()) {

            SsmRuleEvent nEvent = new SsmRuleEvent();
            nEvent.setId("E" + i);

            nEvent.setSource(event.getRootUID());
            nEvent.setSourceParent(findParentGuid(event.getRootUID()));
            nEvent.setType((int) event.getEventType());
            nEvent.setSequence(event.getSequence());

            rule.addEvent(nEvent);

            _makeSSMEventType(eventExpression, nEvent);

            // The separator is added after every event except the last, so no trailing " || " is
            // left.
            if(i<workflow.getEventList().getEvent().size()-1)
                eventExpression.append(" || ");

            i++;
        }

        rule.setEventExpression(eventExpression.toString());
    }

    /**
     * Resolves the parent guid of a UID. A matching channel gives its component guid, or else its
     * first parent channel's guid. If no channel matches, the UID is tried as a component and its
     * server's guid is returned. Returns null when nothing applies, including a channel with
     * neither a component nor parent channels.
     */
    private String findParentGuid(String rootUID) {

        ChannelV2 channel = channelRepository.findOne(rootUID);

        if(channel!=null){
            if(channel.getComponent()!=null)
                return channel.getComponent().getGuid();
            else if(channel.getParentChannel().size()>0)
                return channel.getParentChannel().get(0).getGuid();
        }
        else {
            ComponentV2 component = componentRepository.findOne(rootUID);
            if (component != null && component.getServer()!=null) {
                return component.getServer().getGuid();
            }
        }
        return null;
    }

    /**
     * Writes one term as source, '#', source type, '@', event type. String concatenation turns a
     * null source into the text "null".
     */
    private void _makeSSMEventType(StringBuilder eventExpression, SsmRuleEvent nEvent){
        eventExpression.append(nEvent.getSource()+"#"+nEvent.getSourceType()).
                append("@").append(nEvent.getType());
    }


    /**
     * Copies the workflow header onto the found or new rule. Several fields are renamed on the
     * way: return time becomes recovery time, option becomes CEP option, schedule ID becomes
     * schedule guid and level becomes action level. Every rule saved here is marked normal and its
     * script is cleared, so a stored script does not survive an update.
     */
    private SsmRule saveOrUpdateRuleInfo(WorkflowInfo workflowInfo) {

        SsmRule rule = null;

        rule = findRule(workflowInfo, rule);

        rule.setType(workflowInfo.getType());

        rule.setRuleType(RULE_TYPE_NORMAL);

        rule.setEnable(workflowInfo.isEnable());
        rule.setName(workflowInfo.getName());
        rule.setDescription(workflowInfo.getDescription());
        rule.setRecoveryTime(workflowInfo.getReturnTime());
        rule.setCepOption(workflowInfo.getOption());
        rule.setDuration(workflowInfo.getDuration());
        rule.setScheduleGuid(workflowInfo.getScheduleID());
        rule.setNameExt(workflowInfo.getNameExt());
        rule.setActionLevel(workflowInfo.getLevel());

        rule.setScript(null);

        return rule;
    }

    /**
     * Looks up the rule by workflow UID when one is given. With no UID or no match, a new empty
     * rule is saved at once, so the later steps work on a persisted entity. The rule argument is
     * only the starting value and is replaced by either result.
     */
    private SsmRule findRule(WorkflowInfo ssmWorkflowInfo, SsmRule rule) {
        if(ssmWorkflowInfo.getWorkflowUID()!=null)
            rule = ruleRepository.findOne(ssmWorkflowInfo.getWorkflowUID());

        if(rule ==null){
            rule = new SsmRule();
            rule = ruleRepository.save(rule);
        }
        return rule;
    }

    /**
     * Common assembly of a rule action from its id, action type, target, target parent, actuator
     * type, the text parameter and the parameter map.
     */
    private SsmRuleAction _createCEPAction(String ruleID, String actionID,
                                        SMActionType action, String targetGuid,
                                        String targetParentGuid, int acturator_type,
                                        String parameter, Map<String, String> params) {
        SsmRuleAction cepAction = new SsmRuleAction();

        cepAction.setId(actionID);
        cepAction.setAction(action);
        cepAction.setTarget(targetGuid);
        cepAction.setTargetParent(targetParentGuid);
        cepAction.setActuatorType(acturator_type);
        cepAction.setParameter(parameter);
        cepAction.addParams(params);

        return cepAction;
    }

    /**
     * Builds PTZ touring, group and swing actions, which share the uid and index keys; index is
     * the touring, group or swing value passed in. Actuator type 8192 matches the other camera
     * actions here.
     */
    private SsmRuleAction getActionPTZGROUP(String ruleId, String id, SMActionType actionType,
                                            String targetGuid, String targetParentGuid,
                                            int index, int recoveryTime) {
        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionCamPTZTSG.PARAM.uid).append("=").append(targetGuid).append("\n");
        parameter.append(ActionCamPTZTSG.PARAM.index).append("=").append(index).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionCamPTZTSG.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }

        Map<String, String> params = new HashMap<>();
        params.put(ActionCamPTZTSG.PARAM.uid.toString(), targetGuid);
        params.put(ActionCamPTZTSG.PARAM.index.toString(), String.valueOf(index));

        if (recoveryTime > 0) {
            params.put(ActionCamPTZTSG.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        return _createCEPAction(ruleId, id, actionType, targetGuid, targetParentGuid,
                8192, parameter.toString(), params);
    }

    /**
     * PTZ preset action. Besides uid and index, message1 carries the literal "{event}"
     * placeholder, and a positive recovery time sits before the index line in the text form.
     */
    private SsmRuleAction getActionCamPTZ(String ruleId, String id,
                                          String targetGuid, String targetParentGuid,
                                          int nPresetIndex, int recoveryTime) {

        SMActionType actionID = SMActionType.MG_PTZ_PRESET;

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionCamPTZ.PARAM.uid).append("=").append(targetGuid).append("\n");
        parameter.append(ActionCamPTZ.PARAM.message1).append("=").append("{event}").append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionCamPTZTSG.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }
        parameter.append(ActionCamPTZ.PARAM.index).append("=").append(nPresetIndex).append("\n");

        Map<String, String> params = new HashMap<>();
        params.put(ActionCamPTZ.PARAM.uid.toString(), targetGuid);
        params.put(ActionCamPTZ.PARAM.message1.toString(), "{event}");
        params.put(ActionCamPTZ.PARAM.index.toString(), String.valueOf(nPresetIndex));

        if (recoveryTime > 0) {
            params.put(ActionCamPTZTSG.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        return _createCEPAction(ruleId, id, actionID, targetGuid, targetParentGuid,
                8192, parameter.toString(), params);
    }

    /**
     * Shared by recording start and stop: the caller chooses the action type, and the period is
     * the record time in seconds.
     */
    private SsmRuleAction getActionStartRecord(String ruleId, String id, SMActionType actionID,
                                               String targetGuid, String targetParentGuid,
                                               int eventRecordTimeSec, int recoveryTime) {

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionRecording.PARAM.uid).append("=").append(targetGuid).append("\n");
        parameter.append(ActionRecording.PARAM.period).append("=").append(eventRecordTimeSec).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionCamPTZTSG.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }

        Map<String, String> params = new HashMap<>();
        params.put(ActionRecording.PARAM.uid.toString(), targetGuid);
        params.put(ActionRecording.PARAM.period.toString(), String.valueOf(eventRecordTimeSec));

        if (recoveryTime > 0) {
            params.put(ActionCamPTZTSG.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        return _createCEPAction(ruleId, id, actionID, targetGuid, targetParentGuid,
                8192, parameter.toString(), params);
    }

    /**
     * Talk action, typed MG_PLAY_SOUND and carrying the file name. Its map keys use name() where
     * the other builders use toString(); the two match unless the enum overrides toString.
     */
    private SsmRuleAction getActionTalk(String ruleId, String id, String targetGuid, String targetParentGuid, int index, String fileName, int recoveryTime) {

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionTalkThroughCam.PARAM.uid).append("=").append(targetGuid).append("\n");
        parameter.append(ActionTalkThroughCam.PARAM.index).append("=").append(index).append("\n");
        parameter.append(ActionTalkThroughCam.PARAM.fileName).append("=").append(fileName).append("\n");
        SsmRuleAction ssmRuleAction = null;

        if (recoveryTime > 0) {
            parameter.append(ActionTalkThroughCam.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }
        Map<String, String> params = new HashMap<>();
        params.put(ActionTalkThroughCam.PARAM.uid.name(), String.valueOf(targetGuid));
        params.put(ActionTalkThroughCam.PARAM.index.name(), String.valueOf(index));
        params.put(ActionTalkThroughCam.PARAM.fileName.name(), fileName);

        if (recoveryTime > 0) {
            params.put(ActionTalkThroughCam.PARAM.recoveryTime.name(), String.valueOf(recoveryTime));
        }

        ssmRuleAction = _createCEPAction(ruleId, id, SMActionType.MG_PLAY_SOUND, targetGuid, targetParentGuid,
                8192, parameter.toString(), params);
        return ssmRuleAction;
    }

    /**
     * Alarm-out action with the on/off value and the parent component guid as pid. Its actuator
     * type, 8194, differs from that of the camera actions.
     */
    private SsmRuleAction getActionAlarmOut(String ruleId, String actionId,
                                            SMActionType actionType,
                                            String targetGuid, String targetParentGuid,
                                            int bAlarmOutEnable, int recoveryTime, String parentUID) {

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionSendAlarmOut.PARAM.uid).append("=").append(targetGuid).append("\n");
        parameter.append(ActionSendAlarmOut.PARAM.onoff).append("=").append(bAlarmOutEnable).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionCamPTZTSG.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }

        parameter.append(ActionSendAlarmOut.PARAM.pid).append("=").append(parentUID).append("\n");

        Map<String, String> params = new HashMap<>();
        params.put(ActionSendAlarmOut.PARAM.uid.toString(), targetGuid);
        params.put(ActionSendAlarmOut.PARAM.onoff.toString(), String.valueOf(bAlarmOutEnable));

        if (recoveryTime > 0) {
            params.put(ActionCamPTZTSG.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        return _createCEPAction(ruleId, actionId, actionType, targetGuid, targetParentGuid,
                8194, parameter.toString(), params);
    }

    /**
     * Siren-light action, using the same keys as the alarm-out builder but with pid in both forms.
     * It is typed sirenLight with actuator type 266.
     */
    private SsmRuleAction getActionSirenLight(String ruleId, String actionId,
                                            String targetGuid, String targetParentGuid,
                                            int bAlarmOutEnable, int recoveryTime, String parentUID) {

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionSirenLight.PARAM.uid.toString()).append("=").append(targetGuid).append("\n");
        parameter.append(ActionSirenLight.PARAM.onoff.toString()).append("=").append(bAlarmOutEnable).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionCamPTZTSG.PARAM.recoveryTime.toString()).append("=").append(recoveryTime).append("\n");
        }

        parameter.append(ActionSirenLight.PARAM.pid.toString()).append("=").append(parentUID).append("\n");

        Map<String, String> params = new HashMap<>();
        params.put(ActionSirenLight.PARAM.uid.toString(), targetGuid);
        params.put(ActionSirenLight.PARAM.onoff.toString(), String.valueOf(bAlarmOutEnable));
        params.put(ActionSirenLight.PARAM.pid.toString(), parentUID);

        if (recoveryTime > 0) {
            params.put(ActionCamPTZTSG.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        return _createCEPAction(ruleId, actionId, SMActionType.sirenLight, targetGuid, targetParentGuid,
                266, parameter.toString(), params);
    }

    /**
     * Console sound action with no target. onoff is fixed to "on" and the rule's action level is
     * passed along; actuator type 268435457 is shared with the other console actions built here.
     */
    private SsmRuleAction getActionMakeSound(String ruleId, String actionId,
                                                   int actionLevel, int recoveryTime) {

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionMakeSound.PARAM.onoff).append("=").append("on").append("\n").
                append(ActionMakeSound.PARAM.action_level).append("=").append(actionLevel).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionMakeSound.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }

        Map<String, String> params = new HashMap<>();
        params.put(ActionMakeSound.PARAM.onoff.toString(), "on");
        params.put(ActionMakeSound.PARAM.action_level.toString(), String.valueOf(actionLevel));

        if (recoveryTime > 0) {
            params.put(ActionMakeSound.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        String targetGuid = null;
        String targetParentGuid = null;
        return _createCEPAction(ruleId, actionId, SMActionType.CS_PLAY_SOUND, targetGuid, targetParentGuid,
                268435457, parameter.toString(), params);
    }

    /**
     * Event viewer popup with no target. message1 holds the "{event}" placeholder and the action
     * level is passed along.
     */
    private SsmRuleAction getActionEventViewerPopUp(String ruleId, String actionId, int actionLevel, int recoveryTime) {

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionEventViewerPopUp.PARAM.message1).append("=").append("{event}").append("\n").
                append(ActionEventViewerPopUp.PARAM.action_level).append("=").append(actionLevel).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionCamPTZTSG.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }

        Map<String, String> params = new HashMap<>();
        params.put(ActionEventViewerPopUp.PARAM.message1.toString(), "{event}");
        params.put(ActionEventViewerPopUp.PARAM.action_level.toString(), String.valueOf(actionLevel));

        if (recoveryTime > 0) {
            params.put(ActionCamPTZTSG.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        String targetGuid = null;
        String targetParentGuid = null;
        return _createCEPAction(ruleId, actionId, SMActionType.CS_POPUP_EVENT_VIEWER, targetGuid, targetParentGuid,
                268435457, parameter.toString(), params);
    }

    /**
     * Thumbnail action keyed by cam_id, with onoff fixed to "on" and the rule's action level
     * passed along.
     */
    private SsmRuleAction getActionShowThumbnail(String ruleId, String actionId, String targetGuid, String targetParentGuid, int actionLevel, int recoveryTime) {

        StringBuilder parameter = new StringBuilder();
        parameter
                .append(ActionShowThumbNail.PARAM.cam_id).append("=").append(targetGuid).append("\n")
                .append(ActionShowThumbNail.PARAM.onoff).append("=").append("on").append("\n")
                .append(ActionShowThumbNail.PARAM.action_level).append("=").append(actionLevel).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionShowThumbNail.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }

        Map<String, String> params = new HashMap<>();
        params.put(ActionShowThumbNail.PARAM.cam_id.toString(), targetGuid);
        params.put(ActionShowThumbNail.PARAM.onoff.toString(), "on");
        params.put(ActionShowThumbNail.PARAM.action_level.toString(), String.valueOf(actionLevel));

        if (recoveryTime > 0) {
            params.put(ActionShowThumbNail.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        return _createCEPAction(ruleId, actionId, SMActionType.CS_SHOW_THUMBNAIL, targetGuid, targetParentGuid,
                268435457, parameter.toString(), params);
    }

    /**
     * Instant or playback viewer popup, chosen by the action type passed in. record carries the
     * camera entry's viewer-recording flag.
     */
    private SsmRuleAction getActionPlayInstantViewerPopUp(String ruleId, String actionId,
                                                          SMActionType actionType,
                                                          int actionLevel, String targetGuid,
                                                          String targetParentGuid, int bInstantViewerRecord, int recoveryTime) {

        StringBuilder parameter = new StringBuilder();
        parameter.append(ActionPlayInstantViewerPopUp.PARAM.cam_id).append("=").append(targetGuid).append("\n")
                .append(ActionPlayInstantViewerPopUp.PARAM.record).append("=").append(bInstantViewerRecord).append("\n")
                .append(ActionPlayInstantViewerPopUp.PARAM.action_level).append("=").append(actionLevel).append("\n");

        if (recoveryTime > 0) {
            parameter.append(ActionCamPTZTSG.PARAM.recoveryTime).append("=").append(recoveryTime).append("\n");
        }

        Map<String, String> params = new HashMap<>();
        params.put(ActionPlayInstantViewerPopUp.PARAM.cam_id.toString(), targetGuid);
        params.put(ActionPlayInstantViewerPopUp.PARAM.record.toString(), String.valueOf(bInstantViewerRecord));
        params.put(ActionPlayInstantViewerPopUp.PARAM.action_level.toString(), String.valueOf(actionLevel));

        if (recoveryTime > 0) {
            params.put(ActionCamPTZTSG.PARAM.recoveryTime.toString(), String.valueOf(recoveryTime));
        }

        return _createCEPAction(ruleId, actionId, actionType, targetGuid, targetParentGuid,
                268435457, parameter.toString(), params);
    }


}
