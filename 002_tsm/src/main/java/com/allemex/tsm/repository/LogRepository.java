/*
 * Spring Data JPA repository over LogMessage, adding two purges of old messages and paged searches
 * over a time window filtered by type, subtype or category. The JPQL searches compare
 * detectionTime as epoch milliseconds, while the last derived search uses the Date field
 * detectionDateTime.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.LogMessage;

import java.util.Date;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * The search functions are declared using the base class LogMessage.
 */
public interface LogRepository extends JpaRepository<LogMessage, String> {

    /**
     * A JPQL bulk delete that runs as one statement, skipping entity lifecycle callbacks and
     * leaving already loaded messages in the persistence context stale; it returns the number of
     * rows removed.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM LogMessage log WHERE log.detectionTime < :beforeTimestampMillSec")
    int deleteExpiredLog(@Param("beforeTimestampMillSec") long beforeMillSec);

    /**
     * Derived delete on the same field, which loads each matching message and removes it one by
     * one, then returns the count.
     */
    @Modifying
    @Transactional
    int deleteByDetectionTimeLessThan(@Param("beforeTimestampMillSec") long beforeTimestampMillSec);

    /**
     * Window is half-open on detectionTime; a message at exactly endTimeMill falls into the next
     * window.
     */
    @Query("SELECT log FROM LogMessage log WHERE log.detectionTime >= :startTimeMill AND "
        + "log.detectionTime < :endTimeMill AND log.logType IN :logTypes")
    Page<LogMessage> searchByType(@Param("startTimeMill") long startTimeMill,
            @Param("endTimeMill") long endTimeMill,
            @Param("logTypes") Set<Integer> logTypes,
            Pageable pageRequest);

    /**
     * Type and subtype are tested independently: with types {1, 2} and subtypes {5}, a message of
     * type 2 and subtype 5 matches, one of type 2 and subtype 6 does not.
     */
    @Query("SELECT log FROM LogMessage log WHERE log.detectionTime >= :startTimeMill AND "
        + "log.detectionTime < :endTimeMill AND log.logType IN :logTypes AND log.logSubType IN :logSubTypes")
    Page<LogMessage> searchByTypeAndSubType(@Param("startTimeMill") long startTimeMill,
            @Param("endTimeMill") long endTimeMill,
            @Param("logTypes") Set<Integer> logTypes,
            @Param("logSubTypes") Set<Integer> logSubTypes,
            Pageable pageRequest);

    /**
     * Same half-open window as the other searches, filtered by logCategory instead of type.
     */
    @Query("SELECT log FROM LogMessage log WHERE log.detectionTime >= :startTimeMill AND "
        + "log.detectionTime < :endTimeMill AND log.logCategory IN :categories")
    Page<LogMessage> searchByCategory(
            @Param("startTimeMill") long startTimeMill,
            @Param("endTimeMill") long endTimeMill,
            @Param("categories") Set<Integer> categories,
            Pageable pageRequest);

    /**
     * Filters the Date field detectionDateTime rather than the millisecond field, start included
     * and end excluded.
     */
    Page<LogMessage> findByDetectionDateTimeGreaterThanEqualAndDetectionDateTimeLessThan(
            Date startTime,
            Date endTimeMillSec,
            Pageable pageRequest);

}
