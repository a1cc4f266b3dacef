/*
 * Spring Data JPA repository giving only inherited CRUD operations for RecordingScheduleORM rows.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.RecordingScheduleORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RecordingScheduleRepository extends JpaRepository<RecordingScheduleORM, String> {
}
