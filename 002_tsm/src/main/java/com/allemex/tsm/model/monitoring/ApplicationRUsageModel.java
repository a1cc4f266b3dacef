/*
 * Carries an application's processor and memory usage as two doubles that Jackson maps to the
 * ProcessorUsage and MemoryUsage keys; each starts at 0.0 when its key is absent.
 */
package com.allemex.tsm.model.monitoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ApplicationRUsageModel {
	@JsonProperty("ProcessorUsage")
	protected double processorUsage;
	@JsonProperty("MemoryUsage")
	protected double memoryUsage;

	public double getProcessorUsage() {
		return processorUsage;
	}

	public double getMemoryUsage() {
		return memoryUsage;
	}

	public void setProcessorUsage(double processorUsage) {
		this.processorUsage = processorUsage;
	}

	public void setMemoryUsage(double memoryUsage) {
		this.memoryUsage = memoryUsage;
	}
}
