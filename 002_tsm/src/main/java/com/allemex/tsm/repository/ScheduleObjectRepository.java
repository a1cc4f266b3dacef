/*
 * Spring Data JPA repository giving only inherited CRUD operations for ScheduleObjectORM rows.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.ScheduleObjectORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScheduleObjectRepository extends JpaRepository<ScheduleObjectORM, Long> {
}
