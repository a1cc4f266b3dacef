/*
 * Queues outbound notifications: execute filters out events that need none and hands the rest to a
 * single worker thread, so notifications go out one at a time in submission order.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.service.mq.IMqService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EventNotificationService {
    private final static Logger logger = LoggerFactory.getLogger(EventNotificationService.class.getName());


    private final IMqService mqService;
    /**
     * One thread with an unbounded queue; shutdown in deactivate lets queued notifications finish
     * but rejects later execute calls.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    @Autowired
    public EventNotificationService(IMqService mqService)
    {
        this.mqService = mqService;
    }

    @PreDestroy
    public void deactivate() {
        threadPool.shutdown();
    }

    public void execute(EventMessage eventMessage)
    {

        // filter type 0 means not used
        if(eventMessage == null || eventMessage.isNotified() || eventMessage.getFilterType() == 0L)
        {
            logger.debug("[EVENT] drop event Notification : FILTER_TYPE[{}], {}"
                    ,eventMessage==null?"NULL":"already noti["+eventMessage.isNotified()+"], filterType["+eventMessage.getFilterType()+"] 0=Not use");

            return;
        }


        // Setting the flag before queuing makes a second call with the same object a no-op.
        eventMessage.setNotified(true);

        this.threadPool.execute(new EventNotification(eventMessage, mqService));

    }

}
