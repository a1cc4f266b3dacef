/*
 * Carries a titled system event with a type code and a description, plus a flag that marks whether
 * it has been notified. The constructor fills the three values through their setters, and the flag
 * starts false.
 */
package com.allemex.tsm.model.event;

public class SystemEventMessage{
	String title ;
	String description ;
	int eventType ;
	
	/**
	 * Starts false; only setNotified changes it.
	 */
	boolean isNotified = false;

	public SystemEventMessage() {
	}

	public SystemEventMessage(String title, int eventType, String description) {
		this.setTitle(title);
		this.setEventType(eventType);
		this.setDescription(description);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getEventType() {
		return eventType;
	}

	public boolean isNotified() {
		return isNotified;
	}
	
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setNotified(boolean isNotified) {
		this.isNotified = isNotified;
	}

	
}
