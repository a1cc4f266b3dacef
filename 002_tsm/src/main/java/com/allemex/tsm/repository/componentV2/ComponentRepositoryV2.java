/*
 * Spring Data repository for ComponentV2 rows keyed by String. Eight of its thirteen finders add
 * DeletedFalse and so skip rows whose deleted flag is set; the other five also return deleted
 * rows.
 */
package com.allemex.tsm.repository.componentV2;

import com.allemex.tsm.domain.component.ComponentV2;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ComponentRepositoryV2
        extends JpaRepository<ComponentV2, String> {
    List<ComponentV2> findByType(long type);

    List<ComponentV2> findByDeleted(boolean deleted);

    Page<ComponentV2> findByDeletedFalse(Pageable pageable);

    /**
     * Returns rows updated strictly after the given date, oldest created first, including deleted
     * ones.
     */
    List<ComponentV2> findByUpdateDateAfterOrderByCreateTimeAsc(Date dateDate);

    List<ComponentV2> findByUpdateDateAfterAndDeletedFalseOrderByCreateTimeAsc(Date updateDate);

    List<ComponentV2> findByGuidInAndDeletedFalse(List<String> guids);

    List<ComponentV2> findByRecorderTypeAndDeletedFalse(ComponentV2.ComponentType type);

    ComponentV2 findByOidAndSystemGuid(String oid, String systemGuid);

    ComponentV2 findByOidAndDeletedFalse(String oid);

    List<ComponentV2> findBySystemGuidAndDeletedFalse(String systemGuid);

    ComponentV2 findByGuidAndDeletedFalse(String guid);

    ComponentV2 findByExternalId(String externalId);

    /**
     * Returns the components of one system whose recorder type is any of the listed types.
     */
    List<ComponentV2> findByRecorderTypeInAndSystemGuidAndDeletedFalse(List<ComponentV2.ComponentType> recorderTypes, String systemGuid);
}
