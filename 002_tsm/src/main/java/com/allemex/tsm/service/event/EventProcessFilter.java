/*
 * Prepares one event for the rule engine and the federation topic on a worker thread. run skips
 * notified user and system events, fills defaults (system UUID, detection time in seconds,
 * occurrence time in milliseconds, a random ID), and rejects events without a parent source. It
 * then enriches the event from the component and log type data, inserts it into the rule engine
 * and queues a federation publish on the shared executor. The event object is changed in place, so
 * every holder of the reference sees the filled fields.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.configuration.StopWatch;
import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.event.federation.FedEventFilterService;
import com.allemex.tsm.service.event.federation.FedRuleEngineMQThread;
import com.allemex.tsm.service.event.rule.SSMRuleEngine;
import com.allemex.tsm.service.log.LogTypeService;
import com.allemex.tsm.service.mq.IMqService;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class EventProcessFilter implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger("sm.event.process.filter");

    private final String SM_GUID;
    private final ComponentRepositoryV2 componentRepository;
    private final LogTypeService logTypeService;

    private final SSMRuleEngine ruleEngineConfigService;

    private final IMqService mqService;
    private final FedEventFilterService federationEventConfigurationService;
    /**
     * Shared pool passed in by the processor; the federation publish is queued here, so it
     * competes with event filter tasks for the same threads.
     */
    private final ExecutorService executorService;
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private final EventMessage event;

    public EventProcessFilter(EventMessage event,
                              String sm_guid,
                              ComponentRepositoryV2 componentRepository,
                              LogTypeService logTypeService,
                              SSMRuleEngine ruleEngineConfigService,
                              IMqService mqService,
                              FedEventFilterService federationEventConfigurationService,
                              ExecutorService executorService) {
        this.SM_GUID = sm_guid;
        this.componentRepository = componentRepository;
        this.event = event;
        this.logTypeService = logTypeService;
        this.ruleEngineConfigService = ruleEngineConfigService;
        this.mqService = mqService;
        this.federationEventConfigurationService = federationEventConfigurationService;
        this.executorService = executorService;
    }

    @Override
    public void run() {
        // The check uses the incoming source type, before fillLogTypeInfo may replace it with the
        // log type's category.
        if(
                event.isNotified()
                && (event.getSourceType() == EventConstant.EVENT_SOURCE.EST_USER.getInt() || event.getSourceType() == EventConstant.EVENT_SOURCE.EST_SYSTEM.getInt()))
        {
            return;
        }

        StopWatch stopWatch = new StopWatch("Event Process Filter", StopWatch.LEVEL.debug);

        if(event.getSystemUuid() == null || event.getSystemUuid().isEmpty())
            event.setSystemUuid(SM_GUID);
        // Detection time is always overwritten in whole seconds, e.g. 1,234,567 ms becomes 1,234.
        event.setDetectionTime(System.currentTimeMillis() / 1000);

        // occurrence time given in seconds is converted to milliseconds
        if (event.getOccurrenceTime() < 9999999999L) {
            event.setOccurrenceTime(event.getOccurrenceTime() * 1000);
        }

        if(event.getId() == null || event.getId().equals("")) {
            event.setId(UUID.randomUUID().toString());
            logger.info("Event ID is not setted - automatically setting the ID[{}]", event.getId());
        }

        if(event.getSourceParentID() == null) {
            logger.error("cannot find source parent guid of {}", event.getSourceID());
            // The exception leaves run on the pool thread, so the event reaches neither the rule
            // engine nor the federation topic, and the caller of eventProcessing never sees the
            // failure.
            throw new TSMException(HttpStatus.BAD_REQUEST, "cannot find source parent guid of " + event.getSourceID());
        }

        // Order matters: fillLogSourceInfo tests the original source type 3000, which
        // fillLogTypeInfo may then replace.
        fillLogSourceInfo(event);
        fillLogTypeInfo(event);

        //To rule engine
        this.ruleEngineConfigService.insertToEngine(event);

        //To Federation Topic
        publishToFederationTopic(event);

        stopWatch.stop();
    }

    /**
     * Only source type 3000 events are enriched; if no component is found, name, type name and
     * address stay as they were.
     */
    private void fillLogSourceInfo(EventMessage event)
    {
        //component source (3000) -> source name, type name and address
        if(event.getSourceType() == 3000)
        {
            //get component info from source id (component v2 guid)
            final ComponentV2 component = componentRepository.findOne(event.getSourceID());

            if(component != null) {
                event.setSourceName(component.getName());
                event.setSourceTypeName(component.getRecorderType().name());

                // The TCP address is used only when every link in the chain is present; otherwise
                // the address is set to null.
                event.setSourceIpAddress( component.getNetworkInfo() != null
                                        && component.getNetworkInfo().getAddressList() != null
                                        && component.getNetworkInfo().getAddressList().getTcp() != null
                                        ? component.getNetworkInfo().getAddressList().getTcp() : null );
            }
        }
    }


    /**
     * fill log type
     */
    private void fillLogTypeInfo(EventMessage event)
    {
        // An unknown event type only logs, leaving source type, filter type, name and explanation
        // unchanged.
        final LogType logType =  logTypeService.getLogTypes().get(event.getType());

        if(logType != null) {
            event.setSourceType(logType.getCategory());
            event.setFilterType(logType.getFilter());
            event.setName(logType.getName());
            event.setExplanation(logType.getExplanation());
        }
        else
            logger.error("log[{}] has wrong log type[{}]", event.getId(), event.getType());

    }



    /**
     * Any exception while creating or queuing the federation task, such as a rejected submit after
     * pool shutdown, is logged and the event is not published to federation; the rule engine
     * insert has already happened.
     */
    private void publishToFederationTopic(EventMessage event) {
        try {
            this.executorService.execute(new FedRuleEngineMQThread(event, mqService, federationEventConfigurationService, IMqService.TOPIC.FEDERATION_TOPIC));

        } catch(Exception e) {
            if(mqService == null)
                logger.error("event publishToFederation isn't started yet(mqService is null), this event will be dropped. - {} ---> [{}]",e.getMessage(),event);
            else
                logger.error("error in publishToFederation - {}, this event will be dropped ---> [{}].",e.getMessage(),event);
        }
    }
}
