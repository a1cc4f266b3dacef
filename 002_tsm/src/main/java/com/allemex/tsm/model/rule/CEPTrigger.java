package com.allemex.tsm.model.rule;

import lombok.Getter;
import lombok.Setter;

/**
 *  이벤트 속성을 관리하기 위해 사용되는 데이터 모델 정보이다.
 */
@Getter
@Setter
public class CEPTrigger {
    protected String eventActionRuleId;
    protected String id;
    protected int source;
    protected int sourceType;
    protected int type;
    /**
     * An int; this class imposes no ordering of triggers.
     */
    protected int sequence;
}
