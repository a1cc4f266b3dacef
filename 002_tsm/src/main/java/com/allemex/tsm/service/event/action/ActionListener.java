/*
 * Folds a batch of related events into one composite event, or takes a single event, and passes it
 * through ActionDispatcher. Events that turn out to be scheduled are then stored and notified.
 * update picks the latest event as the carrier; processing dispatches the actions and then reads
 * the scheduled flag that doAction leaves on the event.
 */
package com.allemex.tsm.service.event.action;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.service.event.EventNotificationService;
import com.allemex.tsm.service.log.LogService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionListener {

	private final static Logger logger = LoggerFactory.getLogger("sm.event.action.listener");
	private LogService logService;
	private EventNotificationService eventNotiPool;
	private ActionDispatcher actionDispatcher;

	public ActionListener(ActionDispatcher actionDispatcher, LogService logService, EventNotificationService eventNotiPool) {
		this.logService = logService;
		this.eventNotiPool = eventNotiPool;
		this.actionDispatcher = actionDispatcher;
	}

	/**
	 * The carrier is the event with the greatest detection time, and ties keep the earlier one.
	 * Only events that were the running latest before being overtaken go into otherEvent: for
	 * times [5, 3, 8], 5 is replaced by 8 and recorded, while 3 is never recorded. An empty list
	 * returns without action, and any exception is logged rather than thrown.
	 */
	public void update(List<EventMessage> events, String ruleId, String scheduleID, int recoveryTime, String actionExpression) {
		try {
			EventMessage lastEvent = null;
			List<EventMessage> otherEvent = new ArrayList<>();
			for (EventMessage event : events) {
				if (lastEvent == null) {
					lastEvent = event;
					continue;
				}
				if (event.getDetectionTime() > lastEvent.getDetectionTime()) {
					otherEvent.add(lastEvent);
					lastEvent = event;
				}
			}
			if (lastEvent == null)
				return;

			lastEvent.setEvent(otherEvent);
			lastEvent.addParameter("isComposite", "true");
			// Parameters event0, event1 and so on list the IDs of every input event in order, the
			// carrier included.
			int i = 0;
			for (EventMessage event : events) {
				lastEvent.addParameter("event" + i, event.getId());
				i++;
			}
			processing(lastEvent, ruleId, scheduleID, recoveryTime, actionExpression);
		} catch (Exception e) {
			logger.error("{}", e);
		}
	}

	/**
	 * The return value of doAction is ignored and the event's own flag is read instead; that flag
	 * keeps its earlier value when the expression is null, empty or NONE. Only filter type 2
	 * events are stored through the log service and passed on for notification, and notification
	 * is skipped when the event is already marked as notified.
	 */
	public void processing(EventMessage event, String ruleId, String scheduleID, int recoveryTime, String actionExpression) throws ParseException {
		if (event == null)
			return;
		boolean store = false;

		actionDispatcher.doAction(event, scheduleID, ruleId, actionExpression, recoveryTime);

		if (event.isScheduled()) {
			if(event.getFilterType() == 2L){
				store = true;
				logService.logging(event);
				if (!event.isNotified()) {
					eventNotiPool.execute(event);
				}
			}
			logger.info("[ACTION] {}, ID[{}] {}({}) at {}, rule[{}], Store[{}], Noti[{}]", actionExpression, event.getId(), event.getType(), event
					.getFilterType() == 2L ? "WHEN_EVENT_ACTION" : "USE", event.getSourceID(), ruleId,
					store ? "PROCESSING" : "false", event.isNotified() ? "PROCESSING" : "false");
		} else
			logger.info("[ACTION] Not scheduled {}, ID[{}] {}({}) at {}, rule[{}]", actionExpression, event.getId(), event.getType(), event.getFilterType() == 2L ? "WHEN_EVENT_ACTION" : "USE", event.getSourceID(), ruleId);
	}

}
