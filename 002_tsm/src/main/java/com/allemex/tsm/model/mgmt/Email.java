/*
 * Plain data holder that Jackson maps to and from a JSON object with a mail subject, sender name,
 * address and server, login fields, port and interval, plus receivers under "EMAILRECEIVER".
 * Getters and setters only read or assign fields, so nothing is validated, defaulted or derived
 * here.
 */
package com.allemex.tsm.model.mgmt;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Email
{
	/**
	 * The key is spelled "UID" in capitals, unlike the "Uid" key HealthMonitoring uses, so
	 * payloads for the two classes differ in this key.
	 */
	@JsonProperty("UID")
	protected String uid;

	@JsonProperty("Type")
	protected long type;

	@JsonProperty("ParentUID")
	protected String parentUID;

	@JsonProperty("Name")
	protected String name;

	@JsonProperty("NameExt")
	protected String nameExt;

	@JsonProperty("Description")
	protected String description;

	@JsonProperty("Subject")
	protected String subject;

	@JsonProperty("SenderName")
	protected String senderName;

	@JsonProperty("SenderAddress")
	protected String senderAddress;

	@JsonProperty("SenderServer")
	protected String senderServer;

	/**
	 * useAuthentication and useSSL are longs rather than booleans, so the JSON carries numbers
	 * here, and this class gives no meaning to particular values.
	 */
	@JsonProperty("UseAuthentication")
	protected long useAuthentication;

	@JsonProperty("SenderID")
	protected String senderID;

	/**
	 * Held as a plain string and returned as is; serializing this object writes it out under
	 * "SenderPassword".
	 */
	@JsonProperty("SenderPassword")
	protected String senderPassword;

	/**
	 * Stored as a long with no range check; an absent key leaves it 0.
	 */
	@JsonProperty("SMTPPort")
	protected long smtpPort;

	@JsonProperty("UseSSL")
	protected long useSSL;

	@JsonProperty("SendInterval")
	protected long sendInterval;

	/**
	 * Not initialized, so getEmailreceiver returns null until the setter or Jackson assigns a
	 * list. Callers must check for null before iterating.
	 */
	@JsonProperty("EMAILRECEIVER")
	protected List<EmailReceiver> emailreceiver;

	public String getUid()
	{
		return uid;
	}

	public long getType()
	{
		return type;
	}

	public String getParentUID()
	{
		return parentUID;
	}

	public String getName()
	{
		return name;
	}

	public String getNameExt()
	{
		return nameExt;
	}

	public String getDescription()
	{
		return description;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getSenderName()
	{
		return senderName;
	}

	public String getSenderAddress()
	{
		return senderAddress;
	}

	public String getSenderServer()
	{
		return senderServer;
	}

	public long getUseAuthentication()
	{
		return useAuthentication;
	}

	public String getSenderID()
	{
		return senderID;
	}

	public String getSenderPassword()
	{
		return senderPassword;
	}

	public long getSmtpPort()
	{
		return smtpPort;
	}

	public long getUseSSL()
	{
		return useSSL;
	}

	public long getSendInterval()
	{
		return sendInterval;
	}

	public List<EmailReceiver> getEmailreceiver()
	{
		return emailreceiver;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setType(long type)
	{
		this.type = type;
	}

	public void setParentUID(String parentUID)
	{
		this.parentUID = parentUID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNameExt(String nameExt)
	{
		this.nameExt = nameExt;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public void setSenderAddress(String senderAddress)
	{
		this.senderAddress = senderAddress;
	}

	public void setSenderServer(String senderServer)
	{
		this.senderServer = senderServer;
	}

	public void setUseAuthentication(long useAuthentication)
	{
		this.useAuthentication = useAuthentication;
	}

	public void setSenderID(String senderID)
	{
		this.senderID = senderID;
	}

	public void setSenderPassword(String senderPassword)
	{
		this.senderPassword = senderPassword;
	}

	public void setSmtpPort(long smtpPort)
	{
		this.smtpPort = smtpPort;
	}

	public void setUseSSL(long useSSL)
	{
		this.useSSL = useSSL;
	}

	public void setSendInterval(long sendInterval)
	{
		this.sendInterval = sendInterval;
	}

	public void setEmailreceiver(List<EmailReceiver> emailreceiver)
	{
		this.emailreceiver = emailreceiver;
	}

}
