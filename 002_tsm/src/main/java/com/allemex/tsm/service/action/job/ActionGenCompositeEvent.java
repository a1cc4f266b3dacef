/*
 * Builds a system composite event from the events that matched a rule and publishes it through
 * Spring's ApplicationEventPublisher. The composite type id comes from the "composite" entry of
 * paramProp. Each source event is recorded as numbered parameters, so listeners can trace which
 * events formed the composite.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

public class ActionGenCompositeEvent extends ActionJob {
	/**
	 * The logger is named by a fixed string rather than the class, so logging configuration must
	 * target that name.
	 */
	private static final Logger logger = LoggerFactory.getLogger("sm.event.composite.details");
	private ApplicationEventPublisher publisher;
	private String smGuid;

	public enum PARAM {
		composite;
	}

	public ActionGenCompositeEvent(ApplicationEventPublisher publisher, String smGuid,
			List<EventMessage> events,
			Map<String, Object> paramProp) {
		super();
		this.paramProp = paramProp;
		this.events = events;
		this.publisher = publisher;
		this.smGuid = smGuid;
	}

	@Override public void execute(final JobExecutionContext context) throws JobExecutionException {
		if (paramProp == null) {
			logger.error("parsing error : generating composite event action has no params");
			return;
		}

		// This is null when the key is absent; it is still set as the type id.
		String compositeEventID = (String) paramProp.get(PARAM.composite.toString());

		EventMessage _event = new EventMessage();
		_event.setId(UUID.randomUUID().toString());
		// The two currentTimeMillis calls are separate and can differ by a millisecond.
		_event.setDetectionTime(System.currentTimeMillis());
		_event.setOccurrenceTime(System.currentTimeMillis());
		_event.setSourceType(EventConstant.EVENT_SOURCE.EST_SYSTEM.getInt());
		_event.setSourceID(smGuid);
		_event.setSourceParentID("00000000-0000-0000-0000-000000000000");
		_event.setStatus(2);
		// set CompositeEvent type - system type
		_event.setType(EventConstant.EVENT_SYSTEM.LT_SYSTEM_COMPOSITE_EVENT.getInt());
		_event.setTypeID(compositeEventID);
		_event.setSessionID("");

		// add composed events
		for (int i = 0; i < events.size(); i++) {
			EventMessage base = events.get(i);
			_event.addParameter("composedEvent" + i, base.getId());
			_event.addParameter("composedEventDectime" + i, String.valueOf(base.getDetectionTime()));
			_event.addParameter("composedEventDectDatetime" + i,
					String.valueOf(new Date(base.getDetectionTime())));
		}

		// The full event text is built only when debug logging is enabled; otherwise an empty
		// string is logged.
		logger.info("[EVENT] generated composite event : id({}), compositeType({})\n{}",
				_event.getId(), compositeEventID, logger.isDebugEnabled() ? _event.toString() : "");

		publisher.publishEvent(_event);

	};
}
