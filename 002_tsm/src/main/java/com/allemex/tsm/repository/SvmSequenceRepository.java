/*
 * Spring Data repository for SvmSequence rows keyed by String. Each finder filters on its named
 * fields with equality and returns every match, or an empty list when none match.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SvmSequence;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SvmSequenceRepository extends JpaRepository<SvmSequence, String>{

    List<SvmSequence> findByType(long type);

    List<SvmSequence> findByTypeAndParentGuid(long type, String parentGuid);

    List<SvmSequence> findByTypeAndUserGroupGuid(long type, String userGroupGuid);

    List<SvmSequence> findByUserGroupGuid(String userGroupGuid);

    List<SvmSequence> findByTypeAndParentGuidAndUserGroupGuid(long type, String parentGuid, String userGroupGuid);

}
