/*
 * Spring application event that carries only its source; toString returns a fixed label instead of
 * the default event text.
 */
package com.allemex.tsm.service.common;

import org.springframework.context.ApplicationEvent;

public class RestartRuleEngineEvent extends ApplicationEvent {

    public RestartRuleEngineEvent(Object source) {
        super(source);
    }

    @Override
    public String toString() {
        return "RestartRuleEngineEvent";
    }
}
