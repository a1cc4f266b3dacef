/*
 * Manages per-site federation jobs through SchedulerService, keeping FederationSyncRepository
 * records and FederationService's in-memory status in step. Every lookup is by site uid, and cron
 * sync jobs are named by that uid in FEDERATION_JOB_GROUP. All sync jobs share one data map built
 * in the constructor, which holds this manager, FederationService and the MQ service; the job name
 * is the only per-site part. createScheduleExpression turns an interval in minutes into the cron
 * string used for each schedule.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.SyncJob;
import com.allemex.tsm.repository.FederationSyncRepository;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.scheduler.TSMScheduler;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FederationJobManager {
	private static final Logger logger = LoggerFactory.getLogger("sm.federation.job");

	/**
	 * Shared with FederationInitialization and FederationInqueryJob, so sync and polling jobs for
	 * a site live in the same group.
	 */
	public static final TSMScheduler.TSM_SCHEDULE_GROUP FEDERATION_JOB_GROUP = TSMScheduler.TSM_SCHEDULE_GROUP.JOB_GROUP_FEDERATION;

	enum SYNC_JOB_STATUS {
		START_SYNC,
		FINISH_SYNC,
		FAIL_SYNC,

		;
	}

	private final SchedulerService schedulerService;

	private final FederationSyncRepository federationSyncRepository;
	private final FederationService federationService;
	private final IMqService mqService;

	/**
	 * Built once and passed unchanged to every FederationSyncJob scheduled here; it carries no
	 * site data, so the job name must identify the site.
	 */
	private final HashMap<String, Object> syncJobDataMap;

	@Autowired
	public FederationJobManager(FederationSyncRepository federationSyncRepository,
			SchedulerService schedulerService,
			FederationService federationService,
			IMqService mqService) {
		this.syncJobDataMap = new HashMap<String, Object>(FederationSyncJob.FEDERATION_SYNC_JOB.values().length);

		this.federationSyncRepository = federationSyncRepository;
		this.schedulerService = schedulerService;
		this.mqService = mqService;
		this.federationService = federationService;

		// Puts this manager in the map so scheduled sync jobs can call back into it.
		this.syncJobDataMap.put(FederationSyncJob.FEDERATION_SYNC_JOB.ONE.getKey(), this);
		this.syncJobDataMap.put(FederationSyncJob.FEDERATION_SYNC_JOB.TWO.getKey(), federationService);
		this.syncJobDataMap.put(FederationSyncJob.FEDERATION_SYNC_JOB.THREE.getKey(), mqService);
		// Construction fails unless FEDERATION_SYNC_JOB has exactly three constants with distinct
		// keys, since three entries are put.
		if (syncJobDataMap.size() != FederationSyncJob.FEDERATION_SYNC_JOB.values().length) {
			throw new TSMException(TSMException.Code.INVALID_VALUE);
		}
	}

	void createAndRunJobNow_Once(String jobKey, Class className, HashMap<String, Object> mqConsumerJobMap) {
		schedulerService.addImmediateJob(className, FederationService.MQ_SYNC_GROUP,
				"mqJob" + jobKey, mqConsumerJobMap);
	}

	/**
	 * Unlike deleteJob(String), this overload also drops the site's entry from FederationService's
	 * status map, but leaves the stored record.
	 */
	void deleteJob(TSMScheduler.TSM_SCHEDULE_GROUP group, String id) {
		schedulerService.deleteJob(group, id);
		federationService.deleteSyncJobStatus(id);
	}

	void pauseJob(TSMScheduler.TSM_SCHEDULE_GROUP group, String id) {
		schedulerService.pauseJob(group, id);
	}

	/**
	 * The duplicate check runs before saving, so a second record for the same site uid throws
	 * FEDERATION_JOB_DUPLICATE and nothing is saved or scheduled.
	 */
	void addAndRunDataSyncJob(FederationSyncORM job) {
		// check duplicates
		checkDuplicatedJob(job);

		// save job information.
		job = federationSyncRepository.save(job);

        // The saved copy returned by the repository replaces the argument, so status and
        // scheduling use the persisted entity.
        federationService.addSyncJobStatus(job.getSiteuid(), 1);

		runDataSyncJob(job);
	}

	/**
	 * Does not look at the enable flag; callers such as the startup loop decide whether to call
	 * it.
	 */
	void runDataSyncJob(FederationSyncORM job) {
		// job name.
		job.setJobname(job.getSiteuid());

		String expression = createScheduleExpression(job.getTimeinterval());			

		schedulerService.addCronScheduledJob(FederationSyncJob.class,
                FEDERATION_JOB_GROUP, job.getJobname(), expression, syncJobDataMap);
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------
	// Sync JOB
	//------------------------------------------------------------------------------------------------------------------------------------------------
	void modifyDataSyncJob(SyncJob job) {
		job.setJobname(job.getSiteuid());

		// Changes are refused while the site's status in FederationService is 2, which
		// isDataSyncJobRunning treats as running.
		if(isDataSyncJobRunning(job.getSiteuid()))
		{
			throw new TSMException(TSMException.Code.FEDERATION_SYNC_JOB_RUNNING);
		}

		// When no record exists for the site, the call does nothing and raises no error.
		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(job.getSiteuid());
		if (federationSyncOrm != null) {
			String expression = createScheduleExpression(job.getTimeinterval());

			// Only an interval or enable change reschedules. The old cron job is deleted first,
			// then re-added only when enabled, so disabling leaves no sync job.
			if (job.getTimeinterval() != federationSyncOrm.getTimeinterval() || job.isEnable() != federationSyncOrm.isEnable()) {
				federationSyncOrm.setEnable(job.isEnable());
				federationSyncOrm.setTimeinterval(job.getTimeinterval());
				schedulerService.deleteJob(FEDERATION_JOB_GROUP, job.getSiteuid()+"");

				if (job.isEnable()) {
					schedulerService.addCronScheduledJob(FederationSyncJob.class,
                            FEDERATION_JOB_GROUP, job.getJobname(), expression, syncJobDataMap);
				}
			}
		}
	}

	/**
	 * Removes the record before pausing and deleting the schedule; the status entry in
	 * FederationService is not touched here.
	 */
	void deleteJob(String siteGuid) {
		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);

		if(federationSyncOrm != null)
		{
			federationSyncRepository.delete(federationSyncOrm);
			schedulerService.pauseJob(FEDERATION_JOB_GROUP, siteGuid + "");
			schedulerService.deleteJob(FEDERATION_JOB_GROUP, siteGuid + "");
			logger.info("Successfully deleted the sync job");
		}	
	}

	FederationSyncORM getDataSyncJob(String siteGuid) {
		return federationSyncRepository.findBySiteuid(siteGuid);
	}

	/**
	 * Expects a stored record for siteGuid, since the lookup result is dereferenced directly; the
	 * same holds for the two setters below.
	 */
	void updateDataSyncJobStatus(String siteGuid, int status) {
		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
		federationSyncOrm.setStatus(status);
		federationService.addSyncJobStatus(siteGuid, status);
	}

	/**
	 * False for an unknown site; true only when a record exists and FederationService reports
	 * status 2.
	 */
	boolean isDataSyncJobRunning(String siteGuid) {
		boolean running = false;

		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
		if(federationSyncOrm != null)
		{
			long status = federationService.getSyncJobStatus(siteGuid);
			logger.info("[Federation] Get sync job status. SiteGuid:{}, Status:{}", siteGuid, status);
			if (status == 2L) {
				running = true;
			}
		}
		return running;
	}

	void setLastDataSyncJobIsSuccessOrFail(String siteGuid, boolean status) {
		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
		federationSyncOrm.setLastsyncstatus(status);
	}

	void setUpdateChildSyncTime(String siteGuid, long childSyncTime) {
		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
		federationSyncOrm.setChildsynctime(childSyncTime);
	}
	
	/**
	 * Returns 0 when the site has no stored record.
	 */
	long getLastChildSyncTime(String siteGuid) {
		long lastSyncTimestamp = 0;
		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(siteGuid);
		if(federationSyncOrm != null)
		{
			lastSyncTimestamp = federationSyncOrm.getChildsynctime();
		}
		return lastSyncTimestamp;
	}
	
	/**
	 * Builds a six-field cron, seconds first. Under 60, the job runs every n minutes: 15 gives "0
	 * 0/15 * * * ?". From 60 to 1439, the minute is the remainder and the hour step is the whole
	 * hours: 90 gives hrs 1, remainder 30, "0 30 0/1 * * ?". From 1440 up: 2880 gives day 2,
	 * remainder 0, "0 0 0 1/2 * ?", with the remainder as hour and minute and the day count as the
	 * day-of-month step.
	 */
	static String createScheduleExpression(long timeInterval){

		System.out.println("Timeinterval in DB: " + timeInterval);
		String expression = null;
		
		if (timeInterval < 60) {
			expression = "0 0/" + timeInterval + " * * * ?";

			System.out.println("Expression In mins:" + expression);
		}else if (timeInterval >= 60 && timeInterval < 1440) {
			long hrs = timeInterval/60;
			long remainder = timeInterval%60;

			expression = "0 " + remainder + " 0/" + hrs+" * * ?";

			System.out.println("Expression in hrs :" + expression);
			}else if (timeInterval >= 1440) {
			long day = timeInterval/1440;
			long remainder = timeInterval%1440;
			// For 1500 minutes: day 1, remainder 60, giving minute 0 and hour 1, so "0 0 1 1/1 *
			// ?".
			expression = "0 " + remainder % 60 + " " + remainder / 60 + " 1/" + day + " * ?";
			System.out.println("Expression in Days:" + expression);
		}
		// The three branches cover every long value, so a non-null expression is always returned.
		return expression;

	}
	/**
	 * Throws FEDERATION_JOB_DUPLICATE when any stored record already has this site uid.
	 */
	private void checkDuplicatedJob(FederationSyncORM job) {

		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(job.getSiteuid());
		if(federationSyncOrm != null)
		{
			throw new TSMException(TSMException.Code.FEDERATION_JOB_DUPLICATE);
		}
	}

}
