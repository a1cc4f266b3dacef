/*
 * Paging and sorting repository for SsmRule rows, adding queries by enable flag, schedule, rule id
 * and rule type.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SsmRule;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SsmRuleRepository extends PagingAndSortingRepository<SsmRule, String> {

    List<SsmRule> findByIsEnable(boolean isEnable);

    List<SsmRule> findByScheduleGuid(String scheduleGuid);

    /**
     * Returns the first match when several rules share the rule id, or null.
     */
    SsmRule findFirstByRuleId(String seq);

    List<SsmRule> findByRuleTypeAndRuleId(int rulType, String ruleId);
}
