/*
 * Registers the scheduler's default jobs once when the bean is initialised and again on each
 * RestartDBEvent, retrying every five seconds until ActionScheduler.addDefaultJob reports success.
 * The caller's thread is blocked for the whole retry loop.
 */
package com.allemex.tsm.service.action;

import com.allemex.tsm.service.mgmt.RestartDBEvent;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class DoDefaultAction {
    private static final Logger logger = LoggerFactory.getLogger(DoDefaultAction.class.getName());

    @Autowired
    private ActionScheduler actionScheduler;

    @PostConstruct
    public void activate() {
        doDefaultAction();
    }

    @EventListener
    public void handleRestartDBEvent(RestartDBEvent event) {
        doDefaultAction();
    }

    private void doDefaultAction() {
        boolean canNOTdoDefaultJob = true;
        while( canNOTdoDefaultJob )
        {
            // addDefaultJob returns false when the email settings cannot be read, which keeps the
            // loop going.
            canNOTdoDefaultJob = !actionScheduler.addDefaultJob();

            // After a success the loop test sees false and exits without sleeping.
            if( !canNOTdoDefaultJob ) continue;

            // wait before retrying
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop still retries.
                logger.error("cannot do default job at scheduler - {}", e);
            }
        }
    }
}
