/*
 * Publishes one event to the event topic on a worker thread. run calls sendNotiEvent, which asks
 * the MQ service for selector properties built from the event's source type, source ID and parent
 * ID, then sends the event's JSON form with them. Runtime failures are logged, not rethrown, so
 * they do not propagate to the executor.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.service.mq.IMqService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventNotification implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger(EventNotification.class.getName());

    private EventMessage eventMessage;
    private IMqService mqService;

    public EventNotification(EventMessage msg, IMqService mqService)
    {
        this.mqService = mqService;
        this.eventMessage = msg;

    }

    @Override
    public void run() {
        try {
            sendNotiEvent(eventMessage);
        }
        catch(RuntimeException e)
        {
            logger.error("NotificationThread - {}", e.getMessage());
        }
    }





    private void sendNotiEvent(EventMessage eventMsg)
    {
        Map<String,Object> selector = mqService.findMqMsgSelector(eventMsg.getSourceType(),eventMsg.getSourceID(),eventMsg.getSourceParentID());
        logger.debug("NotificationThread[{}] Selector={}, Event={}", IMqService.TOPIC.EVENT_TOPIC,selector,eventMsg);
        mqService.sendJSON(IMqService.TOPIC.EVENT_TOPIC,eventMsg.convertToEventJSON(),selector);
    }

}
