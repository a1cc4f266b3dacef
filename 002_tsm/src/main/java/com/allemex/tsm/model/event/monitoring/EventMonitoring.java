package com.allemex.tsm.model.event.monitoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "threadPool" })
@JsonRootName("EventMonitoring")
public class EventMonitoring {

	// The JSON name is fixed to "ThreadPool" here, but JAXB binds the field itself, so XML uses
	// the field name and the two formats carry different element names. JsonRootName on the class
	// applies only when root wrapping is enabled on the mapper.
	@JsonProperty("ThreadPool")
	protected EventMonitoring.ThreadPool threadPool;

	/**
	 * Gets the value of the threadPool property.
	 * 
	 * @return possible object is {@link EventMonitoring.ThreadPool }
	 * 
	 */
	public EventMonitoring.ThreadPool getThreadPool() {
		// Returns null when no ThreadPool was set or read.
		return threadPool;
	}

	/**
	 * Sets the value of the threadPool property.
	 * 
	 * @param value
	 *            allowed object is {@link EventMonitoring.ThreadPool }
	 * 
	 */
	public void setThreadPool(EventMonitoring.ThreadPool value) {
		this.threadPool = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "dao", "notification", "ruleEngine" })
	public static class ThreadPool {

		// propOrder on the class lists these field names, so renaming a field means updating
		// propOrder too, or JAXB rejects the class. The JSON names stay as given in each
		// JsonProperty.
		@JsonProperty("DAO")
		protected ThreadPoolStatus dao;
		@JsonProperty("Notification")
		protected ThreadPoolStatus notification;
		@JsonProperty("RuleEngine")
		protected ThreadPoolStatus ruleEngine;

		/**
		 * Gets the value of the dao property.
		 * 
		 * @return possible object is {@link ThreadPoolStatus }
		 * 
		 */
		public ThreadPoolStatus getDAO() {
			return dao;
		}

		/**
		 * Sets the value of the dao property.
		 * 
		 * @param value
		 *            allowed object is {@link ThreadPoolStatus }
		 * 
		 */
		public void setDAO(ThreadPoolStatus value) {
			this.dao = value;
		}

		/**
		 * Gets the value of the notification property.
		 * 
		 * @return possible object is {@link ThreadPoolStatus }
		 * 
		 */
		public ThreadPoolStatus getNotification() {
			return notification;
		}

		/**
		 * Sets the value of the notification property.
		 * 
		 * @param value
		 *            allowed object is {@link ThreadPoolStatus }
		 * 
		 */
		public void setNotification(ThreadPoolStatus value) {
			this.notification = value;
		}

		/**
		 * Gets the value of the ruleEngine property.
		 * 
		 * @return possible object is {@link ThreadPoolStatus }
		 * 
		 */
		public ThreadPoolStatus getRuleEngine() {
			return ruleEngine;
		}

		/**
		 * Sets the value of the ruleEngine property.
		 * 
		 * @param value
		 *            allowed object is {@link ThreadPoolStatus }
		 * 
		 */
		public void setRuleEngine(ThreadPoolStatus value) {
			this.ruleEngine = value;
		}

	}

}
