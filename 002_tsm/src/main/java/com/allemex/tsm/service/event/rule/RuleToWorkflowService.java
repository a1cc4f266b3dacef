/*
 * Converts stored rules into Workflow objects, one per rule, each made of workflow info copied
 * from the rule, an event list built from its triggers, and an action list. A rule's actions are
 * sorted into four lists. The system and console lists each hold one entry that is created up
 * front and then changed by the matching rule actions. Alarm-out and camera entries are looked up
 * by target UID and created on first use, so several rule actions on the same target merge into
 * one entry. Action parameters are java.util.Properties text, parsed again for each key lookup,
 * and an action type the switch does not handle throws TSMException.
 */
package com.allemex.tsm.service.event.rule;

import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.domain.SsmRuleEvent;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.rule.ActionList;
import com.allemex.tsm.model.rule.AlarmOutAction;
import com.allemex.tsm.model.rule.CameraAction;
import com.allemex.tsm.model.rule.ConsoleAction;
import com.allemex.tsm.model.rule.RuleEvent;
import com.allemex.tsm.model.rule.RuleEventList;
import com.allemex.tsm.model.rule.SystemManagerAction;
import com.allemex.tsm.model.rule.Workflow;
import com.allemex.tsm.model.rule.WorkflowInfo;
import com.allemex.tsm.service.action.job.ActionCamPTZ;
import com.allemex.tsm.service.action.job.ActionCamPTZTSG;
import com.allemex.tsm.service.action.job.ActionPlayInstantViewerPopUp;
import com.allemex.tsm.service.action.job.ActionRecording;
import com.allemex.tsm.service.action.job.ActionSendAlarmOut;
import com.allemex.tsm.service.action.job.ActionShowThumbNail;
import com.allemex.tsm.service.action.job.ActionTalkThroughCam;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * convert to TSM rule to SSM Event actions
 *
 */
@Component
public class RuleToWorkflowService {

    /**
     * Rules are converted in iteration order, so an empty iterable gives an empty list; a
     * TSMException from any rule propagates out, and no partial list is returned.
     */
    public List<Workflow> convertToSSMEventActions(Iterable<SsmRule> ssmRules) {
        List<Workflow> workflows = new ArrayList<>();
        
        for (SsmRule rule : ssmRules) {
            Workflow workflow = convertToWorkflow(rule);
            workflows.add(workflow);
        }
        return workflows;
    }

    /**
     * Every child object is tagged with rule.getRuleId() as its workflow UID, which is what links
     * the events and actions back to this workflow.
     */
    public Workflow convertToWorkflow(SsmRule rule) {
        
        String ruleUid = rule.getRuleId();
        
        Workflow workflow = new Workflow();
        
        // The info is built before the action loop because MG_PLAY_SOUND writes the talk index and
        // file name into it; with two such actions the later one in the list wins.
        WorkflowInfo info = createWorkflowInfo(rule);
        RuleEventList events = createInputEvent(rule);
        
        ActionList actions = new ActionList();
        
        /**
         * SystemManagerAction
         */
        List<SystemManagerAction> systemManagerActions = new ArrayList<>();
        actions.setSystemManagerAction(systemManagerActions);
        SystemManagerAction systemActionSingleton = new SystemManagerAction();
        
        systemActionSingleton.setWorkflowUID(ruleUid);
        // Stays 0 unless the rule has a sendEmail action, which raises it to 1.
        systemActionSingleton.setEmail(0); // set The Default Value
        // Every workflow gets this system entry even when the rule has no actions at all.
        systemManagerActions.add(systemActionSingleton); // 1개 설정만 가능.

        /**
         * ConsoleAction
         */
        List<ConsoleAction> consoleActions = new ArrayList<>();
        actions.setConsoleAction(consoleActions);
        // Always present; CS_POPUP_EVENT_VIEWER and CS_PLAY_SOUND only turn its pop-up and sound
        // flags from their defaults to 1.
        ConsoleAction consoleActionSingleton = new ConsoleAction();
        consoleActionSingleton.setWorkflowUID(ruleUid);
        consoleActions.add(consoleActionSingleton); // 1개 설정만 가능.
        
        /**
         * AlarmOutAction
         */
        List<AlarmOutAction> alarmOutActions = new ArrayList<>();
        actions.setAlarmOutAction(alarmOutActions);
        
        /**
         * CameraAction
         */
        List<CameraAction> cameraActions = new ArrayList<>();
        actions.setCameraAction(cameraActions);
        
        // A null action list skips the switch, leaving the default system and console entries and
        // empty alarm-out and camera lists.
        List<SsmRuleAction> ruleActions = rule.getActionList();
        if(ruleActions != null) {
            for(SsmRuleAction ruleAction : ruleActions) {
                
                String targetUID;
                AlarmOutAction action;
                String camUid;
                int index;
                String isConsoleRecording;
                
                // Each case reads its target from the action's parameter string and quietly skips
                // the action when the target key is absent, so a bad target never fails the rule;
                // only an unhandled action type does.
                switch (ruleAction.getAction()) {
                
                //System Action
                case sendEmail : systemActionSingleton.setEmail(1); break;
                
                //Console Action
                case CS_POPUP_EVENT_VIEWER: consoleActionSingleton.setPopUp(1); break; 
                case CS_PLAY_SOUND: consoleActionSingleton.setSound(1); break;
                
                //AlarmOut Action
                case MG_ALARMOUT_ON:
                    // ON and OFF for the same target share one entry, so the last one in the list
                    // decides; for example, ON then OFF on target "A" leaves one entry for "A"
                    // with AlarmOutEnable 0.
                    targetUID = getAlarmOutTartgetUID(ruleAction); 
                    if(targetUID == null) break; // target를 못찾으면 무시한다
                    
                    action = getAlarmOutAction(alarmOutActions, targetUID, ruleUid);
                    action.setAlarmOutEnable(1);
                    break;
                case MG_ALARMOUT_OFF:
                    targetUID = getAlarmOutTartgetUID(ruleAction);
                    if(targetUID == null) break; // target를 못찾으면 무시한다
                    
                    action = getAlarmOutAction(alarmOutActions, targetUID, ruleUid);
                    action.setAlarmOutEnable(0);
                    break;
                    
                //Camera Action         
                
                    //PTZ : move camera to  preset index 
                case MG_PTZ_CUSTOM:
                // Custom and preset PTZ are handled the same way, reading the uid and index keys
                // of ActionCamPTZ.PARAM.
                case MG_PTZ_PRESET: 
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionCamPTZ.PARAM.uid.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    
                    CameraAction presetAction = getCamAction(cameraActions,camUid, ruleUid);
                    
                    // A missing index becomes 0 through getPropertyIntValue, and a non-numeric one
                    // throws NumberFormatException.
                    index = getPropertyIntValue(ruleAction.getParameter(),ActionCamPTZ.PARAM.index.toString());
                    presetAction.setPresetIndex(index);
                    
                    break;
                //POP_UP_PLAYBACK
                case CS_POPUP_PLAYBACK_VIEWER: 
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionPlayInstantViewerPopUp.PARAM.cam_id.toString());
                    // Read before the camera check; when present, it must parse as an integer.
                    isConsoleRecording = getPropertyValue(ruleAction.getParameter(),ActionPlayInstantViewerPopUp.PARAM.record.toString());
                    
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    CameraAction playbackAction = getCamAction(cameraActions,camUid, ruleUid);
                    // Viewer type 2 marks playback and 1 marks instant; both cases write the same
                    // field, so for one camera the later action overwrites the earlier one.
                    playbackAction.setViewerType(2);
                    if(isConsoleRecording != null) playbackAction.setEnableViewerRecording(Integer.parseInt(isConsoleRecording));
                    
                    break;
                //POP_UP_INSTANT
                case CS_POPUP_INSTANT_VIEWER: 
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionPlayInstantViewerPopUp.PARAM.cam_id.toString());
                    isConsoleRecording = getPropertyValue(ruleAction.getParameter(),ActionPlayInstantViewerPopUp.PARAM.record.toString());
                    
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    CameraAction viewerAction = getCamAction(cameraActions,camUid, ruleUid);
                    viewerAction.setViewerType(1);
                    if(isConsoleRecording != null) viewerAction.setEnableViewerRecording(Integer.parseInt(isConsoleRecording));
                    
                    break;
                //Show Thumnail
                case CS_SHOW_THUMBNAIL: 
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionShowThumbNail.PARAM.cam_id.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    
                    CameraAction thumbnailAction = getCamAction(cameraActions,camUid, ruleUid);
                    thumbnailAction.setShowThumbnail(1);
                    break;
                
                case MG_PLAY_SOUND: //TalKThrough cam
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionTalkThroughCam.PARAM.uid.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    
                    // The talk index and file name go into the workflow info, not the camera
                    // entry, so a workflow carries one talk file however many cameras use talk.
                    int fileIndex = Integer.valueOf(getPropertyValue(ruleAction.getParameter(),ActionTalkThroughCam.PARAM.index.toString()));
                    String fileName = getPropertyValue(ruleAction.getParameter(),ActionTalkThroughCam.PARAM.fileName.toString());
                    
                    CameraAction soundAction = getCamAction(cameraActions,camUid, ruleUid);
                    soundAction.setUseTalk(1);
                    info.setTalkIndex(fileIndex);
                    info.setTalkFileName(fileName);
                    
                    break;
                //ACTION_PTZ_Touring
                case MG_PTZ_TOURING_SSM: 
                // Touring from either source sets the same flag; the swing and group cases below
                // read the same uid key of ActionCamPTZTSG.PARAM.
                case MG_PTZ_TOURING_DEV: 
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionCamPTZTSG.PARAM.uid.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    CameraAction touringAction = getCamAction(cameraActions,camUid, ruleUid);
                    touringAction.setPtzTouring(1);
                    break;
                //ACTION_PTZ_Swing
                case MG_PTZ_SWING:
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionCamPTZTSG.PARAM.uid.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    CameraAction swingAction = getCamAction(cameraActions,camUid, ruleUid);
                    swingAction.setPtzSwing(1);
                    
                    break;
                //ACTION_PTZ_Group
                case MG_PTZ_GROUP: 
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionCamPTZTSG.PARAM.uid.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    CameraAction groupAction = getCamAction(cameraActions,camUid, ruleUid);
                    groupAction.setPtzGroup(1);
                    break;
                    
                case MG_RECORDING_START:
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionRecording.PARAM.uid.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    
                    CameraAction recordStartAction = getCamAction(cameraActions,camUid, ruleUid);
                    // The recording length in seconds comes from the period key; when the key is
                    // absent it is 0, and for example "period=30" gives 30.
                    int eventRecordTimeSec = getPropertyIntValue(ruleAction.getParameter(),ActionRecording.PARAM.period.toString());
                    
                    recordStartAction.setEventRecordTimeSec(eventRecordTimeSec); // set event record time duration
                    
                    break;
                case MG_RECORDING_STOP:
                    camUid = getPropertyValue(ruleAction.getParameter(),ActionRecording.PARAM.uid.toString());
                    if(camUid == null) break; // camera를 못찾으면 무시한다
                    
                    CameraAction recordStopAction = getCamAction(cameraActions,camUid, ruleUid);
                    // This field is a long, unlike the int flags of the other cases.
                    recordStopAction.setRecordingStop(1L);
                    
                    break;
                default:
                    // This aborts conversion of the whole rule and, through
                    // convertToSSMEventActions, the whole batch.
                    throw new TSMException("SM Action type "+ruleAction.getAction().toString()+" is not recognized.");
                }// end of switch-action
            }// end of for-ruleAction
        }// end of if-existing rule action
        
        // The workflow is assembled only after all actions are merged, so the talk fields set in
        // the loop are already in the info.
        workflow.setWorkflowInfo(info);
        workflow.setEventList(events);
        workflow.setActionList(actions);
        
        return workflow;
    }
    
    /**
     * Linear search by target UID that creates and appends an entry tagged with the rule UID on a
     * miss, so the list ends with one entry per distinct target; an entry with a null target UID
     * is never matched.
     */
    private AlarmOutAction getAlarmOutAction(List<AlarmOutAction> alarmOutActions,String targetGuid, String ruleGuid) {
        for(AlarmOutAction action : alarmOutActions) {
            if(action.getTargetUID() != null && action.getTargetUID().equals(targetGuid)) {
                return action;
            }                       
        }
        //if, not found 
        AlarmOutAction action = new AlarmOutAction();
        action.setTargetUID(targetGuid);
        action.setWorkflowUID(ruleGuid);
        alarmOutActions.add(action);
        return action;
    }
    
    /**
     * Same find-or-create as the alarm-out lookup, keyed on the camera GUID and tagging new
     * entries with the rule UID as ruleId.
     */
    private CameraAction getCamAction(List<CameraAction> cameraActions,String camUid, String ruleGuid) {
        for(CameraAction action : cameraActions) {
            if(action.getTargetGuid() != null && action.getTargetGuid().equals(camUid)) {
                return action;
            }                       
        }
        //if, not found 
        CameraAction action = new CameraAction();
        action.setRuleId(ruleGuid);
        action.setTargetGuid(camUid);
        cameraActions.add(action);
        return action;
    }
    
    /**
     * Returns the uid key of ActionSendAlarmOut.PARAM from the action's parameters, or null when
     * it is absent.
     */
    private String getAlarmOutTartgetUID(SsmRuleAction ruleAction) {        
     
        Map<String,String> prop = getPropertiesMap(ruleAction.getParameter());
        String value = prop.get(ActionSendAlarmOut.PARAM.uid.toString());
        if(value != null) return value;
        
        return null;
    }
    
    /**
     * Parses the whole parameter string on every call, so one action's string is parsed once per
     * key it needs; returns null for an absent key.
     */
    private String getPropertyValue(String properties, String key) {
        
        Map<String,String> prop = getPropertiesMap(properties);
        String value = prop.get(key);
        if(value != null) return value;
        
        return null;
    }
    
    /**
     * Gives 0 for an absent key and otherwise Integer.parseInt of the raw text, which throws on
     * non-numeric values.
     */
    private int getPropertyIntValue(String properties, String key) {
        Map<String,String> prop = getPropertiesMap(properties);
        String value = prop.get(key);
        if(value != null) return Integer.parseInt(value);
        
        return 0;
    }
    
    /**
     * Copies the Properties into a String map through String.valueOf, so every key and value is
     * looked up as plain text.
     */
    private Map<String, String> getPropertiesMap(String propString) {
        Properties prop = getProperties(propString);
        Map<String,String> propMap = new HashMap<>();
        for(Map.Entry<Object, Object> entry : prop.entrySet()){
            propMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        
        return propMap;
    }
    
    private Properties getProperties(String parameter) {
        Properties property = new Properties();
        try {
            // Properties syntax applies: key=value or key:value lines, with # comments, so
            // "uid=CAM1\nindex=3" gives uid to CAM1 and index to 3.
            property.load(new StringReader(parameter));   
        } catch (IOException e) {
            // An IOException is rethrown as TSMException carrying the raw parameter text.
            throw new TSMException("Rule parsing exception : "+parameter);
        }
        
        return property;
    }
    
    /**
     * 1. create Event list
     */
    private RuleEventList createInputEvent(SsmRule rule) {
        
        // Each trigger becomes one RuleEvent carrying its source as the root UID, its type, its
        // sequence and the rule UID; a null trigger list gives an empty event list, not a null
        // one.
        String ruleUid = rule.getRuleId();
        List<RuleEvent> ruleEvents = new ArrayList<>();
        
        RuleEventList events = new RuleEventList();
        events.setEvent(ruleEvents);
        
        List<SsmRuleEvent> triggers = rule.getEventList();
        if(triggers != null) {
            for(SsmRuleEvent trig : triggers) {
                RuleEvent ruleEvent = new RuleEvent();
                ruleEvent.setRootUID(trig.getSource());
                ruleEvent.setEventType(trig.getType());
                ruleEvent.setSequence(trig.getSequence());
                ruleEvent.setWorkflowUID(ruleUid);
                ruleEvents.add(ruleEvent);
            }
        }
        return events;
    }
    
    /**
     * 2. create workflow info
     */
    private WorkflowInfo createWorkflowInfo(SsmRule rule) {
        WorkflowInfo info = new WorkflowInfo();
        info.setWorkflowUID(rule.getRuleId());
        info.setType(rule.getType());
        // The rule's boolean enable flag is stored as 1 or 0.
        info.setEnable(rule.isEnable()? 1 : 0);
        info.setName(rule.getName());
        info.setDescription(rule.getDescription());
        info.setReturnTime(rule.getRecoveryTime());
        info.setOption(rule.getCepOption());
        info.setDuration(rule.getDuration());
        info.setScheduleID(rule.getScheduleGuid());
        info.setNameExt(rule.getNameExt());
        info.setLevel(rule.getActionLevel());
        return info;
    }
}
