package com.allemex.tsm.model.event.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.mq.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * JsonRootName applies only when root wrapping is enabled on the mapper.
 */
@JsonRootName("EventMessageNotification")
public class EventMessageNotification {

	@JsonProperty("Operation")
	protected int operation;

	@JsonProperty("ID")
	protected String id;

	@JsonProperty("Type")
	protected long type;

	@JsonProperty("SubType")
	protected int subType;

	@JsonProperty("Classification")
	protected String classification;

	@JsonProperty("Status")
	protected int status;

	@JsonProperty("SourceType")
	protected int sourceType;

	@JsonProperty("UserID")
	protected String userID;

	@JsonProperty("GroupID")
	protected String groupID;

	@JsonProperty("SourceID")
	protected String sourceID;

	@JsonProperty("SourceParentID")
	protected String sourceParentID;

	@JsonProperty("ResultKeyword")
	protected String resultKeyword;

	@JsonProperty("ResultDescription")
	protected String resultDescription;

	@JsonProperty("OccurrenceTime")
	protected Long occurrenceTime;

	@JsonProperty("DetectionTime")
	protected Long detectionTime;

	@JsonProperty("ConfirmTime")
	protected Long confirmTime;

	@JsonProperty("Parameter")
	protected List<Parameter> parameter;

	/**
	 * @return the operation
	 */
	public int getOperation() {
		return operation;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public long getType() {
		return type;
	}

	/**
	 * @return the subType
	 */
	public int getSubType() {
		return subType;
	}

	/**
	 * @return the classification
	 */
	public String getClassification() {
		return classification;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the sourceType
	 */
	public int getSourceType() {
		return sourceType;
	}

	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * @return the groupID
	 */
	public String getGroupID() {
		return groupID;
	}

	/**
	 * @return the sourceID
	 */
	public String getSourceID() {
		return sourceID;
	}

	/**
	 * @return the sourceParentID
	 */
	public String getSourceParentID() {
		return sourceParentID;
	}

	/**
	 * @return the resultKeyword
	 */
	public String getResultKeyword() {
		return resultKeyword;
	}

	/**
	 * @return the resultDescription
	 */
	public String getResultDescription() {
		return resultDescription;
	}

	/**
	 * @return the occurrenceTime
	 */
	public Long getOccurrenceTime() {
		return occurrenceTime;
	}

	/**
	 * @return the detectionTime
	 */
	public Long getDetectionTime() {
		return detectionTime;
	}

	
	
	/**
	 * @return the confirmTime
	 */
	public Long getConfirmTime() {
		return confirmTime;
	}

	/**
	 * @return the parameter
	 */
	public List<Parameter> getParameter() {
		// Returns the list itself; changes made through it affect this object.
		return parameter;
	}

	/**
	 * @param operation
	 *            the operation to set
	 */
	public void setOperation(int operation) {
		this.operation = operation;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(long type) {
		this.type = type;
	}

	/**
	 * @param subType
	 *            the subType to set
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * @param classification
	 *            the classification to set
	 */
	public void setClassification(String classification) {
		this.classification = classification;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param sourceType
	 *            the sourceType to set
	 */
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * @param userID
	 *            the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @param groupID
	 *            the groupID to set
	 */
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	/**
	 * @param sourceID
	 *            the sourceID to set
	 */
	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	/**
	 * @param sourceParentID
	 *            the sourceParentID to set
	 */
	public void setSourceParentID(String sourceParentID) {
		this.sourceParentID = sourceParentID;
	}

	/**
	 * @param resultKeyword
	 *            the resultKeyword to set
	 */
	public void setResultKeyword(String resultKeyword) {
		this.resultKeyword = resultKeyword;
	}

	/**
	 * @param resultDescription
	 *            the resultDescription to set
	 */
	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	/**
	 * @param occurrenceTime
	 *            the occurrenceTime to set
	 */
	public void setOccurrenceTime(Long occurrenceTime) {
		this.occurrenceTime = occurrenceTime;
	}

	/**
	 * @param detectionTime
	 *            the detectionTime to set
	 */
	public void setDetectionTime(Long detectionTime) {
		this.detectionTime = detectionTime;
	}

	
	
	/**
	 * @param confirmTime the confirmTime to set
	 */
	public void setConfirmTime(Long confirmTime) {
		this.confirmTime = confirmTime;
	}

	/**
	 * @param parameter
	 *            the parameter to set
	 */
	public void setParameter(List<Parameter> parameter) {
		this.parameter = parameter;
	}

	/**
	 * Jackson needs this no-argument constructor to build instances when reading JSON.
	 */
	public EventMessageNotification() {
		super();
	}

	/**
	 * Copies every field from the event. The time fields are normalized to seconds below, and each
	 * parameter is copied into a new key/value object.
	 */
	public EventMessageNotification(EventMessage event) {
		super();

		setClassification(event.getClassification());
		setResultDescription(event.getResultDescription());
		setResultKeyword(event.getResultKeyword());
		setUserID(event.getUserID());
		setGroupID(event.getGroupID());
		setId(event.getId());
		setOperation(event.getOperation());
		setSourceID(event.getSourceID());
		setSourceParentID(event.getSourceParentID());
		setSourceType(event.getSourceType());
		setStatus(event.getStatus());
		setSubType(event.getSubType());
		setType(event.getType());
		// times above 9999999999 are taken as milliseconds and converted to seconds
		setOccurrenceTime((event.getOccurrenceTime() > 9999999999L) ? (event.getOccurrenceTime() / 1000L) : event.getOccurrenceTime());
		setDetectionTime((event.getDetectionTime() > 9999999999L) ? (event.getDetectionTime() / 1000L) : event.getDetectionTime());
		
		// A null confirm time is left null here rather than converted.
		if(event.getConfirmTime() != null) {
			setConfirmTime((event.getConfirmTime() > 9999999999L) ? (event.getConfirmTime() / 1000L) : event.getConfirmTime());
		}
		
		if(event.getParameter() != null) {
			for (EventMessage.Parameter param : event.getParameter()) {
				// Parameter is imported, so this fully qualified name is the same type. Only the
				// key and the value are carried over.
				com.allemex.tsm.model.mq.Parameter paramNoti = new com.allemex.tsm.model.mq.Parameter();
				paramNoti.setKey(param.getKey());
				paramNoti.setValue(param.getValue());

				// The list is created only when a first parameter arrives, so an event with an
				// empty parameter list leaves this field null rather than an empty list.
				if (getParameter() == null) {
					setParameter(new ArrayList<Parameter>());
				}

				getParameter().add(paramNoti);
			}
		}
	}
}
