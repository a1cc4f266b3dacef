/*
 * JPA entity, stored in ssm_federation_request, for a request from another system: its address,
 * name, credentials, mqinfo, requestor and approver ids, a note and an int status. The persistence
 * provider generates the id. Two lifecycle callbacks keep the timestamps: createdtime is set at
 * insert, and updatedtime is set at insert and at every update. Everything else is a plain
 * accessor.
 */
package com.allemex.tsm.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * Persisted federation request from another system; the id is generated on persist.
 */
@Entity
@Table(name = "ssm_federation_request")
public class FederationRequestORM {

	/**
	 * A primitive long, so a new entity reads 0 until the provider assigns an id on persist.
	 */
	@Id
	@GeneratedValue
	private long id;

	private String uuid;
	private String ip;
	private String name;
	private String username;
	/**
	 * Stored and returned exactly as set; nothing here transforms it.
	 */
	private String password;
	private String mqinfo;
	private String requestorid;
	private String approverid;
	private String note;
	/**
	 * Defaults to 0 when never set.
	 */
	private int status;
	private Date createdtime;
	private Date updatedtime;

	/**
	 * Runs just before insert and gives both fields the same Date instance, which overrides any
	 * value passed to the setters.
	 */
	@PrePersist
	void firstCreate() {
		this.createdtime = this.updatedtime = new Date();
	}

	/**
	 * Runs before an update is flushed. Only updatedtime moves, so createdtime keeps its insert
	 * time.
	 */
	@PreUpdate
	void updateAt() {
		this.updatedtime = new Date();
	}

	public long getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getIp() {
		return ip;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getMqinfo() {
		return mqinfo;
	}

	public String getRequestorid() {
		return requestorid;
	}

	public String getApproverid() {
		return approverid;
	}

	public String getNote() {
		return note;
	}

	public int getStatus() {
		return status;
	}

	public Date getCreatedtime() {
		return createdtime;
	}

	public Date getUpdatedtime() {
		return updatedtime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMqinfo(String mqinfo) {
		this.mqinfo = mqinfo;
	}

	public void setRequestorid(String requestorid) {
		this.requestorid = requestorid;
	}

	public void setApproverid(String approverid) {
		this.approverid = approverid;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreatedtime(Date createdtime) {
		this.createdtime = createdtime;
	}

	public void setUpdatedtime(Date updatedtime) {
		this.updatedtime = updatedtime;
	}
}
