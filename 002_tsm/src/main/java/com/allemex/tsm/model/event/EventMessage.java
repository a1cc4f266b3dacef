/*
 * Holds one event as it is read from or written to JSON, with PascalCase keys mapped through
 * Jackson annotations and local-only fields marked to be ignored. Conversion methods copy the
 * event into other shapes: a LogMessage with millisecond times, a UserLogMessage for a
 * confirmation record, an EventJSON with second times, and a MsgCMSLogConfirmAnnouncement. Times
 * may arrive in seconds or milliseconds. The two single-value converters tell them apart by size,
 * and the two no-argument converters apply them to the fields in place and return this for
 * chaining. The parameter list is created on first add.
 */
package com.allemex.tsm.model.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.domain.UserLogMessage;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.mq.EventJSON;
import com.allemex.tsm.model.mq.MsgCMSLogConfirmAnnouncement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Nested events are the same class, so a related event can carry its own parameters and events in
 * turn.
 */
public class EventMessage {

	/**
	 * toString prints this only when it is non-zero.
	 */
	@JsonProperty("Operation")
	protected int operation;

	@JsonProperty("ID")
	protected String id;

	@JsonProperty("Type")
	protected int type;

	@JsonProperty("SourceType")
	protected int sourceType;

	@JsonProperty("TypeID")
	private String typeID;

	@JsonProperty("SubType")
	protected int subType;

	@JsonProperty("Classification")
	protected String classification;

	@JsonProperty("Status")
	protected int status;

	/**
	 * May hold seconds or milliseconds; zero means unset and is left as zero by the in-place
	 * converters.
	 */
	@JsonProperty("OccurrenceTime")
	protected long occurrenceTime;

	@JsonProperty("DetectionTime")
	protected long detectionTime;

	/**
	 * Boxed so that null can mean not confirmed; convertNewEvent sets it back to null.
	 */
	@JsonProperty("ConfirmTime")
	protected Long confirmTime;

	@JsonProperty("UserUID")
	protected String userUID;

	@JsonProperty("UserID")
	protected String userID;

	@JsonProperty("SessionID")
	protected String sessionID;

	@JsonProperty("ResultKeyword")
	protected String resultKeyword;

	@JsonProperty("ResultDescription")
	protected String resultDescription;

	@JsonProperty("GroupID")
	protected String groupID;

	@JsonProperty("SourceID")
	protected String sourceID;

	@JsonProperty("SourceName")
	protected String sourceName;

	@JsonProperty("SourceTypeName")
	protected String sourceTypeName;

	@JsonProperty("SourceIpAddress")
	protected String sourceIpAddress;

	@JsonProperty("SourceParentID")
	protected String sourceParentID;

	@JsonProperty("SourceParentName")
	protected String sourcePName;

	@JsonProperty("SystemUuid")
	protected String systemUuid;

	@JsonProperty("ParentSystemUuid")
	protected String parentSystemUuid;

	/**
	 * Related events; getLogMessage copies only their ids.
	 */
	@JsonProperty("event")
	protected List<EventMessage> event;

	/**
	 * Null until the first addParameter call or setParameter; every reader checks for null first.
	 */
	@JsonProperty("Parameter")
	protected List<Parameter> parameter;

	/**
	 * Not sent in JSON; toString prints it when it is set.
	 */
	@JsonIgnore
	public Date regTime;

	/**
	 * Defaults to "WEB", so toString prints a From line unless this is set to null.
	 */
	@JsonIgnore
	private String from = "WEB";

	@JsonIgnore
	private long filterType;

	@JsonIgnore
	private boolean scheduled = false;

	@JsonIgnore
	private String name;
	
	@JsonIgnore
	private boolean notified = false;
		
	@JsonIgnore
	String explanation;
		
	@JsonIgnore
	protected String siteId;

	/**
	 * Status values are distinct powers of two (1, 2, 4, 16, 32); getStatusDescription matches
	 * them only one at a time.
	 */
	@JsonIgnore
	public static final int CMS_LOG = 1;

	@JsonIgnore
	public static final int CMS_NEW = 2;

	@JsonIgnore
	public static final int CMS_TRANSFER = 4;

	@JsonIgnore
	public static final int CMS_CONFIRM = 16;

	@JsonIgnore
	public static final int CMS_CLOSE = 32;

	/**
	 * Repeats the status values so they can be referred to as a group through this interface.
	 */
	public static interface LogStatus
	{
		
		public static final int CMS_LOG = 1;
		
		public static final int CMS_NEW = 2;
		

		/** TRANSFER : Ready to transfer */
		public static final int CMS_TRANSFER = 4;

		/** CONFIRM : already confirmed */
		public static final int CMS_CONFIRM = 16;

		/** CLOSE : closed */
		public static final int CMS_CLOSE = 32;

		
	}

	/**
	 * Distinct single-bit long values, so they can be combined with bitwise OR.
	 */
	@JsonIgnore
	public static final long CMS_UTCTIME = 0x01;
	
	@JsonIgnore
	public static final long CMS_LOCALTIME = 0x02;
	
	@JsonIgnore
	public static final long CMS_CONFIRMTIME = 0x04;

	public EventMessage() {
	}

	/**
	 * Sets only these eleven fields through their setters; every other field keeps its default, so
	 * confirmTime stays null and from stays "WEB".
	 */
	public EventMessage(String id, int operation, String classification, int type, int subType, int status,
						int sourceType, String sourceID, String sourceParentID, long detectionTime, long occurrenceTime) {
		this.setId(id);
		this.setOperation(operation);
		this.setClassification(classification);
		this.setType(type);
		this.setSubType(subType);
		this.setStatus(status);
		this.setSourceType(sourceType);
		this.setSourceID(sourceID);			// device uid
		this.setSourceParentID(sourceParentID);
		this.setDetectionTime(detectionTime);
		this.setOccurrenceTime(occurrenceTime);
	}

	/**
	 * Needs an exact match with one status constant; status 2 gives "New", while 0 or a combined
	 * value such as 6 gives "".
	 */
	@JsonIgnore
	public String getStatusDescription() {

		String description = "";
	 
		if (this.status == CMS_LOG)
		{
			description = "Log";
		}
		else if (this.status == CMS_NEW)
		{
			description = "New";
		}
		else if (this.status == CMS_TRANSFER)
		{
			description = "Transfer";
		}
		else if (this.status == CMS_CONFIRM)
		{
			description = "Confirmed";
		}
		else if (this.status == CMS_CLOSE)
		{
			description = "Closed";
		}
		
		return description;
	}
	
	/**
	 * Creates the list on first use; a key that is already present is appended again, not
	 * replaced.
	 */
	@JsonIgnore
	public void addParameter(Parameter param) {

		if (this.getParameter() == null) {
			this.setParameter(new ArrayList<Parameter>());
		}
		this.getParameter().add(param);
	}

	/**
	 * Wraps the pair in a new Parameter and then adds it the same way as the overload above.
	 */
	@JsonIgnore
	public void addParameter(String key, String value) {

		Parameter param = new Parameter(key, value);
		if (this.getParameter() == null) {
			this.setParameter(new ArrayList<Parameter>());
		}
		this.getParameter().add(param);
	}

	/**
	 * Times are normalised to milliseconds, for example a detection time of 1700000000 seconds
	 * becomes 1700000000000, and an unset confirmTime becomes 0.
	 */
	@JsonIgnore
	public LogMessage getLogMessage() {

		// ID
		LogMessage log = new LogMessage();
		log.setGuid(this.getId());

		// Classify
		log.setLogType(this.getType());
		log.setLogSubType(this.getSubType());
		log.setLogCategory(this.getSourceType());
		log.setLogExplanation(this.getExplanation());
		// Status
		log.setStatus(this.getStatus());

		// Time
		log.setOccurrenceTime(convertTimeToMillisecond(this.getOccurrenceTime()));
		log.setDetectionTime(convertTimeToMillisecond(this.getDetectionTime()));
		// Built from the value already converted on the line above, so the Date gets milliseconds
		// even when the event held seconds.
		log.setDetectionDateTime(new Date(log.getDetectionTime()));
		log.setConfirmTime(convertTimeToMillisecond(this.getConfirmTime()));
		// When confirmTime is null the stored value is 0, so this Date is the epoch and not null.
		log.setConfirmDateTime(new Date(log.getConfirmTime()));

		// Source
		log.setSourceUid(this.getSourceID());
		log.setSourceName(this.getSourceName());

		log.setSourcePid(this.getSourceParentID());
		log.setSourcePName(this.getSourcePName());
		
		log.setSourceParentSystemUuid(this.getParentSystemUuid());
		log.setSourceSystemUuid(this.getSystemUuid());

		log.setSourceTypeName( this.getSourceTypeName());
		log.setSourceIpAddress( this.getSourceIpAddress());
		
		// User
		log.setUserUid(this.getUserUID());
		log.setUserId(this.getUserID());
		log.setUserGroupUid(this.getGroupID());
		log.setUserKeyword(this.getResultKeyword());
		log.setUserDescription(this.getResultDescription());

		// Relate
		if (this.getEvent() != null) {
			// Only the ids of related events are kept; their other fields are dropped.
			for (EventMessage e : this.getEvent()) {
				log.getRelatedEvent().add(e.getId());
			}
		}

		// Parameter
		if (this.getParameter() != null) {
			for (EventMessage.Parameter param : this.getParameter()) {
				log.putParam(param.getKey(), param.getValue());
			}
		}
		
		return log;
	}

	/**
	 * The confirmation time is stamped with the current clock in milliseconds; the event's own
	 * confirmTime is not used.
	 */
	@JsonIgnore
	public UserLogMessage getUserLogMessage() {

		UserLogMessage log = new UserLogMessage();
		log.setLogId(this.getId());
		log.setConfirmTime(System.currentTimeMillis());
		log.setStatus(this.getStatus());
		log.setUserDescription(this.getResultDescription());
		log.setUserGroupUid(this.getGroupID());
		log.setUserKeyword(this.getResultKeyword());
		log.setUserId(this.getUserID());
		log.setUserUid(this.getUserUID());

		return log;
	}

	// Resets the event to the new, unconfirmed state
	@JsonIgnore
	public EventMessage convertNewEvent() 
	{
		setStatus(CMS_NEW);
		setResultDescription(null);	
		setConfirmTime(null);
		
		return this;
	}

	@JsonIgnore
	public EventMessage convertTimeToMillisecond() 
	{
		if (this.getOccurrenceTime() != 0)
			this.setOccurrenceTime(convertTimeToMillisecond(this.getOccurrenceTime()));
		if (this.getDetectionTime() != 0)
			this.setDetectionTime(convertTimeToMillisecond(this.getDetectionTime()));
		if(this.getConfirmTime() != null)
			this.setConfirmTime(convertTimeToMillisecond(this.getConfirmTime()));

		return this;
	}

	@JsonIgnore
	public EventMessage convertTimeToSecond() 
	{
		if (this.getOccurrenceTime() != 0)
			this.setOccurrenceTime(convertTimeToSecond(this.getOccurrenceTime()));
		if (this.getDetectionTime() != 0)
			this.setDetectionTime(convertTimeToSecond(this.getDetectionTime()));
		if(this.getConfirmTime() != null && this.getConfirmTime() != 0)
			this.setConfirmTime(convertTimeToSecond(this.getConfirmTime()));

		return this;
	}
		
	/**
	 * Builds a multi-line dump for logs. Id, source type, type, status, source ids and detection
	 * time are always printed, while the other fields appear only when they are set. The names
	 * come from EventConstant lookups on sourceType and type.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("ID : ").append(this.getId()).append("\n\t");
		sb.append("SourceType : ").append(this.getSourceType()).append("(").append(EventConstant.getSourceName(this.getSourceType())).append(")").append("\n\t");
		sb.append("Type : ").append(this.getType()).append("(").append(EventConstant.getNameEvent(this.getSourceType(), this.getType())).append(")").append("\n\t");
		sb.append("Status : ").append(this.getStatus()).append("\n\t");
		sb.append("SourceID : ").append(this.getSourceID()).append("\n\t");
		sb.append("SourcePID : ").append(this.getSourceParentID()).append("\n\t");
		sb.append("DetectT : ").append(this.getDetectionTime()).append("\n\t");
		
		if (this.getResultDescription() != null && this.getResultDescription().length() != 0) {
			sb.append("Description : ").append(this.getResultDescription()).append("\n\t");
		}
		if (this.getResultKeyword() != null && this.getResultKeyword().length() != 0) {
			sb.append("Result : ").append(this.getResultKeyword()).append("\n\t");
		}
		if (this.getSessionID() != null && this.getSessionID().length() != 0) {
			sb.append("Session : ").append(this.getSessionID()).append("\n\t");
		}
		if (this.getUserID() != null && this.getUserID().length() != 0) {
			sb.append("UserID : ").append(this.getUserID()).append("\n\t");
		}
		if (this.getGroupID() != null) {
			sb.append("GroupID : ").append(this.getGroupID()).append("\n\t");
		}
		if (this.getOccurrenceTime() != 0) {
			sb.append("OccurrT : ").append(this.getOccurrenceTime()).append("\n\t");
		}
		if (this.getConfirmTime() != null && this.getConfirmTime() != 0) {
			sb.append("ConfirmT : ").append(this.getConfirmTime() != null ? this.getConfirmTime() : 0)
					.append("\n\t");
		}
		if (this.getRegTime() != null) {
			sb.append("RegTT : ").append(this.getRegTime()).append("\n\t");
		}
		if (this.getOperation() != 0) {
			sb.append("Oper : ").append(this.getOperation()).append("\n\t");
		}
		if (this.getFrom() != null) {
			sb.append("From : ").append(this.getFrom()).append("\n\t");
		}
		// Each pair is written as key=value/, so the output ends with a trailing slash.
		if (this.getParameter() != null && this.getParameter().size() != 0) {
			sb.append("Param : ");
			for (EventMessage.Parameter param : this.getParameter()) {
				sb.append(param.getKey()).append("=").append(param.getValue()).append("/");
			}
		}
		
		return sb.toString();
	}

	@JsonIgnore
	public long convertTimeToSecond(Long time) 
	{
		if (time == null || time < 0) return 0;

		if (time != 0 && time > 9999999999L && time < 9999999999999L) {
			time = time / 1000;
		}
		return time;
	}

	@JsonIgnore
	public long convertTimeToMillisecond(Long time) 
	{
		if (time == null || time < 0) return 0;

		if (time != 0 && time < 9999999999L) {
			time = time * 1000;	// to milisecond
		}
		return time;
	}

	@JsonIgnore
	public EventJSON convertToEventJSON() 
	{
		EventJSON eventJSON = new EventJSON();

		eventJSON.setId(this.getId());
		eventJSON.setStatus(this.getStatus());
		// Time
		eventJSON.setOccurrenceTime(convertTimeToSecond(this.getOccurrenceTime()));
		eventJSON.setDetectionTime(convertTimeToSecond(this.getDetectionTime()));
		// Source
		eventJSON.setSourceID(this.getSourceID());
		eventJSON.setSourcePID(this.getSourceParentID());
		eventJSON.setSourceType(this.getSourceType());
		eventJSON.setType(this.getType());
		eventJSON.setSystemUuid(this.getSystemUuid());
		// Parameter
		eventJSON.setParameter(new HashMap<>());
		if (this.getParameter() != null) {
			for (EventMessage.Parameter param : this.getParameter()) {
				eventJSON.putParameter(param.getKey(), param.getValue());
			}
		}
		// USER정보
		if (this.getUserID() != null && !this.getUserID().equals("")) {
			// Added after the list parameters under the key "userID"; a null or empty user id is
			// left out.
			eventJSON.putParameter("userID", this.getUserID());
		}
		// A subType of 0 is treated as absent and left out.
		if (this.getSubType() != 0) {
			eventJSON.putParameter("subType", String.valueOf(this.getSubType()));
		}

		return eventJSON;
	}

	@JsonIgnore
	public MsgCMSLogConfirmAnnouncement getEventNotification() {

		MsgCMSLogConfirmAnnouncement eventNotiModel = new MsgCMSLogConfirmAnnouncement();
		eventNotiModel.setLogID(this.getId());
		eventNotiModel.setClassName(this.getClassification());
		eventNotiModel.setUserID(this.getUserID());
		eventNotiModel.setKeyword(this.getResultKeyword());
		eventNotiModel.setDescription(this.getResultDescription());
		eventNotiModel.setLogType(this.getSourceType());
		eventNotiModel.setSubType(this.getType());
		eventNotiModel.setUid(this.getSourceID());
		eventNotiModel.setDeviceUID(this.getSourceID());
		eventNotiModel.setConfirmTime(this.convertTimeToSecond(this.getConfirmTime()));
		eventNotiModel.setLogStatus(this.getStatus());
		eventNotiModel.setResCode(0L);

		// Parameter
		if (this.getParameter() != null) {
			for (EventMessage.Parameter param : this.getParameter()) {

				MsgCMSLogConfirmAnnouncement.Parameter paramNoti = new MsgCMSLogConfirmAnnouncement.Parameter();
				paramNoti.setKey(param.getKey());
				paramNoti.setValue(param.getValue());

				// The target list is created only when at least one parameter exists.
				if (eventNotiModel.getParameter() == null) {
					eventNotiModel.setParameter(new ArrayList<>());
				}
				eventNotiModel.getParameter().add(paramNoti);
			}
		}

		return eventNotiModel;
	}

	/**
	 * One key/value pair, written in JSON as Key and Value.
	 */
	public static class Parameter {

		@JsonProperty("Key")
		protected String key;

		@JsonProperty("Value")
		protected String value;

		public Parameter() {
		}

		public Parameter(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public int getOperation() {
		return operation;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getSourceType() {
		return sourceType;
	}

	public String getTypeID() {
		return typeID;
	}

	public int getSubType() {
		return subType;
	}

	public String getClassification() {
		return classification;
	}

	public int getStatus() {
		return status;
	}

	public long getOccurrenceTime() {
		return occurrenceTime;
	}

	public long getDetectionTime() {
		return detectionTime;
	}

	public Long getConfirmTime() {
		return confirmTime;
	}

	public String getUserUID() {
		return userUID;
	}

	public String getUserID() {
		return userID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getResultKeyword() {
		return resultKeyword;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getSourceID() {
		return sourceID;
	}
	
	public String getSourceName() {
		return sourceName;
	}

	public String getSourceTypeName() {
		return sourceTypeName;
	}

	public String getSourceIpAddress() {
		return sourceIpAddress;
	}
	
	public String getSourceParentID() {
		return sourceParentID;
	}

	public String getSourcePName() {
		return sourcePName;
	}

	public String getSystemUuid() {
		return systemUuid;
	}

	public String getParentSystemUuid() {
		return parentSystemUuid;
	}

	public List<EventMessage> getEvent() {
		return event;
	}

	public List<Parameter> getParameter() {
		return parameter;
	}
	

	public Date getRegTime() {
		return regTime;
	}

	public String getFrom() {
		return from;
	}

	public long getFilterType() {
		return filterType;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public String getName() {
		return name;
	}

	public boolean isNotified() {
		return notified;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setOccurrenceTime(long occurrenceTime) {
		this.occurrenceTime = occurrenceTime;
	}

	public void setDetectionTime(long detectionTime) {
		this.detectionTime = detectionTime;
	}

	public void setConfirmTime(Long confirmTime) {
		this.confirmTime = confirmTime;
	}

	public void setUserUID(String userUID) {
		this.userUID = userUID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setResultKeyword(String resultKeyword) {
		this.resultKeyword = resultKeyword;
	}

	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setSourceTypeName(String sourceTypeName) {
		this.sourceTypeName = sourceTypeName;
	}

	public void setSourceIpAddress(String sourceIpAddress) {
		this.sourceIpAddress = sourceIpAddress;
	}
	
	public void setSourceParentID(String sourceParentID) {
		this.sourceParentID = sourceParentID;
	}

	public void setSourcePName(String sourcePName) {
		this.sourcePName = sourcePName;
	}

	public void setSystemUuid(String systemUuid) {
		this.systemUuid = systemUuid;
	}

	public void setParentSystemUuid(String parentSystemUuid) {
		this.parentSystemUuid = parentSystemUuid;
	}

	public void setEvent(List<EventMessage> event) {
		this.event = event;
	}

	public void setParameter(List<Parameter> parameter) {
		this.parameter = parameter;
	}

	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFilterType(long filterType) {
		this.filterType = filterType;
	}

	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	
}
