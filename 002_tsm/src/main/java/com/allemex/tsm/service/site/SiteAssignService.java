/*
 * Maintains which channels belong to a site and builds the MQ messages that describe each change,
 * returning them to the caller rather than sending them. Each method loads entities by GUID
 * through the repositories, adds or removes SiteChannelMapping rows, and stamps the site's update
 * date. Channel-level changes go into two DBUpdateMsgNew messages, one for external channels and
 * one for the rest. addUidAtMsgByType fills these messages and makeUpdateMsg wraps them.
 * Site-level changes become a DBUpdateMsg naming the site and its parent, and the GUID of the
 * domain found by type 4096 is used as the parent when the site has none. updateChannelsInSite and
 * deleteChannelsInSite also hand removed channels to UserGroupAssignService.
 */
package com.allemex.tsm.service.site;

import com.allemex.tsm.domain.DomainORM;
import com.allemex.tsm.domain.SiteChannelKey;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.channel.ChannelMapping;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.DBUpdateMsgNew;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.SiteChannelRepository;
import com.allemex.tsm.repository.SiteRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.user.UserGroupAssignService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SiteAssignService {

    private final SiteRepository siteRepository;
    private final ChannelRepositoryV2 channelRepository;
    private final UserGroupAssignService userGroupAssignService;
    private final SiteChannelRepository siteChannelRepository;
    private final DomainRepository domainRepository;

    @Autowired
    public SiteAssignService(SiteChannelRepository siteChannelRepository, SiteRepository siteRepository,
                             UserGroupAssignService userGroupAssignService, ChannelRepositoryV2 channelRepository, DomainRepository domainRepository) {
        this.siteChannelRepository = siteChannelRepository;
        this.siteRepository = siteRepository;
        this.userGroupAssignService = userGroupAssignService;
        this.channelRepository = channelRepository;
        this.domainRepository = domainRepository;
    }

    /**
     * 채널이 속하는 사이트를 반환
     */
    public SiteORM findSiteByChannel(String guid) {
        ChannelV2 channel = channelRepository.findOne(guid);
        if (channel != null) {
            List<SiteChannelMapping> mappings = siteChannelRepository.findByChannel(channel);
            // A channel may have several mappings, and only the first one the repository returns
            // decides the site. Null comes back when the channel is unknown or has no mapping.
            if (mappings != null && mappings.size() > 0) {
                return mappings.get(0).getSite();
            }
        }
        return null;
    }

    /**
     * Passes the loaded site entity to the repository query, which yields ChannelMapping views
     * rather than SiteChannelMapping entities.
     */
    public List<ChannelMapping> findChannelsInSite(String guid) {

        SiteORM site = siteRepository.findOne(guid);
        return siteChannelRepository.getMappingBySiteGuid(site);

    }

    /**
     * Appends a mapping for each channel in guidList and returns one site DBUpdateMsg with
     * operation code 2. Null is returned when the site is unknown or its mapping collection is
     * null. Channels are fetched with a single findAll call, so GUIDs with no channel drop out.
     * New mappings are appended without checking for channels that are already mapped.
     */
    public MQMessage insertChannelsInSite(List<String> guidList, String guid) {

        List<SiteChannelMapping> mappingList = new ArrayList<>();
        MQMessage mqMessage;
        String parentSiteGuid;
        SiteORM site = siteRepository.findOne(guid);
        // The date is stamped before the collection check, so a site whose mapping collection is
        // null still gets a new update date even though null is returned.
        if (site != null)
            site.setUpdateDate(new Date());
        DomainORM domainOrm = domainRepository.findByType(4096L);

        if (site != null && site.getSiteChannelMapping() != null) {

            List<ChannelV2> channelList = channelRepository.findAll(guidList);

            SiteChannelMapping mapping;
            for (ChannelV2 channel : channelList) {
                mapping = new SiteChannelMapping();
                mapping.setChannel(channel);
                // The owning component's GUID is stored next to the channel, and
                // deleteChannelsInSiteByComponent later selects mappings by it.
                mapping.setComponentGuid(channel.getComponent().getGuid());
                mapping.setSite(site);
                mappingList.add(mapping);
            }
            site.getSiteChannelMapping().addAll(mappingList);

            if (site.getParentSite() == null)
                parentSiteGuid = domainOrm.getGuid();
            else
                parentSiteGuid = site.getParentSite().getGuid();
            mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
            DBUpdateMsg updateMessage = new DBUpdateMsg(site.getGuid(), parentSiteGuid, 1L, 2, null);
            mqMessage.setMessage(updateMessage);
            return mqMessage;
        }
        return null;
    }

    /**
     * Replaces the site's channel set with updatedChannelIds. First it resolves the GUIDs to keys
     * and loads the mappings that already exist for them. Every other mapping of the site is then
     * deleted and reported, the removed channels are dropped from user groups, and missing
     * mappings are added. Example: the site holds A and B, and the request is {B, C}. A is deleted
     * and reported, B is kept, C is added, and changed ends up true.
     */
    public ArrayList<MQMessage> updateChannelsInSite(String siteGuid, Set<String> updatedChannelIds, String requesterGuid) {

        ArrayList<MQMessage> dbMsg = new ArrayList<>();

        // Removed external channels go into the 1027 message and all other channels into the 1024
        // message; requesterGuid is passed as the from-where value of both.
        DBUpdateMsgNew extDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1027, requesterGuid);
        DBUpdateMsgNew sysDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1024, requesterGuid);

        boolean changed = false;

        SiteORM site = siteRepository.findOne(siteGuid);

        // 기존 값들 unique 해주는 작업
        List<SiteChannelKey> keys = new ArrayList<>();
        // Unknown channel GUIDs are dropped here, so they can neither keep an existing mapping nor
        // create a new one.
        for (String channelGuid : updatedChannelIds) {
            ChannelV2 channel = channelRepository.findOne(channelGuid);
            if (channel == null) {
                continue;
            }
            SiteChannelKey key = new SiteChannelKey(site, channel);
            keys.add(key);
        }
        // findAll by composite key returns only mappings that already exist, and null entries are
        // filtered out. Later contains checks rely on SiteChannelMapping's equals/hashCode to
        // match loaded mappings with freshly built ones.
        Iterable<SiteChannelMapping> remainMappings = siteChannelRepository.findAll(keys);
        Set<SiteChannelMapping> mappings = new HashSet<>();
        if (remainMappings != null) {
            StreamSupport.stream(remainMappings.spliterator(), false).filter(map -> map != null).forEach(map -> mappings.add(map));
        }

        // Each current mapping of the site that is not in the surviving set is deleted, and its
        // channel is recorded for the messages and the user-group cleanup.
        List<SiteChannelMapping> deletedMappings = siteChannelRepository.findBySiteIn(Arrays.asList(site));
        List<String> deletedChannelGuids = new ArrayList<>();
        for (SiteChannelMapping deletedMapping : deletedMappings) {

            if (!mappings.contains(deletedMapping)) {
                addUidAtMsgByType(extDeviceMsg, sysDeviceMsg, deletedMapping.getChannel());

                siteChannelRepository.delete(deletedMapping);
                deletedChannelGuids.add(deletedMapping.getChannel().getGuid());
                changed = true;
            }
        }
        // The channel messages are built here with operation code 4, right after the deletions.
        // They therefore list only removed channels; channels added below never appear in them.
        dbMsg = makeUpdateMsg(4, extDeviceMsg, sysDeviceMsg);

        //delete from user group
        if (deletedChannelGuids.size() > 0) {
            // The user-group cleanup is skipped when no mapping was removed.
            userGroupAssignService.deleteChannelsInUserGroupByChannelList(deletedChannelGuids);
        }

        // 게이트웨이도 같이 사이트와 채널의 관계값 삽입
        for (SiteChannelKey key : keys) {
            // A mapping is built for every requested key but added only when no equal one is in
            // the set, which keeps channels carried over from before from being duplicated.
            SiteChannelMapping map = new SiteChannelMapping(key.getSite(), key.getChannel(), key.getChannel().getComponent().getGuid());
            if (!mappings.contains(map)) {
                mappings.add(map);
                changed = true;
            }
        }

        // The site's collection is cleared and refilled from the set, so the entity ends up
        // holding the kept mappings plus the added ones.
        site.clearChannelMapping();
        site.addMappings(mappings);

        // The update date and the site-level message are produced only when a mapping was deleted
        // or added. An unchanged request returns just the output of makeUpdateMsg.
        if (changed) {
            site.setUpdateDate(new Date());
            dbMsg.add(this.makeSiteUpdateMqMsg(site));
        }
        return dbMsg;
    }

    /**
     * 사이트 업데이트 MQ 메시지 생성
     */
    private MQMessage makeSiteUpdateMqMsg(SiteORM site) {
        String parentSiteGuid;
        // The parent rule matches insertChannelsInSite: the domain GUID is used when the site has
        // no parent. The message carries operation code 2 and no requester.
        if (site.getParentSite() == null) {
            parentSiteGuid = domainRepository.findByType(4096L).getGuid();
        } else {
            parentSiteGuid = site.getParentSite().getGuid();
        }
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(site.getGuid(), parentSiteGuid, 1L, 2, null);
        mqMessage.setMessage(updateMessage);

        return mqMessage;
    }

    /**
     * Removes the listed channels from the site and returns channel messages built with operation
     * code 4. A null guidList changes nothing and yields an empty list. The user-group service
     * receives guidList as given, including GUIDs that resolved to no channel.
     */
    public ArrayList<MQMessage> deleteChannelsInSite(List<String> guidList, String guid, String requesterGuid) {

        ArrayList<MQMessage> dbMsg = new ArrayList<>();

        if (guidList != null) {
            SiteORM site = siteRepository.findOne(guid);
            site.setUpdateDate(new Date());

            DBUpdateMsgNew extDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1027, requesterGuid);
            DBUpdateMsgNew sysDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1024, requesterGuid);

            List<ChannelV2> channelList = channelRepository.findAll(guidList);
            for (ChannelV2 channel : channelList) {
                addUidAtMsgByType(extDeviceMsg, sysDeviceMsg, channel);
            }

            // One repository call removes the mappings for the site and the resolved channels; the
            // site entity's own mapping collection is not edited here.
            siteChannelRepository.deleteSiteChannelMappingBySiteAndChannelIn(site, channelList);

            userGroupAssignService.deleteChannelsInUserGroupByChannelList(guidList);

            dbMsg = makeUpdateMsg(4, extDeviceMsg, sysDeviceMsg);
        }

        return dbMsg;
    }

    /**
     * 컴포넌트에 속한 사이트와 채널의 매핑 정보를 삭제해주는 메소드입니다.
     */
    public void deleteChannelsInSiteByComponent(String guid) {

        // Every site that loses a mapping gets a fresh update date before all the component's
        // mappings are deleted in one batch. A site with several such mappings is stamped once per
        // mapping. No message is produced.
        List<SiteChannelMapping> siteChannelMappingList = siteChannelRepository.findByComponentGuid(guid);
        for (SiteChannelMapping mapping : siteChannelMappingList) {
            SiteORM site = mapping.getSite();
            site.setUpdateDate(new Date());
        }
        siteChannelRepository.delete(siteChannelMappingList);

    }

    /**
     * 채널의 사이트와 채널의 매핑 정보를 삭제해주는 메소드입니다.
     */
    public void deleteChannelsInSiteByChannel(String guid) {

        // Deletes by channel GUID without loading any site, so, unlike the component variant, no
        // site update date changes.
        siteChannelRepository.deleteByChannelGuid(guid);

    }


    /**
     * 채널 종류(외부/시스템)에 따라 해당 메시지에 채널과 컴포넌트 UID 추가
     */
    private void addUidAtMsgByType(DBUpdateMsgNew extDeviceMsg, DBUpdateMsgNew sysDeviceMsg, ChannelV2 channel) {
        if (channel.isExternal()) {
            extDeviceMsg.addChannelUid(channel.getGuid());
            extDeviceMsg.addParentUidList(channel.getComponent().getGuid());
        } else {
            sysDeviceMsg.addChannelUid(channel.getGuid());
            sysDeviceMsg.addParentUidList(channel.getComponent().getGuid());
        }
    }

    /**
     * Sets operationType on both messages, then wraps each message whose channel UID list is
     * non-null as a "DBUpdateMsgNew" MQMessage, system message first. The result therefore holds
     * zero, one or two messages.
     */
    private ArrayList<MQMessage> makeUpdateMsg(int operationType, DBUpdateMsgNew extDeviceMsg, DBUpdateMsgNew sysDeviceMsg) {
        MQMessage mqMessage;
        sysDeviceMsg.setCrudOperation(operationType);
        extDeviceMsg.setCrudOperation(operationType);

        ArrayList<MQMessage> dbMsg = new ArrayList<>();
        mqMessage = new MQMessage();
        if (sysDeviceMsg.getChannelUIDList() != null) {
            mqMessage.setMesgType("DBUpdateMsgNew");
            mqMessage.setMessage(sysDeviceMsg);
            dbMsg.add(mqMessage);
        }

        if (extDeviceMsg.getChannelUIDList() != null) {
            mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsgNew");
            mqMessage.setMessage(extDeviceMsg);
            dbMsg.add(mqMessage);
        }

        return dbMsg;
    }

}
