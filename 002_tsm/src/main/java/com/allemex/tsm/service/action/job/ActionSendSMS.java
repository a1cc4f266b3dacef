/*
 * Runs as a Quartz job for an SMS action and only writes to the log. Recovery runs and runs with
 * no events end early; otherwise it logs the first event's id and the "period" parameter at info
 * level.
 */
package com.allemex.tsm.service.action.job;

import com.allemex.tsm.model.event.EventMessage;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SM action(sendSMS): reports the triggering event for an SMS notice.
 */
public class ActionSendSMS extends ActionJob {
	private static final Logger logger = LoggerFactory.getLogger(ActionSendSMS.class.getName());

	/**
	 * The constant names also serve as the keys of paramProp, read through toString().
	 */
	public static enum PARAM {
		period, recoveryTime;
	};

	public ActionSendSMS(List<EventMessage> events, Map<String, Object> paramProp, boolean recover) {
		this.events = events;
		this.paramProp = paramProp;
		this.recover = recover;
	}

	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {
		// sendSMS has no recover action.
		if (recover) {
			logger.debug("[ACTION] send SMS action has not recover action");
			return;
		}

		if (events == null || events.size() == 0) {
			logger.debug("[ACTION] send SMS action has no event inputs");
			return;
		}

		// Only the first event is reported; paramProp may be null, and then the period is logged
		// as null.
		logger.info("[ACTION] send SMS : event({}), period({})", events.get(0).getId(),
				paramProp == null ? null : paramProp.get(PARAM.period.toString()));
	}
}
