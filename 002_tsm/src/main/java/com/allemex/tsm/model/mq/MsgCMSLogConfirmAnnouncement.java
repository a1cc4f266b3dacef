package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 보안 이벤트에 대한 후속조치 상태 갱신용 감시보안이벤트 모델 정보 입니다.
 *
 * MQ 감시보안이벤트 후속조치 갱신 수신 시 보안 이벤트의 여러 속성들과 대응되는 데이터 모델입니다.
 */
@Getter
@Setter
@JsonRootName("MsgCMSLogConfirmAnnouncement")
public class MsgCMSLogConfirmAnnouncement {

    protected String logID;
    protected long logType;
    protected long subType;
    protected String uid;
    protected String deviceUID;
    /**
     * Each *Len short is set on its own, apart from its string, and holds at most 32767.
     */
    protected short classNameLen;
    protected String className;
    protected short userIdLen;
    protected String userID;
    protected short keywordLen;
    protected String keyword;
    protected short descriptionLen;
    protected String description;
    protected long confirmTime;
    protected long logStatus;
    protected long resCode;
    /**
     * The JSON key is capitalised "Parameter", unlike the field name.
     */
    @JsonProperty("Parameter")
    protected List<MsgCMSLogConfirmAnnouncement.Parameter> parameter;

    @Getter
    @Setter
    public static class Parameter {

        protected String key;
        protected String value;

    }

}
