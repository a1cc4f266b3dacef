/*
 * Exposes job scheduling to the rest of the program by passing each call straight to TSMScheduler.
 * It also ties the clock watchdog thread to this bean's lifecycle. The watchdog is started as a
 * daemon once the bean is built and is asked to stop when the bean is destroyed, so it runs for as
 * long as this service is alive.
 */
package com.allemex.tsm.service.scheduler;

import com.allemex.tsm.service.scheduler.TSMScheduler.TSM_SCHEDULE_GROUP;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.quartz.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *
 * Scheduler Service
 */
@Component
public class SchedulerService {

    /**
     * Pass as repeat to addDelayedRepeatJob to fire forever, since any repeat of zero or less
     * selects an endless schedule there.
     */
    public static int REPEAT_FOREVER = -1;

    private final TSMScheduler scheduler;
    private final SchedulerWatchDog watchDog;

    @Autowired
    public SchedulerService(SchedulerWatchDog watchDog, TSMScheduler scheduler) {
        this.watchDog = watchDog;
        this.scheduler = scheduler;
    }

    @PostConstruct
    public void activate() {
        watchDog.setDaemon(true);
        // Daemon status lets the JVM exit even while the watchdog loop is still running.
        watchDog.start();
    }

    @PreDestroy
    public void deactivate() {
        // Blocks for up to three seconds while the watchdog thread ends.
        watchDog.readyToStop();
    }

    public void deleteJob(TSM_SCHEDULE_GROUP group, String name) {
        scheduler.deleteJob(group, name);
    }

    public void pauseJob(TSM_SCHEDULE_GROUP group, String name) {
        scheduler.pauseJob(group, name);
    }

    public void addCronScheduledJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, String cronExpression, Map<String, Object> data) {
        scheduler.addCronScheduledJob(job, groupID, id, cronExpression, data);
    }

    public void addDelayedRepeatJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, int delayTimeMill, int repeat, long intervalMill, Map<String, Object> data) {
        scheduler.addDelayedRepeatJob(job, groupID, id, delayTimeMill, repeat, intervalMill, data);
    }

    public void addDelayedJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, int delayTimeMill, Map<String, Object> data) {
        scheduler.addDelayedJob(job, groupID, id, delayTimeMill, data);
    }

    public void addImmediateJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, Map<String, Object> data) {
        scheduler.addImmediateJob(job, groupID, id, data);
    }
}
