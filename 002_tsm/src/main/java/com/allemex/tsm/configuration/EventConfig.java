/*
 * Replaces Spring's default event multicaster, so published application events such as the audit
 * events reach listeners on a pooled executor rather than on the publishing thread.
 */
package com.allemex.tsm.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class EventConfig {
	@Bean
	ApplicationEventMulticaster applicationEventMulticaster() {
		// application events are dispatched asynchronously on a thread pool
		ThreadPoolTaskExecutor eventExecutor = new ThreadPoolTaskExecutor();
		// With the default queue capacity of Integer.MAX_VALUE, tasks queue once all 10 core
		// threads are busy instead of adding threads.
		eventExecutor.setCorePoolSize(10);
		// Called by hand because the executor is not itself a bean, so Spring will not initialize
		// it.
		eventExecutor.initialize();

		SimpleApplicationEventMulticaster eventMulticaster = new SimpleApplicationEventMulticaster();
		eventMulticaster.setTaskExecutor(eventExecutor);

		return eventMulticaster;
	}
}
