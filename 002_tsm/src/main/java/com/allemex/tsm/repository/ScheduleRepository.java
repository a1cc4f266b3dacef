/*
 * Spring Data JPA repository for ScheduleORM rows, adding queries by schedule type and holiday
 * use.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.ScheduleORM;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScheduleRepository extends JpaRepository<ScheduleORM, String> {
	List<ScheduleORM> findByScheduleType(long scheduleType);

	/**
	 * Returns just one schedule of this type, or null when none exists.
	 */
	public ScheduleORM findTopByScheduleType(long scheduleType);
	
	List<ScheduleORM> findByUseHoliday(boolean useHoliday);
}
