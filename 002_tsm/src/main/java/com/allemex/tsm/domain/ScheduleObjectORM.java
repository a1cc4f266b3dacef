package com.allemex.tsm.domain;

import com.allemex.tsm.model.smdomain.ScheduleObject;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Stored ScheduleObject (sub type, start and end time) of one ScheduleORM.
 */
@Entity
@Table(name="ssm_schedule_object")
public class ScheduleObjectORM extends ScheduleObject {
	@Id @GeneratedValue private long id;

	/**
	 * Owning side of ScheduleORM.scheduleObject; this field writes the foreign key.
	 */
	@ManyToOne
	private ScheduleORM schedule;

	public long getId() {
		return id;
	}

	public ScheduleORM getSchedule() {
		return schedule;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSchedule(ScheduleORM schedule) {
		this.schedule = schedule;
	}
}
