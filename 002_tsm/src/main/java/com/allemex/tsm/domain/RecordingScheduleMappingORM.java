/*
 * Join entity that links a recording schedule to a schedule and tags the link with an event type.
 * It has its own generated numeric id, and nothing here limits a pair to a single row.
 */
package com.allemex.tsm.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
@Table(name="ssm_recording_schedule_mapping")
@OnDelete(action = OnDeleteAction.CASCADE)
public class RecordingScheduleMappingORM {
	@Id @GeneratedValue private long id;
	private long eventType;
	
	/**
	 * This side owns both foreign keys, because the lists in RecordingScheduleORM and ScheduleORM
	 * are mappedBy these fields, so a link is stored only when these references are set.
	 */
	@ManyToOne
	private RecordingScheduleORM recordingSchedule;
	
	@ManyToOne
	private ScheduleORM schedule;

	public long getId() {
		return id;
	}

	public long getEventType() {
		return eventType;
	}

	public RecordingScheduleORM getRecordingSchedule() {
		return recordingSchedule;
	}

	public ScheduleORM getSchedule() {
		return schedule;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setEventType(long eventType) {
		this.eventType = eventType;
	}

	public void setRecordingSchedule(RecordingScheduleORM recordingSchedule) {
		this.recordingSchedule = recordingSchedule;
	}

	public void setSchedule(ScheduleORM schedule) {
		this.schedule = schedule;
	}
}
