/*
 * Wraps one Quartz Scheduler with helpers that build a job and a trigger for cron, delayed-repeat,
 * delayed one-shot and immediate firing. Jobs are keyed by the caller's id and group name, while
 * triggers take the "trig" prefix on both parts. Cron and delayed-repeat jobs are also kept in a
 * concurrent cache, which refresh walks after a clock jump to rebuild each live trigger from the
 * current time; one-shot jobs never enter the cache. Scheduling failures are only logged, while
 * delete and pause turn them into TSMException.
 */
package com.allemex.tsm.service.scheduler;

import com.allemex.tsm.model.exception.TSMException;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TSMScheduler {

    /**
     * Used as Quartz job group names through name(), and in trigger identities and cache keys
     * through string concatenation.
     */
    public static enum TSM_SCHEDULE_GROUP {
        JOB_GROUP_LICENSE,
        JOB_GROUP_SYNC_LDAP,
        JOB_GROUP_SM_MONITORING,
        JOB_GROUP_SEND_LOG_MAIL,
        JOB_GROUP_DDNS,
        JOB_GROUP_DELETE_EXPIRED_ANNOUNCE,
        JOB_GROUP_DELETE_EXPIRED_EVENT_LOG,
        JOB_GROUP_DELETE_USER_CACHE,
        JOB_GROUP_ACTION_DELAYED,
        JOB_GROUP_ACTION_IMMEDIATE,
        JOB_GROUP_ACTION_PERIODIC,
        JOB_GROUP_FEDERATION,
        JOB_GROUP_HOURLY,
        JOB_GROUP_SYSTEM,
        JOB_GROUP_FEDERATION_MQ, JOB_NTP
    }

    private static final String PREFIX_TRIGGER = "trig";
    private static final Logger logger = LoggerFactory.getLogger("sm.scheduler");

    /**
     * Keyed "group-id"; it is a ConcurrentHashMap so that refresh on the watchdog thread can
     * iterate while jobs are added or removed.
     */
    private Map<String, TSMScheduleJob> tsmSchedulerJobCache = new ConcurrentHashMap<>();
    private Scheduler quartzScheduler;

    @Autowired
    public TSMScheduler(Scheduler quartzScheduler) {
        this.quartzScheduler = quartzScheduler;

        try {
            // A failed start is only logged, leaving a scheduler that has not started, and refresh
            // then does nothing.
            this.quartzScheduler.start();
            logger.info("[SCHEDULER] Start the scheduler");
        } catch (SchedulerException e) {
            logger.error("[SCHEDULER] Fail to start - {}", e.getMessage());
        }
    }

    @PreDestroy
    public void shutdown() {
        try {
            // Plain shutdown does not wait for running jobs to finish.
            quartzScheduler.shutdown();
            logger.info("[SCHEDULER] Stoped...");
        } catch (SchedulerException e) {
            logger.error("[SCHEDULER] Fail to stop - {}", e.getMessage());
        }
    }

    public void refresh() {
        logger.error("[SCHEDULER] Refresh the scheduler");

        try {
            if (quartzScheduler.isStarted()) {
                Set<Map.Entry<String, TSMScheduleJob>> entrySet = tsmSchedulerJobCache.entrySet();
                for (Map.Entry<String, TSMScheduleJob> entry : entrySet) {
                    // The cached trigger is used only for its key; the live trigger is fetched
                    // because its fire count has moved on since scheduling.
                    Trigger t = quartzScheduler.getTrigger(entry.getValue().getTrigger().getKey());
                    // Finished jobs no longer have a trigger in the scheduler
                    if (t == null) {
                        continue;
                    }
                    // Rebuilding with startNow keeps the trigger's key and schedule but works out
                    // the next fire time from the current clock. A limited repeat keeps only its
                    // remaining count.
                    TriggerBuilder<? extends Trigger> builder = t.getTriggerBuilder();
                    if (t instanceof SimpleTrigger && ((SimpleTrigger) t).getRepeatCount() != SimpleTrigger.REPEAT_INDEFINITELY) {
                        SimpleTrigger st = (SimpleTrigger) t;
                        // Example: a repeat count of 5 (six firings) that has already fired twice
                        // becomes a count of 3, which gives the four firings left.
                        builder = st.getTriggerBuilder().withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(st.getRepeatInterval()).withRepeatCount(st.getRepeatCount() - st.getTimesTriggered()));
                    }
                    builder.startNow();
                    Trigger currT = builder.build();
                    // Replaces the trigger under the same key, so the job keeps its identity and
                    // data.
                    quartzScheduler.rescheduleJob(t.getKey(), currT);
                    logger.warn("[SCHEDULER] Rescheduled {} next fire is {}", currT.getJobKey().getGroup(), currT.getNextFireTime());
                }
            }
        } catch (SchedulerException e) {
            logger.error("[SCHEDULER] Refresh the scheduler - {}", e.getMessage());
        }
    }

    public void deleteJob(TSM_SCHEDULE_GROUP group, String id) {
        try {
            // Cache entries are removed under both "group-id" and "id-group", and storeJob writes
            // the first form; removing an absent key has no effect.
            quartzScheduler.deleteJob(JobKey.jobKey(id, group.name()));
            tsmSchedulerJobCache.remove(group + "-" + id);
            tsmSchedulerJobCache.remove(id + "-" + group);
        } catch (SchedulerException e) {
            logger.debug("scheduler exception - {}", e.getMessage());
            throw new TSMException(e.getMessage(), TSMException.Code.WORKFLOW_NON_EXIST_JOB);
        }
    }

    public void pauseJob(TSM_SCHEDULE_GROUP group, String id) {
        try {
            // Only the Quartz job is paused; its cache entry stays.
            quartzScheduler.pauseJob(JobKey.jobKey(id, group.name()));
        } catch (SchedulerException e) {
            logger.debug("scheduler exception - {}", e.getMessage());
            throw new TSMException(e.getMessage(), TSMException.Code.WORKFLOW_NON_EXIST_JOB);
        }
    }

    public void addCronScheduledJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, String cronExpression, Map<String, Object> data) {
        // Invalid cron text is rejected before anything is built or scheduled.
        if (!CronExpression.isValidExpression(cronExpression)) {
            throw new TSMException(TSMException.Code.WORKFLOW_ILLEGAL_CRON_EXPRESSION);
        }

        JobDetail inputJob = JobBuilder.newJob(job).withIdentity(id, groupID.name()).build();
        CronScheduleBuilder cron = CronScheduleBuilder.cronSchedule(cronExpression);
        // The trigger name is "trig" plus the group and its group is "trig" plus the id. A second
        // job with the same group and id therefore clashes in scheduleJob; enqueue only logs that,
        // and storeJob still overwrites the cache entry.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(PREFIX_TRIGGER + groupID, PREFIX_TRIGGER + id).startNow().withSchedule(cron).build();
        addData(inputJob, data);
        enqueue(inputJob, trigger);
        // Stored even when enqueue failed; refresh then finds no live trigger and skips it.
        storeJob(inputJob, trigger);
    }

    public void addDelayedRepeatJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, int delayTimeMill, int repeat, long intervalMill, Map<String, Object> data) {
        // A negative or zero interval becomes 100 ms.
        intervalMill = intervalMill <= 0 ? 100 : intervalMill;
        JobDetail inputJob = JobBuilder.newJob(job).withIdentity(id, groupID.name()).build();
        TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger().withIdentity(PREFIX_TRIGGER + groupID, PREFIX_TRIGGER + id);

        // Zero or a negative repeat means endless; otherwise Quartz fires repeat + 1 times, so 3
        // gives four firings.
        if (repeat <= 0) {
            triggerBuilder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(intervalMill).repeatForever());
        } else {
            triggerBuilder.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(intervalMill).withRepeatCount(repeat));
        }

        // Only a negative delay starts now; a delay of zero schedules at the current time through
        // futureDate.
        if (delayTimeMill < 0) {
            triggerBuilder.startNow();
        } else {
            triggerBuilder.startAt(DateBuilder.futureDate(delayTimeMill, DateBuilder.IntervalUnit.MILLISECOND));
        }

        Trigger trigger = triggerBuilder.build();
        addData(inputJob, data);
        enqueue(inputJob, trigger);
        storeJob(inputJob, trigger);
    }

    public void addDelayedJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, int delayTimeMill, Map<String, Object> data) {
        JobDetail inputJob = JobBuilder.newJob(job).withIdentity(id, groupID.name()).build();
        // No schedule is set, so the trigger fires once; the job is not cached, so refresh leaves
        // it alone.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(PREFIX_TRIGGER + groupID, PREFIX_TRIGGER + id).startAt(DateBuilder.futureDate(delayTimeMill, DateBuilder.IntervalUnit.MILLISECOND)).build();
        addData(inputJob, data);
        enqueue(inputJob, trigger);
    }

    public void addImmediateJob(Class<? extends Job> job, TSM_SCHEDULE_GROUP groupID, String id, Map<String, Object> data) {
        JobDetail inputJob = JobBuilder.newJob(job).withIdentity(id, groupID.name()).build();
        // Fires once, as soon as the scheduler runs it, and is not cached either.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(PREFIX_TRIGGER + groupID, PREFIX_TRIGGER + id).startNow().build();
        addData(inputJob, data);
        enqueue(inputJob, trigger);
    }

    private void storeJob(JobDetail inputJob, Trigger trigger) {
        tsmSchedulerJobCache.put(inputJob.getKey().getGroup() + "-" + inputJob.getKey().getName(), new TSMScheduleJob(inputJob, trigger));
    }

    /**
     * Errors are logged and swallowed, so the add methods return normally even when Quartz rejects
     * the job.
     */
    private void enqueue(JobDetail job, Trigger trigger) {
        try {
            quartzScheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            logger.error("[SCHEDULER] Fail to enqueue job : {}", e.getMessage());
        }
    }

    /**
     * A null map adds nothing; entries are copied before enqueue so that the detail handed to
     * Quartz already carries them.
     */
    private void addData(JobDetail inputJob, Map<String, Object> data) {
        if (data != null) {
            Set<Map.Entry<String, Object>> entrySet = data.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                inputJob.getJobDataMap().put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Pairs a job with the trigger it was first scheduled with; refresh reads only that trigger's
     * key.
     */
    private class TSMScheduleJob {
        private JobDetail job;
        private Trigger trigger;

        TSMScheduleJob(JobDetail job, Trigger trigger) {
            this.job = job;
            this.trigger = trigger;
        }

        JobDetail getJob() {
            return job;
        }

        Trigger getTrigger() {
            return trigger;
        }
    }
}
