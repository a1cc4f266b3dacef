/*
 * Maps one mail sender configuration to ssm_email: naming fields, the message subject, SMTP sender
 * settings and a list of EmailReceiverORM recipients. The guid comes from the custom generator
 * class named in the annotation, and the two callbacks stamp createDate and updateDate. Recipients
 * are loaded eagerly and saved or removed with this entity. The foreign key sits on each
 * receiver's email field, so every receiver added to the list also needs setEmail pointing back
 * here.
 */
package com.allemex.tsm.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
@Table(name = "ssm_email")
@OnDelete(action = OnDeleteAction.CASCADE)
public class EmailORM  {
	
	@GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
	@GeneratedValue(generator = "SmUuidGenerator")
	@Id
	private String guid;
	
	private long type;

	private String parentGuid;

	private String name;

	private String nameExt;

	private String description;

	private String subject;
	private String senderName;
	private String senderAddress;
	private String senderServer;
	/**
	 * Stored as a long rather than a boolean, like useSsl below; which values mean on is up to
	 * callers.
	 */
	private long useAuthentication;
	private String senderId;

	private String senderPassword;
	
	/**
	 * A plain number; no port range is checked here.
	 */
	private long smtpPort;
	private long useSsl;
	private long sendInterval;

	private Date createDate;

	private Date updateDate;

	/**
	 * EAGER means loading an email also fetches all its receivers. With no orphanRemoval, taking a
	 * receiver out of this list leaves its row in the table.
	 */
	@OneToMany(mappedBy = "email", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<EmailReceiverORM> emailreceiverList;

	public EmailORM() {
        // Starting with an empty list lets callers add receivers without a null check.
        this.emailreceiverList = new ArrayList<>();
	}

	@PrePersist
	void firstCreate() {
		// Both fields take the same Date object's instant on insert.
		this.createDate = this.updateDate = new Date();
	}

	@PreUpdate
	void updateAt() {
		// Runs only when Hibernate finds a changed field at flush.
		this.updateDate = new Date();
	}

	public String getGuid() {
		return guid;
	}

	public long getType() {
		return type;
	}

	public String getParentGuid() {
		return parentGuid;
	}

	public String getName() {
		return name;
	}

	public String getNameExt() {
		return nameExt;
	}

	public String getDescription() {
		return description;
	}

	public String getSubject() {
		return subject;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public String getSenderServer() {
		return senderServer;
	}

	public long getUseAuthentication() {
		return useAuthentication;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderPassword() {
		return senderPassword;
	}

	public long getSmtpPort() {
		return smtpPort;
	}

	public long getUseSsl() {
		return useSsl;
	}

	public long getSendInterval() {
		return sendInterval;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public List<EmailReceiverORM> getEmailreceiverList() {
		return emailreceiverList;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameExt(String nameExt) {
		this.nameExt = nameExt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public void setSenderServer(String senderServer) {
		this.senderServer = senderServer;
	}

	public void setUseAuthentication(long useAuthentication) {
		this.useAuthentication = useAuthentication;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderPassword(String senderPassword) {
		this.senderPassword = senderPassword;
	}

	public void setSmtpPort(long smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setUseSsl(long useSsl) {
		this.useSsl = useSsl;
	}

	public void setSendInterval(long sendInterval) {
		this.sendInterval = sendInterval;
	}

	/**
	 * Overwritten by firstCreate on insert.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Passing null here replaces the empty list, and getEmailreceiverList then returns null.
	 */
	public void setEmailreceiverList(List<EmailReceiverORM> emailreceiverList) {
		this.emailreceiverList = emailreceiverList;
	}
}
