/*
 * Spring ApplicationEvent subclass that carries only the source object handed to its constructor
 * and no other data.
 */
package com.allemex.tsm.service.mgmt;

import org.springframework.context.ApplicationEvent;

public class RestartDBEvent extends ApplicationEvent {

    private static final long serialVersionUID = -4605327073723859708L;

    public RestartDBEvent(Object source) {
        super(source);
    }

}
