package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * 시스템의 속성 중 하나인 ParentList 모델 정보 입니다.
 * MQ 의 시스템이벤트 수신 시 시스템의 여러 속성들과 대응되는 데이터모델입니다.
 */
@Getter
@Setter
@JsonRootName("ParentList")
public class ParentList {

    /**
     * Either part may be null when its key is absent from the message.
     */
    @JsonProperty("Original")
    protected Original original;
    /**
     * Key is capitalised "External", unlike the field name.
     */
    @JsonProperty("External")
    protected External external;

}
