package com.allemex.tsm.model.rule;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 이벤트 속성을 관리하기 위해 사용되는 데이터 모델 정보이다.
 */
@Getter
@Setter
public class
CEPRule {
    protected int use;
    protected String ruleId;
    protected int type;
    protected String name;
    protected String description;
    /**
     * ssmUid, actionLevel and script are private but still get Lombok accessors, like the
     * protected fields.
     */
    private int ssmUid;
    /**
     * Starts at 0, the int default, when never set.
     */
    protected int delayedTime = 0;
    protected int filtering;
    // cep query
    protected String cepQuery;
    // cep option
    protected String cepOption;
    protected int duration;
    protected int scheduleId;
    private int actionLevel;
    protected String eventExpression;
    protected String actionExpression;
    // event, action 항목
    protected List<CEPTrigger> eventList;
    protected List<CEPAction> actionList;
    private String script;
}
