/*
 * Wraps the triggering events in a new inner-generated event and publishes it through Spring's
 * ApplicationEventPublisher. The id comes from the "id" entry of paramProp when present, or a
 * random UUID otherwise. ActionCamPTZ.writeActionMessage recognises this event type and uses the
 * first wrapped event as its notification.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

public class ActionGenInnerEvent extends ActionJob {
	private static final Logger logger = LoggerFactory.getLogger(
			ActionGenInnerEvent.class.getName());
	private ApplicationEventPublisher publisher;
	private String smGuid;

	public static enum PARAM {
		id;
	};

	public ActionGenInnerEvent(ApplicationEventPublisher publisher, String smGuid, List<EventMessage> events,
			Map<String, Object> paramProp) {
		this.publisher = publisher;
		this.smGuid = smGuid;
		this.events = events;
		this.paramProp = paramProp;
	}

	@Override public void execute(final JobExecutionContext context) throws JobExecutionException {
		String id = UUID.randomUUID().toString();
		// paramProp must be non-null, because this job calls containsKey on it without a guard.
		if (paramProp.containsKey(PARAM.id.toString())) {
			id = (String) paramProp.get(PARAM.id.toString());
		}

		EventMessage _event = new EventMessage();
		_event.setId(id);
		_event.setDetectionTime(System.currentTimeMillis());
		_event.setOccurrenceTime(System.currentTimeMillis());
		_event.setSourceType(EventConstant.EVENT_SOURCE.EST_SM_INNER_EVENT.getInt());
		_event.setSourceID(smGuid);
		_event.setSourceParentID("00000000-0000-0000-0000-000000000000");
		_event.setStatus(2);
		_event.setType(EventConstant.EVENT_INNER.LT_INNER_GEN_EVNT.getInt());
		_event.setSessionID("");
		// Attaches the triggering events, which consumers reach through getEvent.
		_event.setEvent(events);

		// toString runs on every execution, whatever the log level.
		logger.info("inner event : id({}), query({})", _event.getId(), _event.toString());
		publisher.publishEvent(_event);
	}
}
