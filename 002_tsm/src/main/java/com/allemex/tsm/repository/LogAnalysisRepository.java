/*
 * Spring Data JPA repository for LogAnalysisData, adding range queries over category, source group
 * and date, plus a bulk purge of old rows.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.LogAnalysisData;

import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface LogAnalysisRepository extends JpaRepository<LogAnalysisData, Long> {
	/**
	 * The date window is half-open, start included and end excluded, so consecutive windows
	 * sharing a boundary never count a row twice.
	 */
	List<LogAnalysisData> findBylogCategoryInAndSourceGroupInAndDateGreaterThanEqualAndDateLessThan(
			SortedSet<Integer> logCategory, List<String> sourceGroup, Date startDate, Date EndDate);

	List<LogAnalysisData> findBylogCategoryInAndDateGreaterThanEqualAndDateLessThan(
			SortedSet<Integer> logCategory, Date startDate, Date EndDate);

	/**
	 * Returns how many rows were removed; being transactional, it can run without a caller's
	 * transaction.
	 */
	@Modifying
	@Transactional
	int deleteByDateLessThan(@Param( "beforeDateTime" ) Date beforeDateTime);

}
