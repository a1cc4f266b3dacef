package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class SsmDdns {
	/**
	 * AUTO lets the persistence provider choose how ids are generated.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private int id;
	private String ddnsId;
	private int enable;
	private int status;
	public int getId() {
		return id;
	}
	public String getDdnsId() {
		return ddnsId;
	}
	public int getEnable() {
		return enable;
	}
	public int getStatus() {
		return status;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDdnsId(String ddnsId) {
		this.ddnsId = ddnsId;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
