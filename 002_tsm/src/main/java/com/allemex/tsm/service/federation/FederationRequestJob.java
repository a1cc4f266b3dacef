/*
 * Runs the follow-up to adding a federation site on its own thread. It schedules an MQ consumer
 * job for the target system's broker, registers a periodic data-sync job whose interval comes from
 * the tsm.job.syncinterval setting, and attaches the registered job to the target. If the manager
 * then reports no sync job running, it performs one immediate dataSync and sends the resulting MQ
 * messages from a further thread. Every collaborator arrives through the constructor, and failures
 * inside the sync step surface as TSMException with FEDERATION_ADD_SITE_FAILED.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.mq.IMqService;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederationRequestJob extends WebClientService implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("sm.federation.sync.thread");
    private SystemRepository systemRepository;
    private FederationJobManager federationJobManager;
    private SsmSystem targetSystem;
    private FederationService syncService;
    private IMqService mqService;
    private ConfigShareService configurator;
    private FederationSiteService federationSiteService;
    private SessionInformation sessionInfo;
    private EventProcessor eventProcessor;
    private String localIp;

    /**
     * Only stores references; no lookup or network work happens until run.
     */
    FederationRequestJob(SsmSystem targetSystem, FederationSiteService federationSiteService, FederationService federationService, IMqService mqService,
            ConfigShareService configurator, SessionInformation sessionInfo, String localIp,
            SystemRepository systemRep, FederationJobManager federationJobManager, EventProcessor eventProcessor) {
        this.targetSystem = targetSystem;
        this.federationSiteService = federationSiteService;
        this.mqService = mqService;
        this.syncService = federationService;
        this.configurator = configurator;
        this.sessionInfo = sessionInfo;
        this.localIp = localIp;
        this.systemRepository = systemRep;
        this.federationJobManager = federationJobManager;
        this.eventProcessor = eventProcessor;
    }


    @Override public void run() {
        // Called outside the try, so a failed lookup, such as an empty result list, propagates
        // as-is rather than as FEDERATION_ADD_SITE_FAILED.
        SsmSystem localSystem = getLocalSystemIp();
        try {
            // The broker URL is the MQ info already held by targetSystem; only the GUID is taken
            // from the looked-up local system.
            syncWithAccount(targetSystem.getMqInfo(), localSystem.getGuid());

        } catch (Exception e) {
            // The new exception is built from the message and a code only.
            throw new TSMException(e.getMessage(), TSMException.Code.FEDERATION_ADD_SITE_FAILED);
        }
    }

    //Getting the local system with its current IP and MQ info
    private SsmSystem getLocalSystemIp() {
        // Same first-match lookup under the fixed parent GUID as the polling job; the IP and MQ
        // info are then overwritten in memory and not saved here.
        SsmSystem localSystem = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
        localSystem.setIp(this.localIp);
        // With localIp hostA and tsm.mq.port 5000, the MQ info becomes hostA:5000.
        localSystem.setMqInfo(this.localIp + ":" + configurator.getConfig("tsm.mq.port"));
        return localSystem;
    }

    /**
     * Syncs with the target system, first by creating consumer and then synchronizing
     *
     * It syncs for the first time, then scheduler with interval
     * @param mqBrokerUrl
     * @param localSystemGuid
     * @throws Exception
     */
    private void syncWithAccount(String mqBrokerUrl, String localSystemGuid) throws Exception {
        // The consumer job is requested before the sync job is registered.
        createMqConsumerJob(targetSystem.getGuid(), mqBrokerUrl);

        //send request for sync
        FederationSyncORM syncJob = new FederationSyncORM();
        syncJob.setJobname(targetSystem.getGuid());
        syncJob.setSiteuid(targetSystem.getGuid());
        // The interval is read from configuration here, while the polling job takes it from its
        // job data.
        syncJob.setTimeinterval(configurator.getConfigLong("tsm.job.syncinterval"));
        this.federationJobManager.addAndRunDataSyncJob(syncJob);

        // Reloads the job as the manager stores it and attaches it to targetSystem in memory.
        syncJob = this.federationJobManager.getDataSyncJob(targetSystem.getGuid());
        targetSystem.setFederationSyncJob(syncJob);
        // The immediate sync with 0 runs only when no sync job is reported running under this
        // GUID; a null or empty message list sends nothing.
        if(!this.federationJobManager.isDataSyncJobRunning(targetSystem.getGuid())){
            List<MQMessage> asyncMqMsgs = this.syncService.dataSync(targetSystem.getGuid(), 0);
            if ((asyncMqMsgs != null) && (asyncMqMsgs.size() > 0)) {
                new Thread(new AsyncSendMqMsg(asyncMqMsgs, null, mqService)).start();
            }
        }
    }

    /**
     * Creates the job that creates MQ consumer for messages being sent from the TSM system to be federated with.
     * @param siteUid     The GUID of the target system/site
     * @param mqBrokerUrl The URL of the MQ broker the consumer connects to
     */
    private void createMqConsumerJob(String siteUid, String mqBrokerUrl) {
        //required info for creating a consumer
        HashMap<String, Object> mqConsumerJobMap = new HashMap<>(4);
        // Four entries are put: the event processor under the enum's first key and three literal
        // keys, which FederationConsumerJob has to read by these exact strings.
        mqConsumerJobMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.ONE.getKey(), eventProcessor);
        mqConsumerJobMap.put("mqServiceKey", mqService);
        mqConsumerJobMap.put("mqBrokerUrlKey", mqBrokerUrl);
        // The only caller passes targetSystem's GUID as siteUid, so this entry and the job key
        // hold the same value.
        mqConsumerJobMap.put("siteUidKey", targetSystem.getGuid());

        logger.info("[Info] Starting job to create consumer for broker : {}", mqBrokerUrl);
        federationJobManager.createAndRunJobNow_Once(siteUid, FederationConsumerJob.class, mqConsumerJobMap);
    }
}
