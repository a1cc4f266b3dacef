/*
 * Forwards one event as JSON to a message-queue topic when its type is in the federated set of the
 * parent system known to FedEventFilterService; each run does one check and at most one send.
 */
package com.allemex.tsm.service.event.federation;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.mq.IMqService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FedRuleEngineMQThread implements Runnable {
	private final static Logger logger = LoggerFactory.getLogger("sm.federation.event");
	private EventMessage eventMessage;
	private IMqService mqService = null;
	private IMqService.TOPIC topic;
	private FedEventFilterService eventFilterConfigurationService;

	public FedRuleEngineMQThread(EventMessage eventMessage, IMqService mqSvc, FedEventFilterService eventFilterConfigService, IMqService.TOPIC topic) {
		this.eventMessage = eventMessage;
		this.mqService = mqSvc;
		this.eventFilterConfigurationService = eventFilterConfigService;
		this.topic = topic;
	}

	@Override
	public void run() {
		try {
			// The first getParentSystemUuid call also loads the filter cache, and with no parent
			// UUID nothing is sent. Failures are logged with their message only and are not thrown
			// out of run.
			if (eventFilterConfigurationService.getParentSystemUuid() != null && eventFilterConfigurationService
					.isFiltered(eventFilterConfigurationService.getParentSystemUuid(), eventMessage.getType())) {
				mqService.sendJSON(topic, eventMessage.convertToEventJSON(), null);
			}
		} catch (TSMException e) {
			logger.error("rule-engine fail excute rule - {}", e.getMessage());
		} catch (Exception e) {
			logger.error("error - {}", e.getMessage());
		}
	}
}
