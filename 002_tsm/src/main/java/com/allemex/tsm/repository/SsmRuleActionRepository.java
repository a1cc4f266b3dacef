/*
 * Spring Data JPA repository for SsmRuleAction rows, adding a query by action type and target-guid
 * queries that either collect the owning rules or delete the actions.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SsmRule;
import com.allemex.tsm.domain.SsmRuleAction;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SsmRuleActionRepository extends JpaRepository<SsmRuleAction, Integer> {

    List<SsmRuleAction> findByAction(SsmRuleAction.SMActionType smActionType);

    /**
     * Get the rules whose actions target the given guids
     * @param guids
     * @return
     */
    @Query("SELECT action.rule FROM SsmRuleAction action WHERE action.target IN :guids OR action.targetParent IN :guids")
    Set<SsmRule> findSeqBySourceIn(@Param("guids") Set<String> guids);

    /**
     * Bulk delete of every action whose target or target parent is among the guids.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM SsmRuleAction action WHERE action.target IN :guids OR action.targetParent IN :guids")
    void deleteBySourceIn(@Param("guids") Set<String> guids);
}
