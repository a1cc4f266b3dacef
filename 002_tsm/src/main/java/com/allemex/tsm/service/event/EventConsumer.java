/*
 * Receives JSON event messages from the event topic, turns each into an event marked as already
 * notified and coming from the web side, and passes it to the event processor for asynchronous
 * handling. onMessage unwraps text messages and delegates to run, and errors at either step are
 * logged and swallowed so the listener keeps receiving.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.mq.EventJSON;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EventConsumer implements MessageListener, ExceptionListener {
    private final static Logger logger = LoggerFactory.getLogger("print.mqmessage");
    private final static String TOPIC_NAME = "EVENT_TOPIC";
    /**
     * Set once in the constructor to the processor that registers this consumer in its activate
     * method.
     */
    private EventProcessor ruleEngineService;



    EventConsumer(EventProcessor ruleEngineService)
    {
        this.ruleEngineService = ruleEngineService;
    }

    public void onMessage(Message message) {
        try {
            // Messages that are not text are skipped without a log entry.
            if (message instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message;

                run(textMessage.getText());
            }

        } catch (Exception e) {
            logger.error("[MQ-SUB] {}", e.getMessage());
        }
    }



    public void run(String msg){

        try {
            logger.debug("[MQ-SUB] From {} msg : {}", TOPIC_NAME, msg);
            final EventJSON eventJSON = JacksonJSONMarshaller.marshalling(msg,EventJSON.class);
            final EventMessage newEvent;
            // A null parse result drops the message without logging.
            if (eventJSON == null)
                return;
            newEvent = eventJSON.convertToEventMessage();
            // Marking it notified stops the notification service from publishing it back onto the
            // topic.
            newEvent.setNotified(true);

            newEvent.setFrom("WEB");
            ruleEngineService.eventProcessing(newEvent);
        } catch (Exception e) {
            logger.error("[MQ-SUB] {}", e.getMessage());
        }
    }

    /**
     * Callback for JMS error
     *
     * @param exception JMS Exception
     */
    @Override
    public void onException( JMSException exception ) {
        // Only logs the broken connection; nothing here reconnects.
        logger.error("[MQ-SUB] Connection with activemq broken for topic : {}", TOPIC_NAME );

    }
}
