/*
 * Spring Data JPA repository giving only inherited CRUD operations for RecordingScheduleMappingORM
 * rows.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.RecordingScheduleMappingORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RecordingScheduleMappingRepository extends JpaRepository<RecordingScheduleMappingORM, Long> {
}
