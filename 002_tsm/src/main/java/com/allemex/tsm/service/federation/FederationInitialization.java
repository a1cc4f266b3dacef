/*
 * Rebuilds the federation schedules once at startup from stored data. Stored sync records are
 * handled first. For each record whose site uid differs from the local guid, it starts a one-off
 * MQ consumer job when MQ info exists and records status 1 in FederationService. If the record is
 * enabled, it also schedules the cron data sync job. Then, for every system returned with status
 * 0, except the local one, it schedules a cron polling-approval job. The job is named by the site
 * guid, and its data map hands the shared collaborators to the job.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.FederationSite;
import com.allemex.tsm.repository.FederationSyncRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;

import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FederationInitialization {
	private static final Logger logger = LoggerFactory.getLogger("sm.federation.init");

	private final ConfigShareService configurator;

	private final FederationSiteService federationSiteService;
	private final FederationSyncRepository federationSyncRepository;
	private final FederationJobManager federationJobManager;
	private final SystemRepository systemRepository;
	private final FederationService federationService;

	private final IMqService mqService;
	private final SchedulerService schedulerService;
	
	private final EventProcessor eventProcessor;

	/**
	 * Read once in the constructor; both loops compare against it so the local system never gets a
	 * consumer, sync or polling job scheduled for itself.
	 */
	private final String localSystemGuid;

	@Autowired
	public FederationInitialization(ConfigShareService configurator,
			FederationSyncRepository federationSyncRepository,
			FederationSiteService federationSiteService,
			FederationJobManager federationJobManager, 
			SystemRepository systemRepository, IMqService mqService,
			SchedulerService schedulerService,
			EventProcessor eventProcessor,
			FederationService federationService) {
		this.configurator = configurator;

		this.federationSyncRepository = federationSyncRepository;
		this.federationSiteService = federationSiteService;
		this.federationJobManager = federationJobManager;
		this.systemRepository = systemRepository;
		this.mqService = mqService;
		this.schedulerService = schedulerService;
		this.eventProcessor = eventProcessor;
		this.federationService = federationService;

		// The config lookup happens during construction, so ConfigShareService must already be
		// able to answer for "sm_guid" when this bean is created.
		localSystemGuid = configurator.getConfig("sm_guid");
	}

	/**
	 * Runs once after constructor injection, so every final field is set before any job is
	 * created; an exception thrown here fails this bean's initialization.
	 */
	@PostConstruct
	public void initialize() {

		logger.info("Initializing federation job schedules...");

		/**
		 * get stored sync job information and generate sync jobs.
		 */
		List<FederationSyncORM> currentSyncJobs = federationSyncRepository.findAll();
		if (currentSyncJobs != null) {
			for (FederationSyncORM job : currentSyncJobs) {
				/**
				 *  skip the job that points to ourselves.
				 */
				if (job.getSiteuid().equals(localSystemGuid)) {
					continue;
				}

				/** 
				 * create and run immediately (run once) for consumer
				 */
				connectMQ(job);

				/**
				 * add site guid to data sync status maps.
				 */
				federationService.addSyncJobStatus(job.getSiteuid(), 1);

				if (job.isEnable()) {
					/**
					 * add and run sync job.
					 */
					federationJobManager.runDataSyncJob(job);
					// Sets status 1 on the stored entity and again in FederationService through
					// updateDataSyncJobStatus, which expects a stored record for this site uid.
					federationJobManager.updateDataSyncJobStatus(job.getSiteuid(), 1);
				}
			}
			// The count is the size of the whole list, so it includes the skipped local record and
			// disabled records.
			logger.info("No. of Jobs to be created : " + currentSyncJobs.size());

		} else {
			logger.info("No Federating Sync Jobs to be created");
		}

		// A null result skips polling-job creation entirely, while an empty list simply loops zero
		// times.
		List<SsmSystem> federatedSites = systemRepository.findByStatus(0L);
		if(federatedSites != null)
		{
			for(SsmSystem site : federatedSites)
			{
				if (site.getGuid().equals(localSystemGuid)) {
					continue;
				}
				// The initial capacity is the number of ADD_SITE_JOB constants; the map must end
				// up with exactly that many distinct keys.
				HashMap<String, Object> addSiteJobDataMap = new HashMap<String, Object>(FederationPollingApprovalJob.ADD_SITE_JOB.values().length);
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.ONE.getKey(), site);
				// Two different settings are used: "tsm.job.syncinterval" is passed to the job as
				// data, while "tsm.addsitejob.interval" below only sets how often the polling job
				// fires.
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.TWO.getKey(), configurator.getConfigLong("tsm.job.syncinterval"));
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.THREE.getKey(), federationSiteService);
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.FOUR.getKey(), this.federationService);
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.FIVE.getKey(), mqService);
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.SIX.getKey(), systemRepository);
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.SEVEN.getKey(), eventProcessor);
				addSiteJobDataMap.put(FederationPollingApprovalJob.ADD_SITE_JOB.EIGHT.getKey(), federationJobManager);


				String cronExpression = FederationJobManager.createScheduleExpression(configurator.getConfigLong("tsm.addsitejob.interval"));

				// If two ADD_SITE_JOB constants share a key, the map ends up smaller than the
				// enum, and initialization stops with INVALID_VALUE.
				if (FederationPollingApprovalJob.ADD_SITE_JOB.values().length == addSiteJobDataMap.size()) {
					// The job name is the site guid turned into a String, in the same federation
					// group that FederationJobManager uses for sync jobs.
					schedulerService.addCronScheduledJob(FederationPollingApprovalJob.class, FederationJobManager.FEDERATION_JOB_GROUP, site.getGuid()+"",
							cronExpression,
							addSiteJobDataMap);
				} else {
					throw new TSMException(TSMException.Code.INVALID_VALUE);
				}
				logger.info("created add site job for {}", site.getGuid());
			}
		}
	}

	/**
	 * If the site has no MQ info, nothing is scheduled and no error is raised; the caller
	 * continues with status and sync setup regardless.
	 */
	private void connectMQ(FederationSyncORM job)
	{
		FederationSite federationSiteInfo = federationSiteService.getMqInfoForSiteId(job.getSiteuid());
		if(federationSiteInfo != null)
		{
			HashMap<String, Object> consumerJobDataMap = new HashMap<String, Object>(FederationConsumerJob.FEDERATION_CONSUMER_JOB.values().length);
			consumerJobDataMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.ONE.getKey(), eventProcessor);
			consumerJobDataMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.TWO.getKey(), mqService);
			consumerJobDataMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.THREE.getKey(), federationSiteInfo.getMqInfo());
			consumerJobDataMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.FOUR.getKey(), job.getSiteuid());
			consumerJobDataMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.FIVE.getKey(), localSystemGuid);

			if (FederationConsumerJob.FEDERATION_CONSUMER_JOB.values().length == consumerJobDataMap.size()) {
				// FederationJobManager names this job "mqJob" plus the site uid in the MQ sync
				// group and runs it immediately, once.
				federationJobManager.createAndRunJobNow_Once(job.getSiteuid(), FederationConsumerJob.class, consumerJobDataMap);
			} else {
				throw new TSMException(TSMException.Code.INVALID_VALUE);
			}
		}

	}

}
