/*
 * Spring Data JPA repository for LayoutChannelORM rows, adding derived deletes by channel or
 * component guid.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.LayoutChannelORM;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LayoutChannelRepository extends JpaRepository<LayoutChannelORM, Long> {
    /**
     * Each of these deletes removes all rows whose guid matches, so one call can clear many links.
     */
    void deleteByChannelGuid(String channelGuid);
    void deleteByComponentGuid(String componentGuid);
}
