/*
 * Spring application event, carrying only its source, that signals a scheduler restart.
 */
package com.allemex.tsm.service.scheduler;

import org.springframework.context.ApplicationEvent;

public class RestartSchedulerEvent extends ApplicationEvent {
	public RestartSchedulerEvent(Object source) {
		super(source);
	}
}
