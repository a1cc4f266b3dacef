package com.allemex.tsm.repository.channelV2;

import com.allemex.tsm.domain.channel.ChannelV2;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ChannelRepositoryV2
        extends JpaRepository<ChannelV2, String> {
    ChannelV2 findByExternalId(String externalId);

    Page<ChannelV2> findByType(long Type, Pageable pageable);

    List<ChannelV2> findByGuidInAndDeletedFalse(List<String> guids);

    Page<ChannelV2> findByDeletedFalse(Pageable pageable);

    List<ChannelV2> findByDeletedFalse();

    /**
     * Includes soft-deleted channels, unlike the next finder. Both return the oldest created
     * first.
     */
    List<ChannelV2> findByUpdateDateAfterOrderByCreateTimeAsc(Date updateDate);

    List<ChannelV2> findByUpdateDateAfterAndDeletedFalseOrderByCreateTimeAsc(Date updateDate);

    List<ChannelV2> findBySystemGuidAndDeletedFalse(String systemGuid);

    /**
     * Returns null for a deleted channel as well as for an unknown guid.
     */
    ChannelV2 findByGuidAndDeletedFalse(String guid);

    /**
     * Fetches the component with the channel, so it can be read outside a session, as in an action
     * job. A channel without a component is not found.
     */
    @Query("SELECT channel FROM ChannelV2 channel JOIN FETCH channel.component WHERE channel.guid = ?1")
    ChannelV2 findWithComponent(String guid);
}
