/*
 * Quartz job that flushes pending logs; the scheduler must put a LogService in the job data map
 * under LOG_SERVICE, or the cast and call fail.
 */
package com.allemex.tsm.service.log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LoggingJob implements Job {

    public static final String LOG_SERVICE = "logService";

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

        LogService logService = (LogService) context.getJobDetail().getJobDataMap().get(LOG_SERVICE);
        logService.loggingAll();
    }
}
