/*
 * Spring Data repository for Server rows keyed by String. Every finder except findByDeleted,
 * findBySvmComponentUserGroupGuid and findByUpdateDateAfterOrderByCreateTimeAsc skips rows flagged
 * deleted.
 */
package com.allemex.tsm.repository.componentV2;

import com.allemex.tsm.domain.component.Server;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ServerRepository
        extends JpaRepository<Server, String> {
    List<Server> findByTypeAndDeletedFalse(long type);

    List<Server> findByDeleted(boolean deleted);

    List<Server> findBySvmComponentUserGroupGuid(String userGroupGuid);

    /**
     * Sorted by createTime ascending, so callers see rows in creation order; only updates strictly
     * after the date count.
     */
    List<Server> findByUpdateDateAfterOrderByCreateTimeAsc(Date updateDate);

    List<Server> findByUpdateDateAfterAndDeletedFalseOrderByCreateTimeAsc(Date updateDate);

    Server findByOidAndSystemGuidAndDeletedFalse(String oid, String systemGuid);

    Server findByGuidAndDeletedFalse(String guid);

    List<Server> findBySystemGuidAndDeletedFalse(String systemGuid);

    List<Server> findByTypeAndSystemGuidAndDeletedFalse(long type, String systemGuid);

    Server findByGuidAndSystemGuidAndDeletedFalse(String guid, String systemGuid);
}
