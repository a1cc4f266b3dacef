/*
 * Plain data holder that Jackson maps to and from a JSON object with capitalized keys such as
 * "Uid" or "DiskFreeSize", one annotated field per key. Each getter and setter only reads or
 * assigns its field, with no checks or derived values, so whatever the JSON or a caller supplies
 * is kept as is. HealthMonitoringList wraps a list of these under the key "HealthMonitoring".
 */
package com.allemex.tsm.model.health;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HealthMonitoring
{
	@JsonProperty("Uid")
	protected String uid;

	@JsonProperty("Name")
	protected String name;

	@JsonProperty("NameExt")
	protected String nameExt;

	@JsonProperty("Address")
	protected String address;

	/**
	 * Numeric primitives stay 0 when their key is absent from the JSON, so a missing status cannot
	 * be told apart from a status of 0.
	 */
	@JsonProperty("Status")
	protected long status;

	/**
	 * Kept exactly as given; no lookup or validation happens in this class.
	 */
	@JsonProperty("ParentUid")
	protected String parentUid;

	@JsonProperty("Type")
	protected long type;

	@JsonProperty("SubType")
	protected long subType;

	@JsonProperty("ProcessorUsage")
	protected double processorUsage;

	@JsonProperty("MemoryUsage")
	protected double memoryUsage;

	@JsonProperty("NetworkBytesPerSec")
	protected double networkBytesPerSec;

	/**
	 * Total size, free size and free percentage are three independent inputs, and nothing
	 * recomputes diskFreePercentage from the two sizes. For example, total 200 and free 50 give 25
	 * here only if the sender also sent 25.
	 */
	@JsonProperty("DiskTotalSize")
	protected long diskTotalSize;

	@JsonProperty("DiskFreeSize")
	protected long diskFreeSize;

	@JsonProperty("DiskFreePercentage")
	protected double diskFreePercentage;

	/**
	 * currentTime and createTime are raw longs with no unit conversion in this class.
	 */
	@JsonProperty("CurrentTime")
	protected long currentTime;

	/**
	 * Unlike the other fields this one is private, so subclasses reach it only through
	 * getCreateTime and setCreateTime, while Jackson still binds it through the annotation.
	 */
	@JsonProperty("CreateTime")
	private long createTime;

	public String getUid()
	{
		return uid;
	}

	public String getName()
	{
		return name;
	}

	public String getNameExt()
	{
		return nameExt;
	}

	public String getAddress()
	{
		return address;
	}

	public long getStatus()
	{
		return status;
	}

	public String getParentUid()
	{
		return parentUid;
	}

	public long getType()
	{
		return type;
	}

	public long getSubType()
	{
		return subType;
	}

	public double getProcessorUsage()
	{
		return processorUsage;
	}

	public double getMemoryUsage()
	{
		return memoryUsage;
	}

	public double getNetworkBytesPerSec()
	{
		return networkBytesPerSec;
	}

	public long getDiskTotalSize()
	{
		return diskTotalSize;
	}

	public long getDiskFreeSize()
	{
		return diskFreeSize;
	}

	public double getDiskFreePercentage()
	{
		return diskFreePercentage;
	}

	public long getCurrentTime()
	{
		return currentTime;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNameExt(String nameExt)
	{
		this.nameExt = nameExt;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setStatus(long status)
	{
		this.status = status;
	}

	public void setParentUid(String parentUid)
	{
		this.parentUid = parentUid;
	}

	public void setType(long type)
	{
		this.type = type;
	}

	public void setSubType(long subType)
	{
		this.subType = subType;
	}

	public void setProcessorUsage(double processorUsage)
	{
		this.processorUsage = processorUsage;
	}

	public void setMemoryUsage(double memoryUsage)
	{
		this.memoryUsage = memoryUsage;
	}

	public void setNetworkBytesPerSec(double networkBytesPerSec)
	{
		this.networkBytesPerSec = networkBytesPerSec;
	}

	public void setDiskTotalSize(long diskTotalSize)
	{
		this.diskTotalSize = diskTotalSize;
	}

	public void setDiskFreeSize(long diskFreeSize)
	{
		this.diskFreeSize = diskFreeSize;
	}

	public void setDiskFreePercentage(double diskFreePercentage)
	{
		this.diskFreePercentage = diskFreePercentage;
	}

	public void setCurrentTime(long currentTime)
	{
		this.currentTime = currentTime;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}
}
