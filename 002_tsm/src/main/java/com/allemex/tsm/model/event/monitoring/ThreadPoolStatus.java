package com.allemex.tsm.model.event.monitoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ThreadPoolStatus complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThreadPoolStatus", propOrder = { "poolSize", "activeCount",
		"taskCount", "completedTaskCount", "corePoolSize",
		"maximumPoolSize", "largestPoolSize", "queueSize" })
public class ThreadPoolStatus {

	// Every field is a wrapper type, so a value absent from the input stays null instead of
	// reading as 0. Callers that unbox a getter result must check for null first, or they get a
	// NullPointerException. Field names must stay in step with propOrder on the class, and JSON
	// names come only from the JsonProperty values.
	@JsonProperty("PoolSize")
	protected Integer poolSize;
	@JsonProperty("ActiveCount")
	protected Integer activeCount;
	// The task counts and the queue size are Long while the pool sizes are Integer. A count above
	// Integer.MAX_VALUE (2147483647) still fits here, so keep these widths when changing types.
	@JsonProperty("TaskCount")
	protected Long taskCount;
	@JsonProperty("CompletedTaskCount")
	protected Long completedTaskCount;
	@JsonProperty("CorePoolSize")
	protected Integer corePoolSize;
	@JsonProperty("MaximumPoolSize")
	protected Integer maximumPoolSize;
	@JsonProperty("LargestPoolSize")
	protected Integer largestPoolSize;
	@JsonProperty("QueueSize")
	protected Long queueSize;

	/**
	 * Gets the value of the poolSize property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPoolSize() {
		return poolSize;
	}

	/**
	 * Sets the value of the poolSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPoolSize(Integer value) {
		// Accepts null, which clears the value so it reads as absent again.
		this.poolSize = value;
	}

	/**
	 * Gets the value of the activeCount property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getActiveCount() {
		return activeCount;
	}

	/**
	 * Sets the value of the activeCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setActiveCount(Integer value) {
		this.activeCount = value;
	}

	/**
	 * Gets the value of the taskCount property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getTaskCount() {
		return taskCount;
	}

	/**
	 * Sets the value of the taskCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setTaskCount(Long value) {
		this.taskCount = value;
	}

	/**
	 * Gets the value of the completedTaskCount property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getCompletedTaskCount() {
		return completedTaskCount;
	}

	/**
	 * Sets the value of the completedTaskCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setCompletedTaskCount(Long value) {
		this.completedTaskCount = value;
	}

	/**
	 * Gets the value of the corePoolSize property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getCorePoolSize() {
		return corePoolSize;
	}

	/**
	 * Sets the value of the corePoolSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setCorePoolSize(Integer value) {
		this.corePoolSize = value;
	}

	/**
	 * Gets the value of the maximumPoolSize property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaximumPoolSize() {
		return maximumPoolSize;
	}

	/**
	 * Sets the value of the maximumPoolSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaximumPoolSize(Integer value) {
		this.maximumPoolSize = value;
	}

	/**
	 * Gets the value of the largestPoolSize property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getLargestPoolSize() {
		return largestPoolSize;
	}

	/**
	 * Sets the value of the largestPoolSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setLargestPoolSize(Integer value) {
		this.largestPoolSize = value;
	}

	/**
	 * Gets the value of the queueSize property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getQueueSize() {
		return queueSize;
	}

	/**
	 * Sets the value of the queueSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setQueueSize(Long value) {
		this.queueSize = value;
	}

}
