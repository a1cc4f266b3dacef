/*
 * Reads channel entities by guid through a Spring Data repository and overwrites a stored entity's
 * fields from an incoming one, with each public call running in a transaction. The update looks up
 * the stored entity, then copies fourteen fields onto it, leaving the guid. No save is issued, so
 * the changes reach the database only if the loaded entity is tracked by the transaction.
 */
package com.allemex.tsm.service;

import com.allemex.tsm.domain.channel.ChannelV2Entity;
import com.allemex.tsm.repository.channelV2.ChannelEntityRepositoryV2;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Transactional
public class ChannelEntityService {

    private final ChannelEntityRepositoryV2 channelEntityRepository;

    @Autowired
    ChannelEntityService(ChannelEntityRepositoryV2 channelEntityRepository) {
        this.channelEntityRepository = channelEntityRepository;
    }

    public ChannelV2Entity getChannelEntity(String guid) {
        // findOne returns null when no entity has this guid.
        return channelEntityRepository.findOne(guid);
    }

    public List<ChannelV2Entity> getChannelEntities(List<String> guidList) {
        // Guids with no matching entity are simply absent from the result list.
        return channelEntityRepository.findAll(guidList);
    }

    public void updateChannelEntity(ChannelV2Entity channelEntity, String guid) {
        ChannelV2Entity oldChannelEntity = getChannelEntity(guid);
        updateChannelEntity(oldChannelEntity, channelEntity);
    }

    private void updateChannelEntity(ChannelV2Entity oldChannelEntity, ChannelV2Entity newChannelEntity) {
        // Nothing changes when the guid is unknown or the incoming entity carries a different
        // guid; the stored guid must be non-null for equals to be called.
        if(oldChannelEntity != null && oldChannelEntity.getGuid().equals(newChannelEntity.getGuid())) {
            oldChannelEntity.setAudioCodecCap(newChannelEntity.getAudioCodecCap());
            oldChannelEntity.setBitsPerSample(newChannelEntity.getBitsPerSample());
            oldChannelEntity.setCapability(newChannelEntity.getCapability());
            oldChannelEntity.setChannel(newChannelEntity.getChannel());
            oldChannelEntity.setCodec(newChannelEntity.getCodec());
            oldChannelEntity.setFrameSize(newChannelEntity.getFrameSize());
            oldChannelEntity.setPlayCap(newChannelEntity.getPlayCap());
            oldChannelEntity.setSampleRate(newChannelEntity.getSampleRate());
            oldChannelEntity.setSlowSpeedCap(newChannelEntity.getSlowSpeedCap());
            oldChannelEntity.setSpeedCap(newChannelEntity.getSpeedCap());
            oldChannelEntity.setStreamType(newChannelEntity.getStreamType());
            oldChannelEntity.setOid(newChannelEntity.getOid());
            oldChannelEntity.setType(newChannelEntity.getType());
            oldChannelEntity.setVideoCodecCap(newChannelEntity.getVideoCodecCap());
        }
    }

}
