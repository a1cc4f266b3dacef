package com.allemex.tsm.model.rule;

import com.allemex.tsm.domain.SsmRuleAction;

import lombok.Getter;
import lombok.Setter;

/**
 * 액션 속성을 관리하기 위해 사용되는 데이터 모델 정보이다.
 */
@Getter
@Setter
public class CEPAction {
    protected String eventActionRuleId;
    protected String id;
    /**
     * The action kind is an SsmRuleAction enum; parameter stays a plain string.
     */
    protected SsmRuleAction.SMActionType action;
    protected long actuatorType;
    protected String parameter;
}
