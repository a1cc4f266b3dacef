/*
 * Spring Data repository for ChannelV2Entity rows keyed by String, with only the inherited CRUD
 * methods.
 */
package com.allemex.tsm.repository.channelV2;

import com.allemex.tsm.domain.channel.ChannelV2Entity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ChannelEntityRepositoryV2
        extends JpaRepository<ChannelV2Entity, String> {
}
