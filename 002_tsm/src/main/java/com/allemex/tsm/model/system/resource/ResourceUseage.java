/*
 * Carries resource figures for one process id, a peak and a mean for both CPU and memory, mapped
 * by Jackson to PascalCase keys; the accessors only copy fields.
 */
package com.allemex.tsm.model.system.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResourceUseage {
	@JsonProperty("PID")
	protected long pid;
	@JsonProperty("MaxCpuUseage")
	protected double maxCpuUseage;
	/**
	 * The peak memory is a whole long while the mean is a double, so a mean over samples of 3 and
	 * 4 keeps its fraction as 3.5.
	 */
	@JsonProperty("MaxMemoryUseage")
	protected long maxMemoryUseage;
	/**
	 * Both CPU figures are doubles, so fractional readings survive serialisation unchanged.
	 */
	@JsonProperty("AverageCpuUseage")
	protected double averageCpuUseage;
	@JsonProperty("AverageMemoryUseage")
	protected double averageMemoryUseage;
	public long getPid() {
		return pid;
	}
	public double getMaxCpuUseage() {
		return maxCpuUseage;
	}
	public long getMaxMemoryUseage() {
		return maxMemoryUseage;
	}
	public double getAverageCpuUseage() {
		return averageCpuUseage;
	}
	public double getAverageMemoryUseage() {
		return averageMemoryUseage;
	}
	public void setPid(long pid) {
		this.pid = pid;
	}
	public void setMaxCpuUseage(double maxCpuUseage) {
		this.maxCpuUseage = maxCpuUseage;
	}
	public void setMaxMemoryUseage(long maxMemoryUseage) {
		this.maxMemoryUseage = maxMemoryUseage;
	}
	public void setAverageCpuUseage(double averageCpuUseage) {
		this.averageCpuUseage = averageCpuUseage;
	}
	public void setAverageMemoryUseage(double averageMemoryUseage) {
		this.averageMemoryUseage = averageMemoryUseage;
	}
	
}
