/*
 * A JMS listener for the federation topic. It parses text messages as EventJSON, converts them to
 * EventMessage, stamps each with the federated site's GUID and the origin "Federation", and hands
 * it to the EventProcessor. Non-text messages are ignored. Parse and processing errors are logged
 * and not rethrown, so one bad message does not stop later deliveries.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.mq.EventJSON;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;
import com.allemex.tsm.service.event.EventProcessor;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederationEventConsumer implements MessageListener, ExceptionListener {
    private static final Logger logger = LoggerFactory.getLogger(FederationEventConsumer.class.getName());
    private static final String TOPIC_NAME = "FEDERATION_TOPIC";
    private EventProcessor eventProcessor;
    /**
     * This is the federated site's GUID given at construction, and it becomes the system uuid of
     * every forwarded event.
     */
    private String systemUid;

    FederationEventConsumer(EventProcessor ruleEngineService, String federationSiteGuid, String currentSystemGuid) {
        this.eventProcessor = ruleEngineService;
        this.systemUid = federationSiteGuid;
    }

    public void onMessage(Message message) {
        try {
            if (message instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message;
                logger.debug("[MQ-SUB] From {} msg : {}", TOPIC_NAME, textMessage.getText());
                EventJSON eventJSON = JacksonJSONMarshaller.marshalling(textMessage.getText(), EventJSON.class);
                // A null result from marshalling drops the message without logging.
                if (eventJSON != null) {
                    run(eventJSON);
                }
            }
        } catch (Exception e) {
            logger.error("[MQ-SUB] From {}, {}", TOPIC_NAME, e.getMessage());
        }
    }

    public void run(EventJSON eventJSON) {
        EventMessage event = eventJSON.convertToEventMessage();
        event.setSourceID(event.getSourceID());
        event.setSourceParentID(event.getSourceParentID());
        event.setSystemUuid(systemUid);
        try {
            // The origin is set before processing, so the processor sees the event as coming from
            // federation.
            event.setFrom("Federation");
            eventProcessor.eventProcessing(event);
        } catch (Exception e) {
            logger.error("[MQ-SUB] From {}, mq consumer error - {}", TOPIC_NAME, e.getMessage());
        }
    }


    /**
     * Only logs the broken connection; reconnecting is not handled here.
     */
    @Override
    public void onException(JMSException e) {
        logger.info("[MQ-SUB] From {}, Connection with activemq broken for system : {}", TOPIC_NAME, systemUid);
    }

}
