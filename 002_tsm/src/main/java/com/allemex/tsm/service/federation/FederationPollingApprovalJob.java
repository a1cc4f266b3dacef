/*
 * Polls a remote federation site for the outcome of a pending join request and acts on the answer.
 * Each Quartz run first copies the target site and its collaborators from the job data map into
 * fields. It then sends an HTTP GET to the site's inquiry endpoint and parses the JSON reply into
 * a FederationResponse. Status 2 or -1 is stored on the site record and ends polling. Status 1
 * stores the returned credentials, GUID and MQ info, ends polling, registers a periodic data-sync
 * job with an optional immediate sync, and starts an MQ consumer job for the site's broker. Any
 * other status leaves the job in the scheduler.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.FederationResponse;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.mq.IMqService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class FederationPollingApprovalJob extends WebClientService implements Job {

    private final Logger logger = LoggerFactory.getLogger("sm.federation.job.addsite");

    /**
     * The fields below are filled at the start of every execute, and the private methods read them
     * instead of taking them as parameters, so checkApprovalStatus must run only after that
     * loading.
     */
    private SsmSystem federationSite;
    /**
     * The default of 30 is replaced on each execute by the value stored under syncInterval; that
     * value becomes the interval of the data-sync job created on approval.
     */
    private long syncInterval = 30;
    private FederationSiteService federationSiteService;
    private FederationService federationService;
    private IMqService mqService;
    private SystemRepository systemRepository;
    private EventProcessor eventProcessor;
    private FederationJobManager federationJobManager;

    //JobKey
    enum ADD_SITE_JOB {
        /**
         * Each constant's string is the JobDataMap key that execute reads for one field, in field
         * order; whoever schedules this job must store values under exactly these strings,
         * including fedService and mqServiceKey.
         */
        ONE("federationSite"),
        TWO("syncInterval"),
        THREE("federationSiteService"),
        FOUR("fedService"),
        FIVE("mqServiceKey"),
        SIX("systemRepository"),
        SEVEN("eventProcessor"),
        EIGHT("federationJobManager");

        private String key;

        ADD_SITE_JOB(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }
    }

    @Override public void execute(JobExecutionContext context) throws JobExecutionException {
        // These casts sit outside the try, so a wrong type stored under a key throws
        // ClassCastException straight out of execute, not wrapped in JobExecutionException.
        this.federationSite = (SsmSystem) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.ONE.getKey());
        // Casting Object to long unboxes a Long: a null entry throws NullPointerException and an
        // Integer throws ClassCastException.
        this.syncInterval = (long) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.TWO.getKey());
        this.federationSiteService = (FederationSiteService) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.THREE.getKey());
        this.federationService = (FederationService) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.FOUR.getKey());
        this.mqService = (IMqService) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.FIVE.getKey());
        this.systemRepository = (SystemRepository) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.SIX.getKey());
        this.eventProcessor = (EventProcessor) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.SEVEN.getKey());
        this.federationJobManager = (FederationJobManager) context.getJobDetail().getJobDataMap().get(ADD_SITE_JOB.EIGHT.getKey());

        try {
            //check approvalResults and take appropriate actions
            checkApprovalStatus(this.federationSite);
        } catch (Exception e) {
            // checkApprovalStatus catches and logs every Exception itself, so a failed poll
            // normally does not reach this catch and the run ends without error.
            throw new JobExecutionException(e);
        }
    }

    /**
     * Check request approval status
     * @param federationSite
     * @throws IOException
     */
    @SuppressWarnings("Duplicates") private void checkApprovalStatus(SsmSystem federationSite) throws IOException {
        try {
            // Takes the first system stored under the fixed parent GUID as the local system; an
            // empty result throws IndexOutOfBoundsException, which the catch at the end of this
            // method only logs.
            SsmSystem localSystem = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
            // A non-200 reply or a parse failure throws TSMException here, so neither branch runs
            // and the job stays in the scheduler.
            FederationResponse response =
                    getApprovalRequestStatus(federationSite, localSystem.getGuid(), localSystem.getIp() + ":" + localSystem.getPort(),
                            localSystem.getSiteName());
            //request denied
            if (response.getStatus() == 2 || response.getStatus() == -1) {
                // Reloads the stored record by GUID and saves that, rather than the SsmSystem
                // taken from the job data.
                SsmSystem federationsSystem = systemRepository.findByGuid(federationSite.getGuid());
                federationsSystem.setStatus(response.getStatus());
                systemRepository.save(federationsSystem);
                //delete job from scheduler
                deleteJobFromScheduler(federationSite);
            } else if (response.getStatus() == 1) {
                logger.info("Federation request approved. Updating status");
                SsmSystem federationsSystem = systemRepository.findByGuid(federationSite.getGuid());
                federationsSystem.setRequestedId(response.getRequestId());
                federationsSystem.setUserName(response.getUserName());
                federationsSystem.setPassword(response.getPassword());
                // The GUID is replaced with the one from the response; from here the sync job and
                // the consumer use the new value, while deleteJobFromScheduler still uses
                // federationSite's GUID, the name the polling job is deleted under.
                federationsSystem.setGuid(response.getGuid());
                federationsSystem.setStatus(response.getStatus());
                federationsSystem.setMqInfo(response.getMqInfo());
                // The record is saved before the polling job is deleted; if deletion throws
                // SchedulerException, the catch logs it and no sync job or consumer is created,
                // but the approved status is already stored.
                systemRepository.save(federationsSystem);
                //delete job from scheduler
                deleteJobFromScheduler(federationSite);

                //start data sync
                logger.info("creating sync job");
                // Job name and site id are both the new GUID, and the interval comes from the job
                // data.
                FederationSyncORM syncJob = new FederationSyncORM();
                syncJob.setJobname(federationsSystem.getGuid());
                syncJob.setSiteuid(federationsSystem.getGuid());
                syncJob.setTimeinterval(this.syncInterval);
                logger.info("Created synchronization job ");
                this.federationJobManager.addAndRunDataSyncJob(syncJob);
                //sync now if the sync job is not already running
                if (!this.federationJobManager.isDataSyncJobRunning(federationsSystem.getGuid())) {
                    List<MQMessage> asyncMqMsgs = this.federationService.dataSync(federationsSystem.getGuid(), 0);

                    if ((asyncMqMsgs != null) && (asyncMqMsgs.size() > 0)) {
                        // Sending runs on a new thread, so this job returns without waiting for
                        // the MQ messages; a null or empty list sends nothing.
                        new Thread(new AsyncSendMqMsg(asyncMqMsgs, null, mqService)).start();
                    }
                }

                //create a consumer for the approved site's mq broker
                String mqBrokerUrl = response.getMqInfo();
                logger.info("Mq broker url  : " + mqBrokerUrl);
                // The consumer job is keyed by the new site GUID and connects to the MQ info the
                // site returned.
                createMqConsumerJob(syncJob.getSiteuid(), mqBrokerUrl);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Creates the job that creates MQ consumer for messages being sent from the TSM system to be federated with.
     *
     * @param siteGuid     The GUID of the system this consumer will consume data from
     * @param mqBrokerUrl  The URL of the MQ broker the consumer connects to
     */
    private void createMqConsumerJob(String siteGuid, String mqBrokerUrl) {
        // Same first-match lookup as in checkApprovalStatus; its GUID fills the fifth consumer
        // entry.
        SsmSystem currentSystem = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);

        //required info for creating a consumer
        HashMap<String, Object>
            mqConsumerJobMap = new HashMap<>(FederationConsumerJob.FEDERATION_CONSUMER_JOB.values().length);
        mqConsumerJobMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.ONE.getKey(), eventProcessor);
        mqConsumerJobMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.TWO.getKey(), mqService);
        mqConsumerJobMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.THREE.getKey(), mqBrokerUrl);
        mqConsumerJobMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.FOUR.getKey(), siteGuid);
        mqConsumerJobMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.FIVE.getKey(), currentSystem.getGuid());

        // Five distinct keys are put; if FEDERATION_CONSUMER_JOB gains a sixth constant or two
        // constants share one key string, the size no longer matches (for example 5 against 6) and
        // INVALID_VALUE is thrown before any job is created.
        if (mqConsumerJobMap.size() != FederationConsumerJob.FEDERATION_CONSUMER_JOB.values().length) {
            throw new TSMException(TSMException.Code.INVALID_VALUE);
        }

        logger.info("[Info] Starting job to create consumer for broker : {}", mqBrokerUrl);
        // FederationConsumerJob receives the map as its job data, keyed by siteGuid.
        federationJobManager.createAndRunJobNow_Once(siteGuid, FederationConsumerJob.class, mqConsumerJobMap);
    }

    @SuppressWarnings("Duplicates") private void deleteJobFromScheduler(SsmSystem federationSite) throws SchedulerException {
        // Pauses and then deletes the job named by the site's GUID in FEDERATION_JOB_GROUP; a
        // SchedulerException from either call propagates to the caller.
        this.federationJobManager.pauseJob(FederationJobManager.FEDERATION_JOB_GROUP, federationSite.getGuid());
        this.federationJobManager.deleteJob(FederationJobManager.FEDERATION_JOB_GROUP, federationSite.getGuid());
    }

    private FederationResponse getApprovalRequestStatus(SsmSystem targetSite, String localSystemGuid, String localSystemIpPort, String localSystemSiteName) {
        try {
            URL url = new URL("http://" + targetSite.getIp() + ":" + targetSite.getPort()
                    + "/v2/federation/inquiry?id=" + targetSite.getRequestedId());
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Content-type", "application/json; charset=utf-8");

            // A null body skips the output stream, so only the GET is sent before the response is
            // read.
            return sendWebRequest(httpConnection, null);
        } catch (IOException e) {
            throw new TSMException(e);
        }
    }

    private FederationResponse sendWebRequest(HttpURLConnection httpConnection, String body) {
        try {
            if (body != null) {
                httpConnection.setRequestProperty("Content-Length", "" + body.length());
                OutputStreamWriter outStream = new OutputStreamWriter(httpConnection.getOutputStream(), "utf-8");
                outStream.write(body);
                outStream.flush();
                outStream.close();
            }

            // Error
            int responseCode = httpConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as failure; the catch
            // at the end wraps this TSMException in another TSMException.
            if (responseCode != HttpStatus.OK.value()) {
                throw new TSMException(TSMException.Code.FEDERATION_ADD_SITE_FAILED);
            }

            // Success
            StringBuilder response = new StringBuilder();
            // readLine strips line breaks, so lines are joined with no separator; JSON parses the
            // same either way.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "UTF-8"))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                // the body carries credentials, so only its size is logged
                logger.debug("Data:  " + response.length() + " chars");
            }

            // Parse the response
            return JacksonJSONMarshaller.marshalling(response.toString(), FederationResponse.class);
        } catch (Exception e) {
            // Every failure, whether I/O, a non-200 status or a JSON parse error, leaves this
            // method as TSMException.
            throw new TSMException(e);
        }
    }
}
