package com.allemex.tsm.model.rule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.Getter;
import lombok.Setter;

/**
 * 콘솔 액션 정보를 정의하기 위해 사용되는 데이터 모델 정보 입니다.
 */
@Getter
@Setter
@JsonRootName("ConsoleAction")
public class ConsoleAction {

    @JsonProperty("WorkflowUID")
    protected String workflowUID;
    /**
     * bSound and bPopUp arrive as ints, not JSON booleans; absent keys give 0.
     */
    @JsonProperty("bSound")
    protected int sound;
    @JsonProperty("bPopUp")
    protected int popUp;

}
