/*
 * Paging and sorting repository over SiteChannelMapping rows with a composite SiteChannelKey,
 * linking sites, channels and component guids. It reads mappings by site, channel or component and
 * removes them by component, channel, site or a site with a list of channels.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.SiteChannelKey;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.channel.ChannelMapping;
import com.allemex.tsm.domain.channel.ChannelV2;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SiteChannelRepository extends PagingAndSortingRepository<SiteChannelMapping, SiteChannelKey> {
	public List<SiteChannelMapping> findBySiteIn(List<SiteORM> sites);

	public List<SiteChannelMapping> findByChannel(ChannelV2 channel);

	public List<SiteChannelMapping> findByChannelIn(List<ChannelV2> channel);

	public List<SiteChannelMapping> findByComponentGuid(String componentGuid);

	/**
	 * Constructor projection: each row becomes a ChannelMapping of channel guid, channel type and
	 * component guid, with both remaining arguments set to empty strings. The inner join leaves
	 * out mappings that have no channel.
	 */
	@Query("select new com.allemex.tsm.domain.channel.ChannelMapping(c.guid, c.type, scm.componentGuid, '', '') from SiteChannelMapping scm join scm.channel as c where scm.site = ?1")
	public List<ChannelMapping> getMappingBySiteGuid(SiteORM site);

	public void deleteByComponentGuid(String componentGuid);

	public void deleteByChannelGuid(String channelGuid);

	public void deleteBySite(SiteORM site);

	/**
	 * Navigates site.guid and channel.guid, so only mappings of that site whose channel guid is in
	 * the list are deleted.
	 */
	public void deleteBySiteGuidAndChannelGuidIn(String siteGuid, List<String> channelGuids);

	/**
	 * One bulk JPQL delete limited to the given site and channels, without loading the mappings
	 * first.
	 */
	@Modifying
	@Transactional
	@Query("delete from SiteChannelMapping where site = ?1 and channel in (?2)")
	public void deleteSiteChannelMappingBySiteAndChannelIn(SiteORM site, List<ChannelV2> channels);

}
