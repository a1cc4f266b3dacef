/*
 * Schedules a cron polling-approval job for one target system when run as a Runnable. The job data
 * map is filled the same way as in FederationInitialization's startup loop. All collaborators
 * arrive through the package-private constructor and are only read afterwards. Any failure,
 * including its own INVALID_VALUE check, is rethrown from run as a TSMException with
 * FEDERATION_ADD_SITE_FAILED.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederationInqueryJob extends WebClientService implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger("sm.federation.sync.thread");		
	private SystemRepository systemRepository;
	private FederationJobManager federationJobManager;

	private SsmSystem targetSystem;

	private FederationService federationService;
	private IMqService mqService;
	private ConfigShareService configurator;
	private FederationSiteService federationSiteService;
	private SchedulerService schedulerService;
	
	private EventProcessor eventProcessor;

	/**
	 * Package-private, so only classes in this package construct it; the scheduler argument
	 * becomes schedulerService.
	 */
	FederationInqueryJob(SsmSystem targetSystem,
			FederationSiteService federationSiteService, FederationService federationService, IMqService mqService,
			ConfigShareService configurator, SchedulerService syncJobSchedular,
			SystemRepository systemRep, FederationJobManager federationJobManager,
			EventProcessor eventProcessor) {
		this.targetSystem = targetSystem;
		this.federationSiteService = federationSiteService;
		this.mqService = mqService;
		this.federationService = federationService;
		this.configurator = configurator;
		this.schedulerService = syncJobSchedular;
		this.systemRepository = systemRep;
		this.federationJobManager = federationJobManager;
		this.eventProcessor = eventProcessor;

	}

	@Override
	public void run() {
		try {
			createPollingApprovalJob();
		} catch (Exception e) {
			// Only the message of the caught exception is carried into the new TSMException, so an
			// INVALID_VALUE failure from the key check surfaces as FEDERATION_ADD_SITE_FAILED.
			throw new TSMException(e.getMessage(), TSMException.Code.FEDERATION_ADD_SITE_FAILED);
		}

	}

	private void createPollingApprovalJob() throws Exception {

		// The polling frequency comes from "tsm.addsitejob.interval" in minutes, converted by
		// FederationJobManager.createScheduleExpression; for example 15 fires every fifteen
		// minutes.
		long syncInterval = this.configurator.getConfigLong("tsm.addsitejob.interval");
		String cronExpression = FederationJobManager.createScheduleExpression(syncInterval);

		HashMap<String, Object> addSiteJobDataMap = new HashMap<String, Object>(FederationPollingApprovalJob.ADD_SITE_JOB.values().length);
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.ONE.getKey(), this.targetSystem);
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.TWO.getKey(), this.configurator.getConfigLong("tsm.job.syncinterval"));
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.THREE.getKey(), this.federationSiteService);
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.FOUR.getKey(), this.federationService);
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.FIVE.getKey(), this.mqService);
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.SIX.getKey(), systemRepository);
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.SEVEN.getKey(), eventProcessor);
		addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.EIGHT.getKey(), this.federationJobManager);

		// Guards that each ADD_SITE_JOB constant contributed a distinct key; a shared key leaves
		// the map short and the job is not scheduled.
		if (FederationPollingApprovalJob.ADD_SITE_JOB.values().length == addSiteJobDataMap.size()) {
			// Named by the target guid in the federation group, the same name and group used at
			// startup for that site.
			schedulerService.addCronScheduledJob(FederationPollingApprovalJob.class,FederationJobManager.FEDERATION_JOB_GROUP, this.targetSystem.getGuid()+"", cronExpression, addSiteJobDataMap);
		} else {
			throw new TSMException(TSMException.Code.INVALID_VALUE);
		}
		logger.info("creating add site job");
	}
}
