/*
 * Spring Data JPA repository for SvmRule rows, adding list queries over type, parent guid and user
 * group guid.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SvmRule;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SvmRuleRepository extends JpaRepository<SvmRule, String> {

    List<SvmRule> findByTypeAndParentGuid(long type, String parentGuid);

    /**
     * All three values must match, narrowing findByTypeAndParentGuid to one user group.
     */
    List<SvmRule> findByTypeAndParentGuidAndUserGroupGuid(long type, String parentGuid, String userGroupGuid);

    List<SvmRule> findByType(long type);

    List<SvmRule> findByTypeAndUserGroupGuid(long type, String userGroupGuid);

    List<SvmRule> findByUserGroupGuid(String userGroupGuid);
}
