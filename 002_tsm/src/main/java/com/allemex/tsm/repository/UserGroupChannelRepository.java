/*
 * Spring Data repository for UserGroupChannelMapping rows, keyed by UserGroupChannelKey, which tie
 * a user group to a channel along with component, server and site guids. It reads mappings by
 * channel or group and deletes or rewrites them in bulk.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.UserGroupChannelKey;
import com.allemex.tsm.domain.UserGroupChannelMapping;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.channel.ChannelMapping;
import com.allemex.tsm.domain.channel.ChannelV2;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface UserGroupChannelRepository
	extends JpaRepository<UserGroupChannelMapping, UserGroupChannelKey>
{
	List<UserGroupChannelMapping> findByChannel(ChannelV2 channel);
	/**
	 * Same lookup for several channels at once, through an IN list.
	 */
	@Query("select ugcm from UserGroupChannelMapping ugcm where ugcm.channel in ?1")
	List<UserGroupChannelMapping> findByChannel(List<ChannelV2> channel);

    /**
     * Builds one ChannelMapping per mapping of the group through the constructor expression; the
     * inner join drops mappings that have no channel.
     */
    @Query("select new com.allemex.tsm.domain.channel.ChannelMapping" +
            "(c.guid, c.type, ugcm.componentGuid, ugcm.serverGuid, ugcm.siteGuid) " +
        "from UserGroupChannelMapping ugcm join ugcm.channel as c where " +
            "ugcm.userGroup = ?1")
    List<ChannelMapping> getMappingByUserGroupGuid(UserGroupORM userGroup);
	
	/**
	 * Derived deletes load the matching rows and remove each one, so callers need an active
	 * transaction.
	 */
	void deleteByComponentGuid(String componentGuid);

	void deleteByUserGroupGuidAndChannelGuidIn(String userGroupGuid, List<String> channelGuid);

	/**
	 * A bulk JPQL update bypasses the persistence context, so mappings that are already loaded
	 * keep the old serverGuid.
	 */
	@Modifying
	@Transactional
	@Query("update UserGroupChannelMapping set serverGuid = ?1 where serverGuid = ?2")
	void updateUserGroupChannelMapping(String newserverGuid, String serverGuid);

    @Modifying
    @Transactional
    @Query("delete from UserGroupChannelMapping where userGroup = ?1 and channel in (?2)")
    void deleteUserGroupChannelMappingByUserGroupAndChannelIn(UserGroupORM usergroup, List<ChannelV2> channels);

    @Modifying
    @Transactional
    @Query("delete from UserGroupChannelMapping where userGroup = ?1")
    void deleteUserGroupChannelMappingByUserGroup(UserGroupORM usergroup);

	void deleteByChannelGuidIn(List<String> channelGuidList);

    void deleteByChannelGuid(String channelGuid);

}
