package com.allemex.tsm.model.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.allemex.tsm.model.event.web.SimpleEvent;
import com.allemex.tsm.model.exception.TSMException;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.quartz.CronExpression;

/**
 * This class represents the final event. A final
 * event is a rule implemented in a DRT file (Drools Template). The
 * rule is identified by an {@code ruleID}.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "description", "timer", "event" })
@JsonRootName("CompositEvent")
public class CompositEvent {

	private String name;
	private String description;
	private String timer;
	private List<Event> event;
	@JsonIgnore
	@XmlTransient
	private String timerDescription;
	@JsonIgnore
	@XmlTransient
	private int timewindow;
	/**
	 * Drools Template filename
	 */
	@JsonIgnore
	public static final String DRT_FILENAME = "CompositeEventRuleTemplate.drt";
	@JsonIgnore
	@XmlTransient
	private String ruleID;
	@JsonIgnore
	@XmlTransient
	private int recoveryTime;
	@JsonIgnore
	@XmlTransient
	private String actionExpression;
	@JsonIgnore
	@XmlTransient
	private String scheduleID;

	/**
	 * The composite Event name.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A description of the composite Event.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRuleID() {
		if (ruleID == null)
			ruleID = "generate composite event -" + getName();
		return ruleID;
	}

	public void setRuleID(String ruleID) {
		this.ruleID = ruleID;
	}

	/**
	 * The event clean up timer, given as a cron expression.
	 */
	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	/**
	 * The description of the given cron timer expression.
	 */
	public String getTimerDescription() {
		return timerDescription;
	}

	public void setTimerDescription(String timerDescription) {
		this.timerDescription = timerDescription;
	}

	/**
	 * A list of participating {@code Event}. This list must contains at least
	 * one simple Event. All of them must be fullfilled to generate the composite
	 * Event.
	 */
	public List<Event> getEvent() {
		return event;
	}

	public void setEvent(List<Event> event) {
		this.event = event;
	}

	/**
	 * This class represent a part of the Composite Event. A part is a
	 * simple event or a previously loaded event message.
	 * Each part must be unique identified by a name. The conditions of a
	 * part are relative to other events of this composite Event.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "name", "event", "sequence", "condition" })
	@JsonRootName("Event")
	public static class Event {

		private String name;
		private SimpleEvent event;
		private int sequence;
		@JsonIgnore
		@XmlTransient
		private EventMessage eventMessage;
		private List<Condition> condition;

		/**
		 * The simple Event participating in an composite event.
		 * The name is inside the participating composite Event
		 * unique.
		 */
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public SimpleEvent getEvent() {
			return event;
		}

		public void setEvent(SimpleEvent event) {
			this.event = event;
		}

		public Integer getSequence() {
			return sequence;
		}

		public void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public List<Condition> getCondition() {
			return condition;
		}

		public void setCondition(List<Condition> condition) {
			this.condition = condition;
		}

		public EventMessage getEventMessage() {
			return eventMessage;
		}

		public void setEventMessage(EventMessage eventMessage) {
			this.eventMessage = eventMessage;
		}

	}

	/**
	 * The class represents a condition relative to an event in the participation
	 * of a composite event. These types of conditions are allowed:
	 * <i>after/before/coincides</i> condition,
	 * <i>andCondition</i> condition, or <i>sequenceCondition</i> condition
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "event", "after", "before", "coincides", "andCondition", "sequenceCondition" })
	@JsonRootName("Condition")
	public static class Condition {

		/**
		 * The relative event name.
		 */
		private String event;
		/**
		 * The time window in seconds. The time window defines how many seconds
		 * after the fact of the related event the entry event happens.
		 */
		private String after;
		/**
		 * The time window in seconds. The time window defines how many seconds
		 * before the fact of the related event the entry event happens.
		 */
		private String before;
		/**
		 * The time window in seconds. The time window defines the right and
		 * left boundaries relative to the fact of the related events. To see
		 * time window then the event must happens.
		 */
		private String coincides;
		/**
		 * The time window in seconds. This time window defines how many
		 * seconds after the all entry events are happened. The time window
		 * relative to all previous entry events.
		 */
		private String andCondition;
		/**
		 * The time window in seconds. This time window defines how many
		 * seconds after the all previous events are happened.
		 */
		private String sequenceCondition;

		public String getEvent() {
			return event;
		}

		public void setEvent(String event) {
			this.event = event;
		}

		public String getAfter() {
			return after;
		}

		public void setAfter(String after) {
			this.after = after;
		}

		public String getBefore() {
			return before;
		}

		public void setBefore(String before) {
			this.before = before;
		}

		public String getCoincides() {
			return coincides;
		}

		public void setCoincides(String coincides) {
			this.coincides = coincides;
		}

		public String getAndCondition() {
			return andCondition;
		}

		public void setAndCondition(String andCondition) {
			this.andCondition = andCondition;
		}

		/**
		 * This parameter affect only the event itself in relation to the previous
		 * entry event.
		 */
		public String getSequenceCondition() {
			return sequenceCondition;
		}

		public void setSequenceCondition(String sequenceCondition) {
			this.sequenceCondition = sequenceCondition;
		}

	}

	/**
	 * generate a list of entry compositEvent names
	 * 
	 * @return a list of subevent names
	 */
	public List<String> getEventNames() {
		List<String> eventNames = new ArrayList<String>();
		if (this.getEvent() != null) {
			for (Event event : this.getEvent()) {
				eventNames.add(event.getName());
			}
		}
		return eventNames;
	}

	/**
	 * return a string, in which all entry names are added. This string is used as
	 * input by the Drools TemplateManager
	 * 
	 * @return string with all entry names
	 */
	public String getAddingEvents() {
		StringBuilder addingEvents = new StringBuilder();
		if (getEvent() != null) {
			for (Event event : getEvent()) {
				if (isBound(event))
					addingEvents.append("\t\tevents.add(").append("$").append(event.getName()).append(");\n");
			}
		}
		return addingEvents.toString();
	}

	private static boolean isBound(Event event) {
		Integer eventType = null;
		String sourceID = null;
		if (event.getEvent() != null) {
			eventType = event.getEvent().getType();
			sourceID = event.getEvent().getSourceID();
		} else if (event.getEventMessage() != null) {
			eventType = event.getEventMessage().getType();
			sourceID = event.getEventMessage().getSourceID();
		}
		return eventType != null && sourceID != null;
	}

	/**
	 * create all parameters needed by the Drools Template Manager
	 *
	 * @return a Map with all needed columns for a entry in the template
	 *         file {@link CompositEvent#DRT_FILENAME}.
	 */
	public Map<String, Object> getRuleParameters() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(RULE_ID, getRuleID());
		param.put(RULE_TIMER, getTimerExpression());
		param.put(RULE_CONDITION, toString());
		param.put(COMPOSITE_EVENT_NAME, getName());
		param.put(ADDING_EVENTS, getAddingEvents());
		param.put("recoveryTime", getRecoveryTime());
		param.put("actionExpression", getActionExpression());
		param.put("scheduleID", getScheduleID());

		return param;
	}

	private String getTimerExpression() {
		if (getTimer() == null)
			return "";
		CronExpression cron;
		try {
			cron = new CronExpression(getTimer());
			setTimerDescription(cron.toString());
		} catch (ParseException e) {
			throw new TSMException("timer expression[" + getTimer() + "] : " + e.getMessage());
		}

		return "timer ( cron: " + getTimer() + " )";
	}

	/**
	 * a comparable object, sorting a list of entry events ascending to its
	 * sequence number.
	 */
	static class CompositeEventAscCompare implements Comparator<Event>, Serializable {
		private static final long serialVersionUID = -8849056729675071576L;

		@Override
		public int compare(Event o1, Event o2) {
			return o1.getSequence().compareTo(o2.getSequence());
		}
	}

	/**
	 * The toString() method overwrites the default String generator. The composite event
	 * object are converted to a Drools script. This script defines all simple events and
	 * the storing of the events (bind as expression in a happening rule) and the
	 * happening condition.
	 * 
	 * @return A script to perform this composite event in a knowledge session.
	 */
	@Override
	public String toString() {
		List<String> eventNames = new ArrayList<String>();
		StringBuilder script = new StringBuilder();

		if (this.getEvent() == null)
			return super.toString();

		Collections.sort(this.getEvent(), new CompositeEventAscCompare());
		for (int j = 0; j < this.getEvent().size(); j++) {
			Event event = this.getEvent().get(j);
			Integer eventType = null;
			String sourceID = null;

			// without a simple event, the previously loaded event message is used.

			if (event.getEvent() != null) {
				eventType = event.getEvent().getType();
				sourceID = event.getEvent().getSourceID();
			} else {
				if (event.getEventMessage() != null) {
					eventType = event.getEventMessage().getType();
					sourceID = event.getEventMessage().getSourceID();
				}
			}

			/*
			 * if no correct event than skip this event and search for a valid
			 * one.
			 */
			if (eventType == null || sourceID == null)
				continue;

			eventNames.add(event.getName());

			// the base event
			// the source ID is a quoted literal, so its backslashes and quotes are escaped
			script.append("\t$").append(event.getName()).append(" : EventMessage(").append("(type==").append(eventType)
					.append(")").append(" && (sourceID=='").append(sourceID.replace("\\", "\\\\").replace("'", "\\'")).append("')");

			/*
			 * build the script, using the conditions to a previous event in the
			 * list.
			 */
			boolean closed = false;
			if (event.getCondition() != null) {
				for (int i = 0; i < event.getCondition().size(); i++) {
					Condition cond = event.getCondition().get(i);
					if (cond.getAfter() != null) {
						script.append(" && (this after [").append(cond.getAfter()).append("] $")
								.append(cond.getEvent()).append(")");
					} else {
						if (cond.getBefore() != null) {
							script.append(" && (this before [").append(cond.getBefore()).append("] $")
									.append(cond.getEvent()).append(")");
						} else {
							if (cond.getCoincides() != null) {
								script.append(" && (this coincides [").append(cond.getCoincides()).append("] $")
										.append(cond.getEvent()).append(")");
							} else {

								if (cond.getAndCondition() != null) {
									script.append(") over window:time(").append(cond.getAndCondition()).append("s)");
									closed = true;
								} else {
									if (cond.getSequenceCondition() != null) {
										if (j != 0) {
											Event preEvent = getEvent().get(j - 1);
											script.append(" && (this after $").append(preEvent.getName()).append("))");
										} else {
											script.append(")");
										}
										script.append(" over window:time(").append(cond.getSequenceCondition())
												.append("s)");
										closed = true;
									}
								}
							}
						}
					}
				}
			}

			if (!closed)
				script.append(")");
			script.append(" from entry-point \"event_stream\"");
			script.append("\n");
		}

		return script.toString();
	}
	
	
	public int getRecoveryTime() {
		return recoveryTime;
	}

	public void setRecoveryTime(int recoveryTime) {
		this.recoveryTime = recoveryTime;
	}

	public String getActionExpression() {
		return actionExpression;
	}

	public void setActionExpression(String actionExpression) {
		this.actionExpression = actionExpression;
	}

	public void setScheduleID(String scheduleId) {
		this.scheduleID = scheduleId;
	}

	public String getScheduleID() {
		return this.scheduleID;
	}
	
	
	/* Constants to identify values in the template file {@link CompositEventRuleTemplate.drt} */
	
	/** the ruleID of the composite event object */
	public static final String RULE_ID = "ruleID";
	/** the rule timer (a cron expression) of the composite event object */
	public static final String RULE_TIMER = "ruleTimer";
	/** the condition script build by the {@link #toString()} method. */
	public static final String RULE_CONDITION = "ruleCondition";
	/** the name of the composite event object */
	public static final String COMPOSITE_EVENT_NAME = "compositeEventName";
	/** The list of all subevent names of this composite event object */
	public static final String ADDING_EVENTS = "addingEvents";

}
