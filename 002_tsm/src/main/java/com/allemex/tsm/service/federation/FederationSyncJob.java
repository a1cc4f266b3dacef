/*
 * Quartz job that runs a data sync for one site, identified by the job key's name. Its three
 * collaborators are read from the job data map under the FEDERATION_SYNC_JOB keys on every run.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callback job that is triggered for the Federation sync of a site.
 *
 */
public class FederationSyncJob implements Job {
	private static final Logger logger = LoggerFactory.getLogger(FederationSyncJob.class.getName());

	private FederationJobManager federationJobManager;
	private FederationService federationService;
	private IMqService mqService;

	/**
	 * Keys looked up in the job data map; the map must be filled under these exact strings.
	 */
	enum FEDERATION_SYNC_JOB {
		ONE("federationJobManager"),
		TWO("fedService"),
		THREE("mqServiceKey");

		String key;

		public String getKey() {
			return key;
		}

		FEDERATION_SYNC_JOB(String key) {
			this.key = key;
		}
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		String siteGuid = context.getJobDetail().getKey().getName();
		logger.info("Job: [" + siteGuid + "] running");

		try {
			federationJobManager = (FederationJobManager) context.getJobDetail().getJobDataMap().get(FEDERATION_SYNC_JOB.ONE.getKey());
			federationService = (FederationService) context.getJobDetail().getJobDataMap().get(FEDERATION_SYNC_JOB.TWO.getKey());
			mqService = (IMqService) context.getJobDetail().getJobDataMap().get(FEDERATION_SYNC_JOB.THREE.getKey());
			logger.info("GOT SERVICE INSTANCE");

			// Verify whether sync process is in progress
			if (!federationJobManager.isDataSyncJobRunning(siteGuid)) {
				// Trigger the data sync for the site since its last child sync time.
				List<MQMessage> asyncMqMsgs = federationService.dataSync(siteGuid,
						federationJobManager.getLastChildSyncTime(siteGuid));
				if (asyncMqMsgs != null && asyncMqMsgs.size() > 0) {
					new Thread(new AsyncSendMqMsg(asyncMqMsgs, null, mqService)).start();
				}
			}
			logger.info("GOT the SYNC done");
			logger.info("Job: [" + siteGuid + "] completed");
		} catch (Exception e) {
			logger.error("Job: [" + siteGuid + "] failed", e);
			throw new JobExecutionException(e);
		}

	}

}
