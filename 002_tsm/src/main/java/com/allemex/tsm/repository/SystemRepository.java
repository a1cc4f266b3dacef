/*
 * Spring Data repository for SsmSystem rows keyed by Integer, looked up by guid, address, parent
 * or status. The single-result finders return null when nothing matches and throw when more than
 * one row does.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SsmSystem;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SystemRepository extends JpaRepository<SsmSystem, Integer> {
    SsmSystem findByIpAndPort(String ip, String port);

    SsmSystem findByIpAndPortAndGuidNot(String ip, String port, String guid);

    SsmSystem findByGuid(String guid);

    List<SsmSystem> findByParentGuid(String parentGuid);

    SsmSystem findByGuidAndParentGuid(String guid, String parentGuid);

    List<SsmSystem> findByStatus(long status);

    /**
     * A derived delete loads the matching rows and removes each one, so it needs an active
     * transaction.
     */
    void removeByGuidAndParentGuid(String guid, String parentGuid);

    List<SsmSystem> findByGuidNotAndStatusNotInAndUpdateDateGreaterThan(String guid, long status, Date updateDate);
}
