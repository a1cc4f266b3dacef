/*
 * Registers the service's recurring scheduler jobs: a repeating mail job driven by the first
 * stored email setting, a cron job that deletes expired event logs, and an hourly event-log
 * aggregation job. Each job gets its collaborators through a map keyed by strings the job classes
 * read back. Re-registering a job first deletes any job with the same group and name, so calls
 * replace rather than duplicate. setExpiryDatabase writes static fields on
 * ActionDelExpireEventLog, so the expiry job sees the database connection without it being in its
 * data map.
 */
package com.allemex.tsm.service.action;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.EmailORM;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.EmailRepository;
import com.allemex.tsm.repository.LogAnalysisRepository;
import com.allemex.tsm.repository.LogRepository;
import com.allemex.tsm.service.action.schedule.ActionDelExpireEventLog;
import com.allemex.tsm.service.action.schedule.ActionSendEventLogEmail;
import com.allemex.tsm.service.action.schedule.EventLogAggregationJob;
import com.allemex.tsm.service.event.process.EventActionScheduleService;
import com.allemex.tsm.service.log.LogSearchService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ActionScheduler {
    private static final Logger logger = LoggerFactory.getLogger(ActionScheduler.class.getName());
    private final EmailRepository emailRepository;
    private final SchedulerService scheduler;
    private final ConfigShareService configurator;
    private final EventActionScheduleService eventActionScheduler;
    private final MailService mailService;
    private final LogRepository logRepository;
    private final LogSearchService logSearchService;
    private final LogAnalysisRepository logAnalysisRepository;

    /**
     * Quartz-style cron fields: second, minute, hour, day of month, month, day of week.
     */
    private static final String CRON_MID_NIGHT = "0 0 0 * * ?";                 // every midnight
    private static final String CRON_HOURLY = "0 0 0/1 * * ?";                  // for per hour
    private static final String CRON_EVERY_MINUTE = "0 0/1 * * * ?";            // for every minutes
    private static final String CRON_EVERY_30MINUTE = "0 0/30 * * * ?";         // for every 30 minutes
    private static final String CRON_EVERY_5MINUTE = "0 0/5 * * * ?";            // for every 5 minutes

    @Autowired
    public ActionScheduler(ConfigShareService configurator, EventActionScheduleService eventActionScheduler, MailService mailService, EmailRepository emailRepository, SchedulerService scheduler, LogRepository logRepository, LogSearchService logSearchService,
                           LogAnalysisRepository logAnalysisRepository) {
        this.configurator = configurator;
        this.eventActionScheduler = eventActionScheduler;
        this.mailService = mailService;
        this.emailRepository = emailRepository;
        this.scheduler = scheduler;
        this.logRepository = logRepository;
        this.logSearchService = logSearchService;
        this.logAnalysisRepository = logAnalysisRepository;
    }

    /** The log expiry runs psql on the service's own database. */
    @Autowired
    void setExpiryDatabase(@Value("${spring.datasource.url}") String url, @Value("${spring.datasource.password}") String password) {
        ActionDelExpireEventLog.dbUri = url.replace("jdbc:", "");
        ActionDelExpireEventLog.dbPassword = password;
    }

    /**
     * Work default schedule job.
     *
     * @return true once the default schedules are registered
     */
    boolean addDefaultJob() {
        // find exists schedule of sending mail
        List<EmailORM> listOfEmailOrm;
        // A failed read returns false so the caller retries; exceptions thrown by the later
        // registrations are not caught here and propagate instead.
        try {
            listOfEmailOrm = emailRepository.findAll();
        } catch (Exception e) {
            logger.error("[SCHEDULE] Fail to read email settings", e);
            return false;
        }
        // Only the first row is used; with no rows the existing mail job, if any, is left
        // untouched.
        if (listOfEmailOrm != null && listOfEmailOrm.size() > 0) {
            EmailORM emailOrm = listOfEmailOrm.get(0);
            // do a mailing about fixed interval.
            changeEmailIntervalMin(emailOrm.getSendInterval());
        }
        // clean garbage logs.
        restartLogExpiredJob();

        // collect log selecting datas - sum of group.
        Map<String, Object> data = new HashMap<>();
        // These keys are the names EventLogAggregationJob looks its collaborators up by, so they
        // must match that class.
        data.put("LogSearchService", logSearchService);
        data.put("LogAnalysisRepository", logAnalysisRepository);
        scheduler.addCronScheduledJob(EventLogAggregationJob.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_HOURLY, "event_log_aggregation",
                CRON_HOURLY, data);
        return true;
    }

    /**
     * Zero means "leave the mail job as it is"; any other value replaces the job named "periodic"
     * with one at the new interval.
     */
    public void changeEmailIntervalMin(long intervalMin) {

        if(intervalMin == 0) return;

        try {
            // Deleting first lets the add below reuse the name "periodic" on every call.
            scheduler.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SEND_LOG_MAIL, "periodic");
            // interval converted from minutes to milliseconds.
            long intervalMilli = intervalMin * 60 * 1000;
            Map<String, Object> data = new HashMap<>();
            // The job receives both the minute interval and, through the keyed services,
            // everything it needs to build and send the mail.
            data.put("EMAILINTERVAL", intervalMin);
            data.put("EmailID", "single");
            data.put("Email_repository", emailRepository);
            data.put("Key_EVENT_ACTION_SCHEDULER", eventActionScheduler);
            data.put("Key_EVENT_ACTION_MAIL_SERVICE", mailService);
            // First run after 1000 ms, then every intervalMilli with no end; for 15 minutes that
            // is 15 * 60 * 1000 = 900000 ms.
            scheduler.addDelayedRepeatJob(ActionSendEventLogEmail.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_SEND_LOG_MAIL, "periodic", 1000, SchedulerService.REPEAT_FOREVER, intervalMilli, data);
        } catch (TSMException e) {
            // A TSMException logs a short error, with the exception itself only at debug. Any
            // other exception is logged at error with the exception.
            logger.error("[EMAIL] Fail to set EmailInterval");
            logger.debug("[EMAIL] Fail to set EmailInterval - {}", e);
        } catch (Exception e) {
            logger.error("[EMAIL] Fail to set EmailInterval", e);
        }
    }

    /**
     * Configuration is read on every call, so calling this again after a config change applies the
     * new expiry period and port.
     */
    public void restartLogExpiredJob() {
        // remove previous setting.
        scheduler.deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DELETE_EXPIRED_EVENT_LOG, "LogExpiredJob");

        // re-add scheduled job.
        Map<String, Object> serviceObject = new HashMap<String, Object>();
        String dbPort = configurator.getConfig("tsm.db.port");
        // Both values are stored under the PARAM enum names, which is how ActionDelExpireEventLog
        // reads them back.
        serviceObject.put(ActionDelExpireEventLog.PARAM.DayOfLogExpired.toString(), configurator.getConfigInt("tsm.log.expire.period"));
        serviceObject.put(ActionDelExpireEventLog.PARAM.DbPort.toString(), dbPort);
        // Runs every five minutes; each run works from the expiry period captured at registration.
        scheduler.addCronScheduledJob(ActionDelExpireEventLog.class, TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_DELETE_EXPIRED_EVENT_LOG, "LogExpiredJob", CRON_EVERY_5MINUTE, serviceObject);
        logger.info("[SCHEDULE] add garbage log collect job by cron {}", CRON_EVERY_5MINUTE);
    }

}
