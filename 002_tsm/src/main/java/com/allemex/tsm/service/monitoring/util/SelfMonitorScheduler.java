package com.allemex.tsm.service.monitoring.util;

import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.health.HealthMonitoring;
import com.allemex.tsm.service.monitoring.HealthMonitorService;

import java.util.Map;

import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.SigarProxyCache;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfMonitorScheduler implements Job{
	private static final Logger logger = LoggerFactory.getLogger(SelfMonitorScheduler.class.getName());
	/**
	 * Shared by every job run. The proxy caches Sigar results for 5000 ms, so runs closer together
	 * than that can see the same readings.
	 */
	private static SigarProxy sigar = SigarProxyCache.newInstance(new Sigar(), 5000);

	// Previous network byte total and the time it was read, shared by every job run.
	private static long lastNetworkBytes = -1;
	private static long lastNetworkTime = 0;
	
	private String systemManagerGuid;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.debug("self monitor call");
		Map<String, Object> service = context.getJobDetail().getJobDataMap();
    	HealthMonitorService monitoring = (HealthMonitorService)(service.get("monitoringService"));
    	// Kept in a field because setHealthMonitoring and addMonitoredData read it later in this
    	// run.
    	this.systemManagerGuid = (String)service.get("systemManagerGuid");
    	try {
    		addMonitoredData(monitoring);
		} catch (TSMException e) {
			logger.error("SelfMonitorScheduler - {}", e.getMessage());
		}
	}
	
	/**
	 * Builds the first entry: type 0, status 0, name "LOCAL SYSTEM", then the current resource
	 * usage.
	 */
	private void setHealthMonitoring(HealthMonitoring healthMonitoring) {
		healthMonitoring.setUid(systemManagerGuid);
		healthMonitoring.setType(0L);
		healthMonitoring.setAddress(getServerAddress());
		healthMonitoring.setName("LOCAL SYSTEM");
		healthMonitoring.setStatus(0l);
		// Add the system usage
		getSystemResourceUsage(healthMonitoring);
	}

	// get the local system ip address.
	private String getServerAddress() {
		String address = null;
		try {
		  	for(String networkInterfaceName : sigar.getNetInterfaceList()) {
		  		NetInterfaceConfig duplex = sigar.getNetInterfaceConfig(networkInterfaceName);
				// ignore the localhost/full duplex ip address (Ex 0.0.0.0)
		  		if(!"0.0.0.0".equals(duplex.getAddress()) && !"127.0.0.1".equals(duplex.getAddress())){
		  			address = duplex.getAddress();
		  			break;
		  		}
		  	}
		} catch (SigarException e) {
			e.printStackTrace();
		}
		return address;
	}
	
	// adding the monitored data to the monitoring service
	private void addMonitoredData(HealthMonitorService monitoringService) {
		try {
			Map<String, HealthMonitoring> systemManagerCache = monitoringService.getSystemManagerMonitoringCache();
			HealthMonitoring healthMonitoring = new HealthMonitoring();
			// An empty cache gets a freshly built entry. Otherwise every cached entry is refreshed
			// in place, and the last one visited is the one passed on.
			if(systemManagerCache.isEmpty()) {
				// Create the very first entry (system manager)
				setHealthMonitoring(healthMonitoring);
			} else {
				for(String sessionId : systemManagerCache.keySet()) {
					healthMonitoring = getSystemResourceUsage(systemManagerCache.get(sessionId));
				}
			}
			// Stored under systemManagerGuid, whichever cached session entry was refreshed.
			monitoringService.addMonitoredData(this.systemManagerGuid, healthMonitoring.getType(), healthMonitoring);
		} catch (TSMException e) {
			logger.error("SelfMonitor Exception while inserting component monitoring data {}" , e.getMessage());
		}
	}

	/* Get the disk usage, isCPU_Processor busy, isMemory_avg, isNetwork_avg, isNetwork_total, current time */

	private HealthMonitoring getSystemResourceUsage(HealthMonitoring healthMonitoring) {
		// A failing reading skips the setters after it. Fields set before the failure keep their
		// new values and the rest keep their old ones.
		try {
			healthMonitoring.setDiskFreePercentage(getFreeDiskBytes());
			healthMonitoring.setDiskTotalSize(getTotalDiskSize());
			healthMonitoring.setDiskFreeSize(getFreeDiskSize());
			healthMonitoring.setNetworkBytesPerSec(getNetworkUsage());
			healthMonitoring.setProcessorUsage(getProcessUseage());
			healthMonitoring.setMemoryUsage(getMemoryUseage());
			// Seconds since the epoch, not milliseconds.
			healthMonitoring.setCurrentTime(System.currentTimeMillis()/1000);
		} catch (Exception e) {
			logger.error("SelfMonitor Exception while inserting component monitoring data {}" , e.getMessage());
		}
		return healthMonitoring;
	}

	/*
	 * Disk free percentage
	 * : The available disk space in percent over all local disks.
	*/
	private double getFreeDiskBytes() throws Exception{
		double sumfreeBytes = 0;
		double sumtotalBytes = 0;
		double returnBytes = 0;

		// Get the file system of the disk.
		org.hyperic.sigar.FileSystem[] fileSystem = sigar.getFileSystemList();
		for (org.hyperic.sigar.FileSystem diskName: fileSystem) {
			// Check if the usage file system.
			// File system type of the disk. FILESYSTEM_TYPE_LOCAL_DISK: Local Disk
			if(diskName.getType() == org.hyperic.sigar.FileSystem.TYPE_LOCAL_DISK) {
				org.hyperic.sigar.FileSystemUsage fileSystemUsage = sigar.getFileSystemUsage(diskName.getDevName());
				// Get the free space of the disk. Return Unit : KB
				double freeBytes = fileSystemUsage.getFree();
				double totalBytes = fileSystemUsage.getTotal();
				sumfreeBytes = sumfreeBytes + freeBytes;
				sumtotalBytes = sumtotalBytes + totalBytes;
			} 
		}
		
		// Percent free over all local disks, e.g. 40 free of 200 total gives 20.0. It is -1 when
		// no local disk reports a size.
		if(sumtotalBytes != 0f) {
			returnBytes = (sumfreeBytes / sumtotalBytes) * 100;
		} else {
			returnBytes = -1f;
		}
		return returnBytes;
	}
	
	private long getFreeDiskSize() throws Exception {
		long sumfreeBytes = 0;

		// Get the file system of the disk.
		org.hyperic.sigar.FileSystem[] fileSystem = sigar.getFileSystemList();
		for (org.hyperic.sigar.FileSystem diskName: fileSystem) {
			// Check if the usage file system.
			// File system type of the disk. FILESYSTEM_TYPE_LOCAL_DISK: Local Disk
			if(diskName.getType() == org.hyperic.sigar.FileSystem.TYPE_LOCAL_DISK) {
				org.hyperic.sigar.FileSystemUsage fileSystemUsage = sigar.getFileSystemUsage(diskName.getDevName());
				// Get the free space of the disk. Return Unit : KB
				double freeBytes = fileSystemUsage.getFree();
				// The running sum is truncated to a whole number on every step.
				sumfreeBytes = (long)(sumfreeBytes + freeBytes);
			} 
		}

		// Sigar reports KB, so this gives MB, e.g. 2097152 KB gives 2048.
		return sumfreeBytes / 1024;
	}

	private long getTotalDiskSize() throws Exception {
		long sumtotalBytes = 0;

		// Get the file system of the disk.
		org.hyperic.sigar.FileSystem[] fileSystem = sigar.getFileSystemList();
		for (org.hyperic.sigar.FileSystem diskName: fileSystem) {
			// Check if the usage file system.
			// File system type of the disk. FILESYSTEM_TYPE_LOCAL_DISK: Local Disk
			if(diskName.getType() == org.hyperic.sigar.FileSystem.TYPE_LOCAL_DISK) {
				org.hyperic.sigar.FileSystemUsage fileSystemUsage = sigar.getFileSystemUsage(diskName.getDevName());
				// Get the total size of the disk. Return Unit : KB
				long totalBytes = fileSystemUsage.getTotal();
				sumtotalBytes = sumtotalBytes + totalBytes;
			} 
		}

		// KB to MB, as in getFreeDiskSize.
		return sumtotalBytes / 1024;
	}
	
	/*
	 * the CPU Usage
	 * : the Jvm Cpu Usage in Process
	*/
	private double getProcessUseage() throws Exception{
		double cpuUsage = -1;

		// CPU percent of this JVM's own process, not of the whole machine.
		ProcCpu cpu = sigar.getProcCpu(sigar.getPid());
		// Calculate the CPU Usage in the system.
		cpuUsage = cpu.getPercent();
		
		return cpuUsage;
	}

	/*
	 * the Memory Usage.
	 * : the used System memory in percent
	*/
	private double getMemoryUseage() throws Exception {
		Mem memory = sigar.getMem();    //the System memory
		double totalMemory = memory.getTotal();
		double usedMemory = memory.getUsed();
		
		double returnMemory = 0;
		if(totalMemory != 0f) {
			// e.g. 6 GB used of 8 GB total gives 75.0. It is -1 if the total is 0.
			returnMemory = (usedMemory / totalMemory) * 100;
		} else {
			returnMemory = -1f;
		}
		
		return returnMemory;
	}

	/* Network Usage
	 * 
	 * the System Network Usage.
	 * 
	 */

	private double getNetworkUsage() throws Exception {
	  	// -1 when Sigar lists no interfaces or there is no earlier reading to compare with.
	  	double netSpeed = -1;
	  	long totalBytes = 0;

	  	for(String networkInterfaceName : sigar.getNetInterfaceList()) {
	  		NetInterfaceStat stat = sigar.getNetInterfaceStat(networkInterfaceName);
	  		NetInterfaceConfig duplex = sigar.getNetInterfaceConfig(networkInterfaceName);
			
			// ignore the localhost/full duplex ip address (Ex 0.0.0.0)
	  		if(!"0.0.0.0".equals(duplex.getAddress()) && !"127.0.0.1".equals(duplex.getAddress())){
			
				long rxBytes = stat.getRxBytes();
				long txBytes = stat.getTxBytes();
				totalBytes = totalBytes + rxBytes + txBytes;
			}
			
			// Set once an interface is listed; the rate is worked out after the loop.
			netSpeed = 0;
	  	}
	  	// Bytes per second since the previous reading of the received plus sent totals.
	  	synchronized (SelfMonitorScheduler.class) {
	  		long now = System.currentTimeMillis();
	  		if(netSpeed != -1) {
	  			if(lastNetworkBytes >= 0 && totalBytes >= lastNetworkBytes && now > lastNetworkTime) {
	  				netSpeed = (totalBytes - lastNetworkBytes) * 1000.0 / (now - lastNetworkTime);
	  			} else {
	  				netSpeed = -1;
	  			}
	  			lastNetworkBytes = totalBytes;
	  			lastNetworkTime = now;
	  		}
	  	}
	
	  return netSpeed;
	}
	
}
