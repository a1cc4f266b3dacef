/*
 * Loads the non-deleted channels from the repository once, at startup, into a Hazelcast map keyed
 * by guid and into a shared list held by HazelcastSessionDAO. Queries then read from these two
 * stores. Single lookups go to the map by key, guid lists use a map predicate, and paging reads
 * positions from the shared list.
 */
package com.allemex.tsm.service;

import com.hazelcast.core.IMap;
import com.hazelcast.query.EntryObject;
import com.hazelcast.query.Predicate;
import com.hazelcast.query.PredicateBuilder;
import com.allemex.tsm.configuration.HazelcastSessionDAO;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class HazelcastQueryService {
	private static final Logger logger = LoggerFactory.getLogger(HazelcastQueryService.class.getName());
	private final ChannelRepositoryV2 channelRepository;
	
	@Autowired
	public HazelcastQueryService(ChannelRepositoryV2 channelRepository) {
		this.channelRepository = channelRepository;
	}
	
	/**
	 * Runs once after injection. Each channel is put into the map individually, and the same
	 * channels are then appended to the shared list that findAll pages over.
	 */
	@PostConstruct
	private void initializeChannelMap() {
		long start = System.currentTimeMillis();
		List<ChannelV2> channels = channelRepository.findByDeletedFalse();
		for(ChannelV2 channel: channels) {
			channelMap().put(channel.getGuid(), channel);
		}
		HazelcastSessionDAO.getChannelLists().addAll(channels);
		logger.info("upload all channel {} ms", (System.currentTimeMillis()-start));
	}
	
	/**
	 * Looks the map up by name on every call.
	 */
	public IMap<Serializable, ChannelV2> channelMap() {
        return HazelcastSessionDAO.getHazelcastInstance().getMap("ChannelMap");
    }

	public ChannelV2 findOne(String guid) {
		return channelMap().get(guid);
	}

	public List<ChannelV2> findByGuids(String[] guids) {
		EntryObject entry = new PredicateBuilder().getEntryObject();
		// Matches any of the given guids and also requires deleted to be false.
		Predicate predicate = entry.get("guid").in(guids).and(entry.get("deleted").equal(false));
		return channelMap().values(predicate)
				.stream()
                .collect(Collectors.toList());
	}

	public Page<ChannelV2> findAll(Pageable pageable) {
		List<ChannelV2> channels = new ArrayList<ChannelV2>();
		int total = HazelcastSessionDAO.getChannelLists().size();
		// Page 2 of size 10 starts at index 20. With 25 channels, indices 20–24 are added and
		// 25–29 are skipped, so the page holds 5.
		int indexCount = pageable.getPageNumber()*pageable.getPageSize();
		for(int i = indexCount; i < indexCount+pageable.getPageSize(); i++) {
			if(i < total) {
				channels.add(HazelcastSessionDAO.getChannelLists().get(i));
			}
		}
		// A page past the end has empty content but still reports the full total.
		return new PageImpl<ChannelV2>(channels, pageable, total);
	}

}
