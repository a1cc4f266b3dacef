/*
 * Holds machine-level resource readings as a Jackson bean: total memory, network throughput per
 * second, and the logical disk's free percentage, total size and free size. Each value is stored
 * exactly as received, with no derivation between fields.
 */
package com.allemex.tsm.model.monitoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MachineRUsageModel {
	/**
	 * Memory is counted in bytes as a long, while the disk sizes below are doubles in megabytes.
	 * Compare them only after converting to one unit.
	 */
	@JsonProperty("MemoryTotalBytes")
	protected long memoryTotalBytes;
	@JsonProperty("NetworkBytesPerSec")
	protected double networkBytesPerSec;
	/**
	 * The free percentage is not computed from the megabyte fields, and nothing here keeps the
	 * three consistent. For example, 250 free of 1000 total yields 25 only if the producer sends
	 * 25.
	 */
	@JsonProperty("LogicalDiskFreePercentage")
	protected double logicalDiskFreePercentage;
	@JsonProperty("LogicalDiskTotalMBytes")
	protected double logicalDiskTotalMBytes;
	@JsonProperty("LogicalDiskFreeMBytes")
	protected double logicalDiskFreeMBytes;

	public long getMemoryTotalBytes() {
		return memoryTotalBytes;
	}

	public double getNetworkBytesPerSec() {
		return networkBytesPerSec;
	}

	public double getLogicalDiskFreePercentage() {
		return logicalDiskFreePercentage;
	}

	public double getLogicalDiskTotalMBytes() {
		return logicalDiskTotalMBytes;
	}

	public double getLogicalDiskFreeMBytes() {
		return logicalDiskFreeMBytes;
	}

	public void setMemoryTotalBytes(long memoryTotalBytes) {
		this.memoryTotalBytes = memoryTotalBytes;
	}

	public void setNetworkBytesPerSec(double networkBytesPerSec) {
		this.networkBytesPerSec = networkBytesPerSec;
	}

	public void setLogicalDiskFreePercentage(double logicalDiskFreePercentage) {
		this.logicalDiskFreePercentage = logicalDiskFreePercentage;
	}

	public void setLogicalDiskTotalMBytes(double logicalDiskTotalMBytes) {
		this.logicalDiskTotalMBytes = logicalDiskTotalMBytes;
	}

	public void setLogicalDiskFreeMBytes(double logicalDiskFreeMBytes) {
		this.logicalDiskFreeMBytes = logicalDiskFreeMBytes;
	}

}
