/*
 * Carries one event's fields between JSON and code, with free-form parameters in a string map.
 * convertToEventMessage copies the scalar fields and each parameter entry into a new EventMessage.
 * putParameter builds the map the first time it is needed.
 */
package com.allemex.tsm.model.event.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.allemex.tsm.model.event.EventMessage;

import java.util.HashMap;
import java.util.Map;

public class EventJSON {
	protected String id;
	protected int type;
	protected int status;
	protected String sourceID;
	// 부모 오브젝트 ID
	protected String sourcePID;
	protected int sourceType;
	protected long occurrenceTime;
	protected long detectionTime;
	protected String systemUuid;
	
	/**
	 * Serialized under the JSON name "Parameter". It stays null until putParameter or setParameter
	 * supplies a map.
	 */
	@JsonProperty("Parameter")
	private Map<String, String> parameter;

	/**
	 * Builds a new EventMessage on each call; the parent ID here becomes the message's source
	 * parent ID.
	 */
	public EventMessage convertToEventMessage() {
		EventMessage eventMsg = new EventMessage();
		eventMsg.setId(getId());
		eventMsg.setSourceType(getSourceType());
		eventMsg.setType(getType());
		// The status field of this object is not copied; every converted message starts as
		// CMS_NEW.
		eventMsg.setStatus(EventMessage.CMS_NEW);
		eventMsg.setSourceID(getSourceID());
		eventMsg.setSourceParentID(getSourcePID());
		eventMsg.setOccurrenceTime(getOccurrenceTime());
		eventMsg.setDetectionTime(getDetectionTime());
		eventMsg.setSystemUuid(getSystemUuid());
		
		// A null map adds no parameters to the message.
		if(getParameter() != null) {
			for(Map.Entry<String, String> entry: getParameter().entrySet()) {
				eventMsg.addParameter(entry.getKey(), entry.getValue());
			}
		}
		
		return eventMsg;
	}

	/**
	 * Creates a HashMap on first use, so a key that is already present has its value replaced.
	 */
	public void putParameter(String key, String value) {
		if(getParameter() == null) {
			setParameter(new HashMap<String, String>());
		}
		
		getParameter().put(key, value);
	}
	
	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getSourceID() {
		return sourceID;
	}

	public String getSourcePID() {
		return sourcePID;
	}

	public int getSourceType() {
		return sourceType;
	}

	public long getOccurrenceTime() {
		return occurrenceTime;
	}

	public long getDetectionTime() {
		return detectionTime;
	}

	public String getSystemUuid() {
		return systemUuid;
	}

	public Map<String, String> getParameter() {
		return parameter;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public void setSourcePID(String sourcePID) {
		this.sourcePID = sourcePID;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setOccurrenceTime(long occurrenceTime) {
		this.occurrenceTime = occurrenceTime;
	}

	public void setDetectionTime(long detectionTime) {
		this.detectionTime = detectionTime;
	}

	public void setSystemUuid(String systemUuid) {
		this.systemUuid = systemUuid;
	}

	/**
	 * The given map is kept by reference, so later putParameter calls write into it.
	 */
	public void setParameter(Map<String, String> parameter) {
		this.parameter = parameter;
	}
}
