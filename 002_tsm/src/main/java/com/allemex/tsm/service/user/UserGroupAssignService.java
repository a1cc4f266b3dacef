/*
 * Manages which channels and layouts belong to a user group, and builds the queue messages that
 * announce each change. Channel links are added by appending new mapping entities to the group's
 * collection and removed through repository deletes. Each touched channel is sorted into an
 * external or a system message by addUidAtMsgByType. makeUpdateMsg then stamps a CRUD code (1 when
 * adding, 4 when deleting) and wraps the messages. Layout links follow the same path with a single
 * message of type 1026. The returned message lists go back to the caller; nothing in this class
 * sends them.
 */
package com.allemex.tsm.service.user;

import com.allemex.tsm.domain.LayoutORM;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.UserGroupChannelMapping;
import com.allemex.tsm.domain.UserGroupLayoutMapping;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.channel.ChannelHierarchy;
import com.allemex.tsm.domain.channel.ChannelMapping;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsgMapping;
import com.allemex.tsm.model.mq.DBUpdateMsgNew;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.LayoutRepository;
import com.allemex.tsm.repository.UserGroupChannelRepository;
import com.allemex.tsm.repository.UserGroupLayoutRepository;
import com.allemex.tsm.repository.UserGroupRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs inside one transaction, so the groups loaded here stay managed while
 * their mapping collections are changed.
 */
@Transactional
@Component
public class UserGroupAssignService {

    private final UserGroupRepository usergrouprepository;
    private final ChannelRepositoryV2 channelRepository;
    private final LayoutRepository layoutRepository;

    private final UserGroupChannelRepository userGroupChannelRepository;
    private final UserGroupLayoutRepository userGroupLayoutRepository;

    @Autowired
    public UserGroupAssignService(UserGroupRepository usergrouprepository,
                                  UserGroupChannelRepository userGroupChannelRepository,
                                  ChannelRepositoryV2 channelRepository,
                                  LayoutRepository layoutRepository,
                                  UserGroupLayoutRepository userGroupLayoutRepository) {
        this.usergrouprepository = usergrouprepository;
        this.userGroupChannelRepository = userGroupChannelRepository;
        this.channelRepository = channelRepository;
        this.layoutRepository = layoutRepository;
        this.userGroupLayoutRepository = userGroupLayoutRepository;
    }

    /**
     * Builds one hierarchy row per non-deleted channel in the requested page: the channel guid,
     * the component guid as parent with parent type 1, and the server guid as grandparent.
     */
    public Page<ChannelHierarchy> getAllChannelsMapping(Pageable pageable) {

        List<ChannelHierarchy> channelMappingList = new ArrayList<>();
        Page<ChannelV2> channelList = channelRepository.findByDeletedFalse(pageable);
        for(ChannelV2 channel : channelList) {
            ChannelHierarchy hierarchy = new ChannelHierarchy();

            hierarchy.setChannelGuid(channel.getGuid());
            hierarchy.setParentType(1L);

            if(channel.getComponent() == null)  // skip channels without a component
                continue;
            hierarchy.setParentGuid(channel.getComponent().getGuid());

            if(channel.getComponent().getServer() == null)  // skip components without a server
                continue;
            hierarchy.setGrandParentGuid(channel.getComponent().getServer().getGuid());

            channelMappingList.add(hierarchy);
        }
        // The total comes from the channel query, not from the filtered list, so a page can hold
        // fewer rows than its size while the total still counts every non-deleted channel.
        Page<ChannelHierarchy> channelMappingListPage = new PageImpl<ChannelHierarchy>(channelMappingList, pageable,
                channelList.getTotalElements());

        return channelMappingListPage;
    }

    /**
     * With a null siteGuid every mapping of the group is returned; otherwise only mappings whose
     * site guid equals it, so a mapping with a null site guid appears only in the unfiltered
     * result.
     */
    public List<ChannelMapping> getChannelsInUserGroup(String guid, String siteGuid) {
        List<ChannelMapping> channelMappingList = new ArrayList<>();

        UserGroupORM usergroupOrm = usergrouprepository.findOne(guid);

        List<ChannelMapping> listOfChannel = userGroupChannelRepository.getMappingByUserGroupGuid(usergroupOrm);
        for(ChannelMapping channelMapping : listOfChannel) {
            if(siteGuid == null)
                channelMappingList.add(channelMapping);
            else if(siteGuid.equals(channelMapping.getSiteGuid()))
                    channelMappingList.add(channelMapping);
        }
        return channelMappingList;
    }

    /**
     * Validates the input, loads the listed channels and builds one mapping per channel carrying
     * its component, server and site guids, then appends the mappings to the group and returns add
     * messages. Example: guids [A, B], where A is external with a site and B is a system channel
     * without a site, give one stored mapping for A, a system message holding B and an external
     * message holding A.
     */
    public ArrayList<MQMessage> updateChannelsInUserGroup(String userGroupGuid, List<String> guids) {
        UserGroupORM userGroup = validateInputData(userGroupGuid, guids);

        DBUpdateMsgMapping extDeviceMsg = DBUpdateMsgMapping.createByFromWhere("");
        DBUpdateMsgMapping sysDeviceMsg = DBUpdateMsgMapping.createByFromWhere("");
        List<UserGroupChannelMapping> mappingList = new ArrayList<>();

        // Guids that match no channel yield no entity, so the loop only sees channels that exist;
        // the null check guards against null entries as well.
        List<ChannelV2> channelList = channelRepository.findAll(guids);
        for(ChannelV2 channel : channelList) {
            if(channel!=null) {
                UserGroupChannelMapping mapping = new UserGroupChannelMapping();
                mapping.setChannel(channel);
                mapping.setUserGroup(userGroup);

                ComponentV2 component = channel.getComponent();
                List<SiteChannelMapping> mappingSiteList = channel.getSiteChannelMappingList();
                if(component !=null) {
                    mapping.setComponentGuid(component.getGuid());
                    if(component.getServer() != null)
                        mapping.setServerGuid(component.getServer().getGuid());
                }
                // Only the first site mapping is used, so a channel assigned to several sites is
                // recorded under one site guid, and a channel with no site, or a site without a
                // guid, gets no stored mapping.
                if(mappingSiteList.size() != 0) {
                    SiteORM site = mappingSiteList.get(0).getSite();
                    if(site != null) {
                        String siteGuid = site.getGuid();
                        if(siteGuid !=null) {
                            mapping.setSiteGuid(siteGuid);
                            mappingList.add(mapping);
                        }
                    }
                }

                // The channel is announced even when no mapping was stored for it.
                addUidAtMsgByType(extDeviceMsg, sysDeviceMsg, channel);
            }
        }
        // There is no explicit save; the new mappings reach the group only through its collection,
        // and nothing checks for a mapping that already exists for the same channel.
        userGroup.getUserGroupChannelMapping().addAll(mappingList);
        return makeUpdateMsg(1, extDeviceMsg, sysDeviceMsg, userGroupGuid);
    }

    /**
     * Adds every channel found to the external or system message, tagged with requesterGuid, then
     * deletes the group's mappings for those channels and returns delete messages (CRUD 4).
     */
    public ArrayList<MQMessage> deleteChannelsInUserGroup(String userGroupGuid, List<String> guids, String requesterGuid) {
        DBUpdateMsgMapping extDeviceMsg = DBUpdateMsgMapping.createByFromWhere(requesterGuid);
        DBUpdateMsgMapping sysDeviceMsg = DBUpdateMsgMapping.createByFromWhere(requesterGuid);

        UserGroupORM userGroup = usergrouprepository.findOne(userGroupGuid);

        List<ChannelV2> channelList = channelRepository.findAll(guids);
        for(ChannelV2 channel : channelList) {
            addUidAtMsgByType(extDeviceMsg, sysDeviceMsg, channel);
        }
        // When none of the guids matched a channel, no delete is issued with an empty channel
        // collection.
        if(channelList.size() != 0)
            userGroupChannelRepository.deleteUserGroupChannelMappingByUserGroupAndChannelIn(userGroup, channelList);

        return makeUpdateMsg(4, extDeviceMsg, sysDeviceMsg, userGroupGuid);
    }

    /**
     * Removes every channel mapping of the group; UserGroupService.deleteUserGroup calls this
     * before the group itself is deleted.
     */
    public void deleteChannelsInUserGroupByUserGroup(String userGroupGuid) {
        UserGroupORM userGroup = usergrouprepository.findOne(userGroupGuid);
        userGroupChannelRepository.deleteUserGroupChannelMappingByUserGroup(userGroup);
    }

    /**
     * Removes mappings of every group whose stored component guid equals guid.
     */
    public void deleteChannelsInUserGroupByComponent(String guid) {
        userGroupChannelRepository.deleteByComponentGuid(guid);
    }

    /**
     * Removes mappings of every group that point at the channel with this guid.
     */
    public void deleteChannelsInUserGroupByChannel(String guid) {
        userGroupChannelRepository.deleteByChannelGuid(guid);
    }

    /**
     * Same as the single-channel delete, for a whole list of channel guids.
     */
    public void deleteChannelsInUserGroupByChannelList(List<String> guidList) {
        userGroupChannelRepository.deleteByChannelGuidIn(guidList);
    }

    /* for layout management in user group */
    public Map<String, String> getLayoutsInUserGroup(String userGroupUID) {
        // Maps each layout guid of the group to its parent layout guid. An unknown group gives an
        // empty map, and if two mappings share a layout, the later one's parent wins.
        Map<String, String> layoutGuidMap = new HashMap<>();

        UserGroupORM usergroupOrm = usergrouprepository.findOne(userGroupUID);

        if(usergroupOrm != null) {
            List<UserGroupLayoutMapping> userGroupLayoutMappingList = usergroupOrm.getUserGroupLayoutMapping();

            for(UserGroupLayoutMapping userGroupLayoutMapping : userGroupLayoutMappingList) {
                LayoutORM layout = userGroupLayoutMapping.getLayout();
                String parentGuid = userGroupLayoutMapping.getParentLayoutGuid();
                layoutGuidMap.put(layout.getGuid(), parentGuid);
            }
        }

        return layoutGuidMap;
    }

    /**
     * For each layout guid key that resolves to a layout, appends a mapping whose parent is the
     * map's value and adds the guid and parent pair to the message. Unknown layouts are skipped
     * without error, and an unknown group still yields one message with no uids.
     */
    public ArrayList<MQMessage> updateLayoutsInUserGroup(Map<String, String> layoutGuidMap, String userGroupGuid) {
        DBUpdateMsgNew layoutMapMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1026, "");

        UserGroupORM userGroupOrm = usergrouprepository.findOne(userGroupGuid);
        if(userGroupOrm != null) {
            Set<String> layoutGuidSet = layoutGuidMap.keySet();
            for(String layoutGuid : layoutGuidSet) {
                LayoutORM layoutOrm = layoutRepository.findOne(layoutGuid);
                if(layoutOrm != null) {
                    String mappingParentGuid = layoutGuidMap.get(layoutGuid);

                    UserGroupLayoutMapping mapping = new UserGroupLayoutMapping();
                    mapping.setUserGroup(userGroupOrm);
                    mapping.setLayout(layoutOrm);
                    mapping.setParentLayoutGuid(mappingParentGuid);
                    userGroupOrm.getUserGroupLayoutMapping().add(mapping);

                    addUidAtMsgByType(layoutMapMsg, layoutGuid, mappingParentGuid);
                }
            }
        }

        return makeUpdateMsg(1, layoutMapMsg);
    }

    /**
     * For each requested guid, rebuilds the group's mapping list without the mappings for that
     * layout; each removed mapping is also deleted through the repository and announced with its
     * parent guid. Example: a group mapping L1 (parent P) and L2, asked to drop [L1], keeps [L2],
     * and the message carries L1 and P.
     */
    public ArrayList<MQMessage> deleteLayoutsInUserGroup(List<String> layoutGuidList, String userGroupGuid) {
        UserGroupORM userGroup = usergrouprepository.findOne(userGroupGuid);
        DBUpdateMsgNew layoutMapMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1026, "");

        if(userGroup != null) {
            for(String layoutGuid : layoutGuidList) {
                LayoutORM layout = layoutRepository.findOne(layoutGuid);
                // The list is read again on each pass, so every guid works on the list left by the
                // previous pass.
                List<UserGroupLayoutMapping> mappingList = userGroup.getUserGroupLayoutMapping();
                List<UserGroupLayoutMapping> newMappingList = new ArrayList<>();

                for(UserGroupLayoutMapping mapping : mappingList) {
                    // When the layout guid resolves to nothing, layout is null, no mapping matches
                    // under a standard equals, and the list is rebuilt unchanged.
                    if(!mapping.getLayout().equals(layout)){
                        newMappingList.add(mapping);
                    }
                    else {
                        String mappingParentGuid = mapping.getParentLayoutGuid();

                        // The layout's own mapping collection is updated too, so both sides of the
                        // link agree within the session.
                        layout.getUserGroupLayoutMapping().remove(mapping);
                        // The delete runs once for each matching mapping, so duplicate mappings
                        // for the same pair trigger repeated deletes.
                        userGroupLayoutRepository.deleteByUserGroupAndLayout(userGroup, layout);

                        addUidAtMsgByType(layoutMapMsg, layoutGuid, mappingParentGuid);
                    }
                }
                userGroup.setUserGroupLayoutMapping(newMappingList);
            }
        }

        return makeUpdateMsg(4, layoutMapMsg);
    }

    /**
     * A channel without a component is announced without a parent guid.
     * External channels go to the first message with flag 1, all others to the second with flag 0.
     */
    private void addUidAtMsgByType(DBUpdateMsgMapping extDeviceMsg, DBUpdateMsgMapping sysDeviceMsg, ChannelV2 channel) {
        String parentGuid = channel.getComponent() == null ? null : channel.getComponent().getGuid();
        if(channel.isExternal()){
            extDeviceMsg.addChannelUid(channel.getGuid(), 1L);
            if(parentGuid != null)
                extDeviceMsg.addParentUidList(parentGuid, 1L);
        }
        else{
            sysDeviceMsg.addChannelUid(channel.getGuid(), 0L);
            if(parentGuid != null)
                sysDeviceMsg.addParentUidList(parentGuid, 0L);
        }
    }

    /**
     * Sets the same CRUD code on both messages and wraps only the non-empty ones, the system
     * message first and then the external one; if both are empty, the list is empty.
     */
    private ArrayList<MQMessage> makeUpdateMsg(int operationType, DBUpdateMsgMapping extDeviceMsg, DBUpdateMsgMapping sysDeviceMsg, String userGroupUID) {
        sysDeviceMsg.setCrudOperation(operationType);
        extDeviceMsg.setCrudOperation(operationType);

        ArrayList<MQMessage> dbMsg = new ArrayList<>();
        MQMessage mqMessage = new MQMessage();
        if(sysDeviceMsg.getSize() != 0) {
            mqMessage.setMesgType("DBUpdateMsgMapping");
            mqMessage.setMessage(sysDeviceMsg);
            dbMsg.add(mqMessage);
        }
        if(extDeviceMsg.getSize() != 0) {
            // A fresh MQMessage is needed here so the system entry already in the list is not
            // overwritten.
            mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsgMapping");
            mqMessage.setMessage(extDeviceMsg);
            dbMsg.add(mqMessage);
        }
        return dbMsg;

    }

    /**
     * Guid and parent guid are added as a pair, with a parent that may be null, keeping the two
     * lists the same length.
     */
    private void addUidAtMsgByType(DBUpdateMsgNew layoutMapMsg, String guid, String parentGuid) {
        layoutMapMsg.addChannelUid(guid);
        layoutMapMsg.addParentUidList(parentGuid);
    }

    /**
     * Unlike the channel variant, this always returns exactly one message, even when it carries no
     * uids.
     */
    private ArrayList<MQMessage> makeUpdateMsg(int operationType, DBUpdateMsgNew layoutMapMsg) {
        layoutMapMsg.setCrudOperation(operationType);

        ArrayList<MQMessage> dbMsg = new ArrayList<>();
        MQMessage mqMessage = new MQMessage();

        mqMessage.setMesgType("DBUpdateMsgNew");
        mqMessage.setMessage(layoutMapMsg);
        dbMsg.add(mqMessage);

        return dbMsg;
    }

    /**
     * A null guid list or an unknown group raises a BAD_REQUEST TSMException with the same text;
     * an empty list passes.
     */
    private UserGroupORM validateInputData(String userGroupGuid, List<String> guids) {
        if(guids == null)
            throw new TSMException(HttpStatus.BAD_REQUEST,"Check the userGroup or assigned values");
        UserGroupORM userGroup = usergrouprepository.findOne(userGroupGuid);
        if(userGroup == null)
            throw new TSMException(HttpStatus.BAD_REQUEST,"Check the userGroup or assigned values");

        return userGroup;
    }
}
