/*
 * Watches the system clock from a background thread and, when wall time jumps, refreshes the
 * Quartz scheduler so that triggers are recomputed from the new time. Every ten seconds the loop
 * compares the elapsed time with the expected sleep. A mismatch beyond thirty seconds touches all
 * sessions, sends a system event over the message queue, publishes it and a RestartSchedulerEvent
 * inside Spring, and refreshes the scheduler. Loop state is kept in volatile fields because
 * readyToStop runs on another thread.
 */
package com.allemex.tsm.service.scheduler;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.SystemEventMessage;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.mq.MqService;
import com.allemex.tsm.service.session.SessionService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope hands each injecting bean a new instance, which matters because a Thread can be
 * started only once.
 */
@Component
@Scope("prototype")
public class SchedulerWatchDog extends Thread {
	private static final Logger logger = LoggerFactory.getLogger("sm.scheduler.watchdog");

	private final TSMScheduler scheduler;
	private final ApplicationEventPublisher publisher;
	private final SessionService sessionService;
	private final MqService mqService;
	private final ConfigShareService configService;

	private static final int DEFAULT_TIME_DIFF_LIMIT_MILLSEC = 30 * 1000;
	private static final int DEFAULT_SLEEP_TIME_MILLSEC = 10 * 1000;

	/**
	 * Set at construction, so if the thread starts soon after being built, the first pass measures
	 * roughly -10000 ms, well inside the limit.
	 */
	private volatile long prevTimeMilliSec = System.currentTimeMillis();
	private volatile boolean isStop = false;

	@Autowired
	public SchedulerWatchDog(ApplicationEventPublisher publisher, TSMScheduler scheduler,
			SessionService sessionService, MqService mqService, ConfigShareService configService) {
		this.publisher = publisher;
		this.scheduler = scheduler;
		this.sessionService = sessionService;
		this.mqService = mqService;
		this.configService = configService;
	}

	@Override
	public void run() {
		logger.info("[SCHEDULERWATCHDOG] Start");

		while (!isStop) {
			long currTimeMilliSec = System.currentTimeMillis();
			// Subtracts the expected sleep so that an undisturbed pass gives about 0. For example,
			// with prev at 0, a 60 s forward jump during the sleep gives now = 70000 and diff =
			// 60000, which is logged as "60sec forward".
			long diffMilliSec = (currTimeMilliSec - DEFAULT_SLEEP_TIME_MILLSEC) - prevTimeMilliSec;

			if (Math.abs(diffMilliSec) > DEFAULT_TIME_DIFF_LIMIT_MILLSEC) {

				// Touch all live sessions after the system clock jumped
				sessionService.touchAllSessions();

				// Make and send System Time changed event
				SystemEventMessage event = new SystemEventMessage("OS Time changed",
						EventConstant.EVENT_SYSTEM.LT_SYSTEM_MESSAGE.getType(),
						"Time goes " + (diffMilliSec / 1000L) + "sec " + (diffMilliSec > 0 ? "forward" : "backward"));
				// The event is sent over the message queue first and is flagged notified only
				// afterwards, before the in-process publish.
				mqService.sendJSON(IMqService.TOPIC.EVENT_TOPIC, createMessage(event).convertToEventJSON(), null);
				event.setNotified(true);
				publisher.publishEvent(event);

				logger.error("[SCHEDULERWATCHDOG] curTime = {} / previousTime = {} / diff[{}ms] / time goes {}", new Date(currTimeMilliSec), new Date(prevTimeMilliSec), diffMilliSec, (diffMilliSec > 0 ? "forward" : "backward"));

				// Refresh the scheduler
				scheduler.refresh();
				publisher.publishEvent(new RestartSchedulerEvent("Scheduler restart"));
			}

			prevTimeMilliSec = currTimeMilliSec;
			timeToSleep(currTimeMilliSec);
		}
	}

	private void timeToSleep(long curNanoTime) {
		try {
			// An interrupt from readyToStop lands here; the exception is logged, and the loop then
			// sees isStop and exits.
			Thread.sleep(DEFAULT_SLEEP_TIME_MILLSEC);
		} catch (Exception e) {
			logger.error("[SCHEDULERWATCHDOG] Cannot sleep - curTime = {} / previousTime = {}\n{}", curNanoTime, prevTimeMilliSec, e);
		}
	}

	public void readyToStop() {
		logger.info("[SCHEDULERWATCHDOG] status = {}", getState());
		isStop = true;
		// The interrupt wakes the thread from its ten-second sleep so it can leave the loop
		// without finishing the wait.
		interrupt();
		logger.info("[SCHEDULERWATCHDOG] after stop, status = {}", getState());

		try {
			join(3 * 1000);
		} catch (InterruptedException e) {
			logger.error("[SCHEDULERWATCHDOG] cannot wait to die - {}", e.getMessage());
		}
	}

	private EventMessage createMessage(SystemEventMessage systemEvent) {
		// The same configured id fills both the user UID and the source ID of the event.
		String systemManagerGuid = configService.getConfig("sm_guid");
		EventMessage event = new EventMessage();
		UUID uuid = UUID.randomUUID();
		event.setId(uuid.toString());
		event.setType(systemEvent.getEventType());
		event.setClassification(EventConstant.EVENT_SOURCE.EST_SYSTEM.toString());
		event.setStatus(1);
		event.setSourceType(EventConstant.EVENT_SOURCE.EST_SYSTEM.getType());
		event.setUserID("");
		event.setUserUID(systemManagerGuid);
		event.setSourceID(systemManagerGuid);
		event.setSourceParentID("00000000-0000-0000-0000-000000000000");
		event.setResultKeyword(systemEvent.getTitle());
		event.setOccurrenceTime(0L);
		event.setDetectionTime(System.currentTimeMillis());
		event.setConfirmTime(0L);
		event.addParameter("message", systemEvent.getDescription());
		event.setFrom("EVENT_ADMIN");
		return event;
	}
}
