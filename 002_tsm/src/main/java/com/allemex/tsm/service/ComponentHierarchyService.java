/*
 * Adds channels to, or removes them from, a component's channel set by guid. The parent component
 * and each channel are loaded through their repositories. The loaded set is changed in place and
 * assigned back to the component within the transaction.
 */
package com.allemex.tsm.service;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ComponentHierarchyService {

	@Autowired
	private ComponentRepositoryV2 componentRepository;

	@Autowired
	private ChannelRepositoryV2 channelRepository;


	/**
	 * The parent must exist. Because the list is a set, channels that are already present are not
	 * duplicated. A guid with no channel yields null from findOne, and that null is added to the
	 * set.
	 */
	public void saveHierarchyChannels(List<String> guidList, String guid) {
		ComponentV2 parentComponent = componentRepository.findOne(guid);
		Set<ChannelV2> childChannelList = parentComponent.getChannelList();
		for (String channelGuid : guidList) {
			ChannelV2 childChannel = channelRepository.findOne(channelGuid);
			childChannelList.add(childChannel);
		}
		parentComponent.setChannelList(childChannelList);
	}

	/**
	 * Guids that are not in the parent's set are skipped, so only channels that are present get
	 * removed.
	 */
	public void deleteHierarchyChannels(List<String> guidList, String guid) {
		ComponentV2 parentComponent = componentRepository.findOne(guid);
		Set<ChannelV2> childChannelList = parentComponent.getChannelList();
		for (String channelGuid : guidList) {
			ChannelV2 childChannel = channelRepository.findOne(channelGuid);
			if (childChannelList.contains(childChannel)) {
				childChannelList.remove(childChannel);
			}
		}
		parentComponent.setChannelList(childChannelList);
	}
}
