package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * 주/야 모드 설정 관리하기 위해 사용되는 데이터 모델 정보이다.
 */
@Getter
@Setter
@JsonRootName("DayNightXml")
public class DayNightXml {

    /**
     * UID here is a numeric long, unlike the string UIDs in the action models.
     */
    @JsonProperty("UID")
    protected long uid;
    @JsonProperty("Mode")
    protected long mode;

}
