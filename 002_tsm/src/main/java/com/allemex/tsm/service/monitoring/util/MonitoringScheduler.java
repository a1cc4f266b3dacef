/*
 * Quartz job that, on each run, takes the health monitor service from the job data map under
 * "monitoringService" and has it remove expired session cache entries.
 */
package com.allemex.tsm.service.monitoring.util;

import com.allemex.tsm.service.monitoring.HealthMonitorService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * @description : removes the expired monitoring session cache
 */
public class MonitoringScheduler implements Job {
    private HealthMonitorService healthMonitorService;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
		// The scheduler must put the service under this key; without it this is null.
		healthMonitorService = (HealthMonitorService)context.getJobDetail().getJobDataMap().get("monitoringService");
		healthMonitorService.removeExpiredSessionCache();
	}
}
