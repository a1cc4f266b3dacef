/*
 * Manages the parent-child links between channels: a target channel holds the child channels
 * mapped onto it, and each child lists the target among its parents. Each method loads the target
 * by guid and throws a NOT_FOUND TSMException if it is missing. None of the methods calls save;
 * changes to the loaded entities on both sides of a link are written when the class-level
 * transaction commits.
 */
package com.allemex.tsm.service.channel;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.Mapping;
import com.allemex.tsm.model.mq.MappingList;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.file.FileService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ChannelMappingService {
    private static final Logger logger = LoggerFactory.getLogger(ChannelMappingService.class.getName());
    long EXTERNAL = 0;
    long SAMSUNG = 1;
    long GB = 2;
    long DECODER_MONITOR = 0x201;
    long ALL = 0x10;
    long WALL_SPOT = 0x205;
    long MONITOR_SPOT = 0x208;
    long TILE_SPOT = 0x207;
    long WALL_SEQUENCE = 0x204;
    long MONITOR_SEQUENCE = 0x20C;
    long DEFAULT_PAGECOUNT = 0x48;
    long INIT_PAGE = 1;
    long MAX_PAGE_COUNT = 100;
    String DEEP = "deep";
    String DBUPDATE_TOPIC_CONSTANT = "DBUPDATE_TOPIC";
    String SENDER_ID_VALIDATION_REGULAR_EXPRESSION = "\\s|[^\\/.\\s\\w]+"; // matches whitespace and any characters other than word characters, '/' and '.'
    private final FileService  fileService;
    private final ChannelRepositoryV2 channelRepository;

    @Autowired
    public ChannelMappingService(ChannelRepositoryV2 channelRepository, FileService fileService) {
        this.channelRepository = channelRepository;
        this.fileService = fileService;
    }

    /**
     * Lists each child of the target with its guid, its type, and the guid of the child's own
     * component as parentUid; the target's guid is set only as targetID. A target without children
     * gives an empty mapping list.
     */
    public MappingList findByTargetGuid(String targetGuid){

        MappingList mappingList = new MappingList();
        mappingList.setTargetID(targetGuid);

        if(mappingList.getMapping() ==null){
            mappingList.setMapping(new ArrayList<Mapping>());
        }

        ChannelV2 targetChannel = channelRepository.findOne(targetGuid);
        if(targetChannel == null){
            throw new TSMException(HttpStatus.NOT_FOUND);
        }
        List<ChannelV2> childChannelList = targetChannel.getChildChannel();
        if(childChannelList != null) {
            for(ChannelV2 channel : childChannelList){
                Mapping mapping = new Mapping();
                mapping.setUid(channel.getGuid());
                mapping.setParentUid(channel.getComponent().getGuid());
                mapping.setType(channel.getType());
                mappingList.getMapping().add(mapping);
            }
        }
        return mappingList;
    }

    /**
     * Each listed uid is linked to the target on both sides: the target is added to the child's
     * parents and the child to the target's children. Existing links are left in place, so this
     * only adds links.
     */
    public void saveOrUpdate(MappingList mappingList){
        String targetGuid = mappingList.getTargetID();
        ChannelV2 targetChannel = channelRepository.findOne(targetGuid);
        if(targetChannel == null){
            throw new TSMException(HttpStatus.NOT_FOUND);
        }

        for(Mapping mapping : mappingList.getMapping()){
            String mappingChannelGuid = mapping.getUid();
            ChannelV2 mappingChannel = channelRepository.findOne(mappingChannelGuid);
            mappingChannel.getParentChannel().add(targetChannel);
            targetChannel.getChildChannel().add(mappingChannel);
        }
    }

    /**
     * Children whose guid is in mappingGuidList are dropped from the target and lose the target as
     * a parent; the rest are kept in order. With children A, B and C and the list [B], the target
     * keeps A and C. Guids that are not children of the target are ignored.
     */
    public void deleteByMapOntoChannelAndMappedChannelUids(String targetGuid, List<String> mappingGuidList){
        ChannelV2 targetChannel = channelRepository.findOne(targetGuid);
        if(targetChannel == null){
            throw new TSMException(HttpStatus.NOT_FOUND);
        }
        List<ChannelV2> childChannelList = targetChannel.getChildChannel();
        List<ChannelV2> channelList = new ArrayList<ChannelV2>();

        if (childChannelList != null){
            for(ChannelV2 channel : childChannelList){
                if(!mappingGuidList.contains(channel.getGuid())){
                    channelList.add(channel);
                } else {
                    channel.getParentChannel().remove(targetChannel);
                }
            }
            targetChannel.setChildChannel(channelList);
        }
    }

    /**
     * Unlinks every child from the target on both sides. The target and child channels themselves
     * are not removed.
     */
    public void deleteByTargetGuid(String targetGuid){
        ChannelV2 targetChannel = channelRepository.findOne(targetGuid);
        if(targetChannel == null){
            throw new TSMException(HttpStatus.NOT_FOUND);
        }
        List<ChannelV2> childChannelList = targetChannel.getChildChannel();

        if(childChannelList != null){
            // iterate over a copy since the child list is modified in the loop
            for(ChannelV2 channel : new ArrayList<ChannelV2>(childChannelList)){
                targetChannel.getChildChannel().remove(channel);
                channel.getParentChannel().remove(targetChannel);
            }
        }
    }
}
