/*
 * A Quartz job that runs once to attach a FederationEventConsumer to a federated site's broker on
 * "FEDERATION_TOPIC". It reads its collaborators from the job data map, then unschedules its
 * trigger and deletes itself. It does this even when registration was skipped, so it never
 * repeats.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.mq.IMqService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.jms.MessageListener;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederationConsumerJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger("sm.federation.mq.connect");
    private EventProcessor eventProcessor;
    private IMqService mqService;
    private String brokerUrl;
    private String federationSiteGuid;
    private String currentSiteGuid;

    /**
     * The scheduling code must store each value under these exact key strings; a missing key
     * yields null.
     */
    enum FEDERATION_CONSUMER_JOB {
        ONE("eventProcessor"),
        TWO("mqServiceKey"),
        THREE("mqBrokerUrlKey"),
        FOUR("siteUidKey"),
        FIVE("federation_current_site_guid_key");
        String key;

        public String getKey() {
            return key;
        }

        FEDERATION_CONSUMER_JOB(String key) {
            this.key = key;
        }
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

        try {
            // A stored value of another type throws ClassCastException, which the
            // SchedulerException handler does not catch.
            eventProcessor = (EventProcessor) context.getJobDetail().getJobDataMap().get(FEDERATION_CONSUMER_JOB.ONE.getKey());
            mqService = (IMqService) context.getJobDetail().getJobDataMap().get(FEDERATION_CONSUMER_JOB.TWO.getKey());
            brokerUrl = (String) context.getJobDetail().getJobDataMap().get(FEDERATION_CONSUMER_JOB.THREE.getKey());
            federationSiteGuid = (String) context.getJobDetail().getJobDataMap().get(FEDERATION_CONSUMER_JOB.FOUR.getKey());
            currentSiteGuid = (String) context.getJobDetail().getJobDataMap().get(FEDERATION_CONSUMER_JOB.FIVE.getKey());
            logger.info("Mq Connection Job starting {}@{}", federationSiteGuid, brokerUrl);
            // A null site GUID passes this check, because Objects.equals(null, "") is false; only
            // an empty string skips registration.
            if (mqService != null && brokerUrl != null && !Objects.equals(federationSiteGuid, "")) {
                Map<String, MessageListener> map = new HashMap<>();
                map.put("FEDERATION_TOPIC", new FederationEventConsumer(eventProcessor, federationSiteGuid, currentSiteGuid));
                mqService.createBrokerAddListener(brokerUrl, map, federationSiteGuid, null);
            }
            // Unscheduling then deleting removes both the trigger and the job. A
            // SchedulerException here is only logged, so the job may stay registered.
            context.getScheduler().unscheduleJob(context.getTrigger().getKey());
            context.getScheduler().deleteJob(context.getTrigger().getJobKey());
            logger.info("Created mqconsumer creation job successfully for broker url - {}", brokerUrl);
        } catch (SchedulerException e) {
            logger.error("[SchedulerException] Exception while creating job : " + e.getMessage());
        }
    }


}
