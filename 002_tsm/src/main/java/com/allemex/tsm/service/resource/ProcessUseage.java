package com.allemex.tsm.service.resource;

import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.SigarProxyCache;
import org.hyperic.sigar.cmd.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUseage  {
	
	long pid = 0;
	long procMemUseage;
	String procCpuPercent;
	ResourceService resourceService = new ResourceService();
	Sigar sigarImpl = new Sigar();
	/**
	 * The proxy caches Sigar results for 5000 ms, so repeated calls within that window return the
	 * same values.
	 */
	SigarProxy sigar = SigarProxyCache.newInstance(sigarImpl, 5000);	
	private static final int SLEEP_TIME = 5000;
	private static final Logger logger = LoggerFactory
	            .getLogger(ProcessUseage.class.getPackage().getName());
			
	public long getPid() {
		return pid;
	}
	
	
	public long getProcMemUseage() {	
		return procMemUseage;
	}
	
	public String getProcCpuPercent() {
		return procCpuPercent;
	}
	
	public void setPid(long pid){
		this.pid = pid;
	}
	
	public void setProcMemUseage(long procMemUseage){
		this.procMemUseage = procMemUseage;
	}
	
	public void setProcCpuPercent(String procCpuPercent){
		this.procCpuPercent = procCpuPercent; 
	}

	public void setCurrentProcessPid() {
		try {
			long[] pids = Shell.getPids(sigar, new String[]{});
			// Takes the first pid returned. On SigarException pid stays 0.
			pid = pids[0];
		} catch (SigarException e) {
			e.printStackTrace();
		}
	}
	
	public void getProcessUseage() throws Exception {

		ProcCpu cpu = sigar.getProcCpu(pid);
		// CPU is formatted as percent text such as "12.5%" and parsed back to 12.5 before insert.
		procCpuPercent = CpuPerc.format(cpu.getPercent());

		ProcMem mem = sigar.getProcMem(pid);
		// KB 단위
		procMemUseage = mem.getResident()/1024;

		// Each call inserts one sample row.
		resourceService.insertResourceInfo(pid,procMemUseage, Double.parseDouble(procCpuPercent.replace("%", "")));
	}
	
	public void displayResources(){
		logger.debug("PROCESS PID : " + pid);
		logger.debug("PROCESS CPU : " + procCpuPercent);
		logger.debug("PROCESS MEM : " + procMemUseage+"KB");
	}	
}
