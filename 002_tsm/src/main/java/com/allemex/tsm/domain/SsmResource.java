/*
 * Persists one sample of a process's resource use under a sequence-generated id: the process id,
 * memory, a CPU figure and the check time.
 */
package com.allemex.tsm.domain;

import java.sql.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="ssm_resource")
public class SsmResource {
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private long id;
	private long pid;
	private long memory;
	private float cpu;
	/**
	 * checkTime is a java.sql.Date, which JPA maps to an SQL DATE, so only the day is kept and not
	 * the time of day.
	 */
	private Date checkTime;
	public long getId() {
		return id;
	}
	public long getPid() {
		return pid;
	}
	public long getMemory() {
		return memory;
	}
	public float getCpu() {
		return cpu;
	}
	public Date getCheckTime() {
		return checkTime;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setPid(long pid) {
		this.pid = pid;
	}
	public void setMemory(long memory) {
		this.memory = memory;
	}
	public void setCpu(float cpu) {
		this.cpu = cpu;
	}
	public void setCheckTime(Date checkTime) {
		this.checkTime = checkTime;
	}
}
