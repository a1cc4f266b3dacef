/*
 * Lists the options of one camera action, with Lombok supplying plain accessors for every field,
 * including the private showThumbnail.
 */
package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * 카메라 액션을 정의하기 위한 데이터 모델 정보 입니다.
 */
@Getter
@Setter
@JsonRootName("CameraAction")
public class CameraAction {

    /**
     * Several Java names differ from their JSON names: WorkflowUID is read into ruleId, TargetUID
     * into targetGuid, bInstantViewer into viewerType and bInstantViewerRecord into
     * enableViewerRecording, so search by the JSON name when tracing a field.
     */
    @JsonProperty("WorkflowUID")
    protected String ruleId;
    @JsonProperty("TargetUID")
    protected String targetGuid;
    @JsonProperty("nPresetIndex")
    protected int presetIndex;
    @JsonProperty("bInstantViewer")
    protected int viewerType;
    @JsonProperty("bInstantViewerRecord")
    protected int enableViewerRecording;
    @JsonProperty("ShowThumbnail")
    private int showThumbnail;
    @JsonProperty("UseTalk")
    protected int useTalk;
    @JsonProperty("PTZTouring")
    protected int ptzTouring;
    @JsonProperty("PTZSwing")
    protected int ptzSwing;
    @JsonProperty("PTZGroup")
    protected int ptzGroup;
    @JsonProperty("eventRecordTimeSec")
    protected long eventRecordTimeSec;
    @JsonProperty("bRecordingStop")
    protected long recordingStop;
}
