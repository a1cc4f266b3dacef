/*
 * Entry point for events from three sources: Spring application events, messages on the event
 * topic, and external event batches. Each path ends in eventProcessing, which wraps the event in
 * an EventProcessFilter and runs it on a fixed pool of 30 threads, so callers return before the
 * event is filled in or evaluated. activate registers an EventConsumer for the event topic with a
 * selector tied to this manager's UID, and deactivate disconnects that consumer before shutting
 * the pool down.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.SystemEventMessage;
import com.allemex.tsm.model.event.v2.Event;
import com.allemex.tsm.model.event.v2.Events;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.event.federation.FedEventFilterService;
import com.allemex.tsm.service.event.rule.SSMRuleEngine;
import com.allemex.tsm.service.log.LogTypeService;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.mq.MqService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class EventProcessor {
    private final static Logger logger = LoggerFactory.getLogger(EventProcessor.class.getName());

    private final IMqService mqService;
    private final FedEventFilterService federationEventConfigurationService;
    private final SSMRuleEngine ruleEngineConfigService;
    private final ConfigShareService configService;
    private final LogTypeService logTypeService;
    private final ChannelRepositoryV2 channelRepository;
    private final ComponentRepositoryV2 componentRepository;

    /**
     * Also passed into each filter task, which queues its federation publish here; tasks beyond
     * the 30 busy threads wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(30);

    /**
     * Read from configuration in activate and reused in deactivate to disconnect the same
     * consumer.
     */
    private String consumerID;

    private static final String V2_EVENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    @Autowired
    public EventProcessor(
            ChannelRepositoryV2 channelRepository,
            ConfigShareService configService,
            SSMRuleEngine ruleEngineConfigService,
            FedEventFilterService federationEventConfigurationService,
            IMqService mqService,
            LogTypeService logTypeService,
            ComponentRepositoryV2 componentRepository
    )
    {
        this.channelRepository = channelRepository;
        this.configService = configService;
        this.ruleEngineConfigService = ruleEngineConfigService;
        this.federationEventConfigurationService = federationEventConfigurationService;
        this.mqService = mqService;
        this.logTypeService = logTypeService;
        this.componentRepository = componentRepository;

    }


    @PostConstruct
    public void activate()
    {
        Map<String, MessageListener> topics = new HashMap<>();
        // The consumer is given this processor, so topic messages loop back into eventProcessing.
        topics.put(IMqService.TOPIC.EVENT_TOPIC.toString(), new EventConsumer(this));

        consumerID =  configService.getConfig("tsm.systemManager.uid");
        String selectorQuery = createSelectorQuery(consumerID);
        mqService.createBrokerAddListener(configService.getConfig("tsm.mq.brokerurl"), topics, consumerID, selectorQuery);

    }

    @PreDestroy
    public void deactivate() {
        // Disconnecting first stops new topic messages from feeding the pool; shutdown then lets
        // submitted filter tasks finish but rejects new ones.
        mqService.disconnectBroker(consumerID);
        executorService.shutdown();
    }

    @EventListener
    public void handleEvent(EventMessage event){
        // Tags Spring-published events with their origin before the asynchronous processing.
        event.setFrom("EVENT_ADMIN");
        eventProcessing(event);
    }

    @EventListener
    public void handleSystemManagerEvent(SystemEventMessage systemEvent){
        // The manager GUID serves as both user UID and source ID of the built event.
        String systemManagerGuid = configService.getConfig("sm_guid");

        EventMessage event = new EventMessage();

        UUID uuid = UUID.randomUUID();
        event.setId(uuid.toString());
        event.setType(systemEvent.getEventType());
        event.setClassification(EventConstant.EVENT_SOURCE.EST_SYSTEM.toString());
        event.setStatus(1);//NEW
        event.setSourceType(EventConstant.EVENT_SOURCE.EST_SYSTEM.getType());
        event.setUserID("");
        event.setUserUID(systemManagerGuid);
        event.setSourceID(systemManagerGuid);
        // A fixed parent ID keeps the filter's null parent check from rejecting the event.
        event.setSourceParentID("00000000-0000-0000-0000-000000000000");
        event.setResultKeyword(systemEvent.getTitle());
        // An occurrence time of 0 stays 0 after the filter's seconds-to-milliseconds step, and the
        // detection time set below is replaced by the filter's value in seconds.
        event.setOccurrenceTime(0L);
        event.setDetectionTime(System.currentTimeMillis());
        event.setConfirmTime(0L);
        event.addParameter("message", systemEvent.getDescription());
        event.setFrom("EVENT_ADMIN");
        event.setNotified(systemEvent.isNotified());
        eventProcessing(event);
    }

    /**
     * Builds a message selector that accepts messages marked broadcast, messages addressed to this
     * UID, or messages with TO_SERVER='true', in each case only when the from-server property is
     * absent. With constants T, B, U, F standing for the MqService selector names and UID abc, it
     * reads " ((T='B') OR (U='abc') OR (TO_SERVER='true')) AND (F is NULL)".
     */
    private String createSelectorQuery(String smUID)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(" ((").append(MqService.SELECTOR_MESSAGE_TYPE).append("='").append(MqService.SELECTOR_MESSAGE_TYPE_BROADCAST).append("')");
        sb.append(" OR (");
        sb.append(MqService.SELECTOR_UID).append("='").append(smUID).append("')");
        sb.append(" OR (TO_SERVER='true')");  // for event collector, event branch 전용.
        sb.append(") AND (").append(MqService.SELECTOR_FROM_SERVER).append(" is NULL)");

        return  sb.toString();
    }

    /**
     * event processing for EventMessage object
     * @param event
     */
    public void eventProcessing(EventMessage event){

        // Each call builds a new filter task with the current sm_guid config value and returns as
        // soon as the task is queued.
        this.executorService.execute(new EventProcessFilter(
                                                event,
                                                configService.getConfig("sm_guid"),
                                                componentRepository,
                                                logTypeService,
                                                ruleEngineConfigService,
                                                mqService,
                                                federationEventConfigurationService,
                                                executorService));




    }

    /**
     * All events are parsed before any is submitted, so an unknown sender or event code rejects
     * the whole batch. The result joins the generated IDs, each followed by a slash, e.g.
     * "id1/id2/", or "" when there are no events.
     */
    public String eventProcessing(Events eventV2) {
        StringBuilder message = new StringBuilder();

        List<EventMessage> events = parsingExternalEvent(eventV2);
        for(EventMessage event: events) {
            eventProcessing(event);
            message.append(event.getId()).append("/");
        }

        return message.toString();
    }

    /**
     * Parsing external event format to legacy event message
     * @param eventV2
     * @return event message.
     */
    private List<EventMessage> parsingExternalEvent(Events eventV2) {

        List<EventMessage> events = new ArrayList<>();

        // One occurrence time and one detection time are shared by every event in the batch; the
        // filter later replaces the detection time.
        long occurrenceTime = getOccurrenceTime(eventV2);
        long detectionTime = System.currentTimeMillis();
        final String sourceID;
        final String sourcePID;

        // The sender is tried first as a channel external ID, with the owning component as parent,
        // then as a component GUID, with its server as parent; no match throws BAD_REQUEST.
        ChannelV2 channel = channelRepository.findByExternalId(eventV2.getSender());
        if(channel != null) {
            sourceID = channel.getGuid();
            sourcePID = channel.getComponent().getGuid();
        } else {
            ComponentV2 device = componentRepository.findOne(eventV2.getSender());
            if(device != null) {
                sourceID = device.getGuid();
                sourcePID = device.getServer().getGuid();
            } else {
                throw new TSMException(HttpStatus.BAD_REQUEST, TSMException.Code.NOT_EXIST_SENDER_ID, "SenderID(" + eventV2.getSender() + ") does not exist.");
            }
        }

        // Checked after the sender lookup, so a batch with no events still needs a known sender
        // and yields an empty list.
        if(eventV2.getEvent() == null) {
            return events;
        }

        for(Event e : eventV2.getEvent()) {
            // Event codes map through the log type's external key; the log type supplies the type
            // ID and source category.
            LogType logType = logTypeService.findByExtkey(e.getEventCode());
            if(logType == null) {
                throw new TSMException(HttpStatus.BAD_REQUEST, TSMException.Code.NOT_EXIST_EVENT_CODE, "EventCode(" + e.getEventCode() +") is not registered event code");
            }
            int type = logType.getId();
            int category = logType.getCategory();
            EventMessage event = new EventMessage();
            event.setSourceID(sourceID);
            event.setSourceParentID(sourcePID);
            event.setType(type);
            event.setOccurrenceTime(occurrenceTime);
            event.setStatus(EventConstant.EVENT_STATUS_NEW);
            event.setSourceType(category);
            event.setDetectionTime(detectionTime);
            event.setId(UUID.randomUUID().toString());
            // The "from" parameter is added before any external parameters.
            event.addParameter("from", "external");

            if(e.getParameter() != null) {
                for(Event.Parameter extParam : e.getParameter()) {
                    event.addParameter(extParam.getKey(), extParam.getValue());
                }
            }

            events.add(event);
        }
        return events;
    }

    private long getOccurrenceTime(Events eventV2) {
        String time = eventV2.getSent();

        // A new formatter per call, since SimpleDateFormat is not thread-safe; the pattern expects
        // date, time and a numeric zone offset such as +0900.
        SimpleDateFormat formatter = new SimpleDateFormat(V2_EVENT_DATE_FORMAT);
        Date date = null;
        try {
            date = formatter.parse(time);
            System.out.println(date);
        } catch (ParseException e) {
            // Parse errors become BAD_REQUEST carrying the expected pattern in the message.
            throw new TSMException(HttpStatus.BAD_REQUEST, TSMException.Code.INVALID_VALUE, "Timestamp(" + time +") is invalid format(" + V2_EVENT_DATE_FORMAT + ")");
        }
        // Returns the parsed instant as epoch milliseconds.
        return date.getTime();
    }
}
