/*
 * Spring Data JPA repository for SsmRuleEvent rows, adding a lookup by source and type and a bulk
 * delete by source guids.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SsmRuleEvent;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SsmRuleEventRepository extends JpaRepository<SsmRuleEvent, Integer> {
    /**
     * Both source and type must match.
     */
    List<SsmRuleEvent> findBySourceAndType(String source, int type);

    /**
     * Removes events whose source or source parent is among the guids, in one statement that skips
     * loading them.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM SsmRuleEvent event  WHERE event.source IN :guids OR event.sourceParent IN :guids")
    void deleteBySourceIn(@Param("guids") Set<String> guids);
}
