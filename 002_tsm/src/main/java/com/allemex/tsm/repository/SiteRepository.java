/*
 * Spring Data JPA repository for SiteORM rows, adding queries by update date, deleted flag, system
 * guid and top flag.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SiteORM;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SiteRepository extends JpaRepository<SiteORM, String> {

    /**
     * Strictly after: a site updated exactly at updateDate is not returned.
     */
    List<SiteORM> findByUpdateDateAfter(Date updateDate);

    List<SiteORM> findByUpdateDateAfterOrderByCreateDateAsc(Date updateDate);

    /**
     * Skips deleted sites and lists the rest oldest created first.
     */
    List<SiteORM> findByUpdateDateAfterAndDeletedFalseOrderByCreateDateAsc(Date updateDate);

    List<SiteORM> findByDeletedFalse();

    /**
     * The single top site of a system; null when none, an exception if several are marked top.
     */
    SiteORM findBySystemGuidAndTopTrue(String systemGuid);

    List<SiteORM> findBySystemGuidAndDeletedFalse(String systemGuid);

    /**
     * jpa appends 'deleted = false' to the query
     */
    SiteORM findByGuidAndDeletedFalse(String siteGuid);
}
