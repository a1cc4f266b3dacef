/*
 * Reads, creates, updates and soft-deletes sites, converting between SiteORM entities and the
 * Site/SiteList model through Conversion. Read methods throw TSMException with DB_SELECT_FAIL when
 * nothing matches, and pass the GUID of the domain found by type 4096 to the conversion. Write
 * methods return DBUpdateMsg MQ messages naming the site and its parent, using the domain GUID for
 * a site with no parent, and leave sending to the caller. Every update goes through
 * updateSite(SiteORM), which copies fields onto the stored entity. deleteSite recurses into child
 * sites, removes channel mappings, user-group channel rows and ordering rows, then flags the site
 * deleted.
 */
package com.allemex.tsm.service.site;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.DomainORM;
import com.allemex.tsm.domain.Ordering;
import com.allemex.tsm.domain.SiteChannelMapping;
import com.allemex.tsm.domain.SiteORM;
import com.allemex.tsm.domain.UserGroupChannelMapping;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.Site;
import com.allemex.tsm.model.smdomain.SiteList;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.OrderingRepository;
import com.allemex.tsm.repository.SiteChannelRepository;
import com.allemex.tsm.repository.SiteRepository;
import com.allemex.tsm.repository.UserGroupChannelRepository;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.user.UserGroupAssignService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each public call runs in one transaction, so a whole deleteSite cascade, including its recursive
 * calls, commits or rolls back as a unit.
 */
@Component
@Transactional
public class SiteService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SiteService.class.getName());

    private final SiteRepository siteRepository;
    private final OrderingRepository orderingRepository;
    private final SiteChannelRepository siteChannelRepository;
    private final DomainRepository domainRepository;
    private final ConfigShareService configService;
    private final UserGroupChannelRepository userGroupChannelRepository;

    @Autowired
    public SiteService(SiteRepository siteRepository, SiteAssignService siteAssignService,
                       UserGroupAssignService userGroupAssignService, OrderingRepository orderingRepository,
                       DomainRepository domainRepository, SiteChannelRepository siteChannelRepository,
                       ConfigShareService configService, UserGroupChannelRepository userGroupChannelRepository) {
        this.siteRepository = siteRepository;
        this.orderingRepository = orderingRepository;
        this.domainRepository = domainRepository;
        this.configService = configService;
        this.siteChannelRepository = siteChannelRepository;
        this.userGroupChannelRepository = userGroupChannelRepository;
    }


    /**
     * Returns every site not flagged deleted, each converted with the domain GUID. An empty result
     * throws instead of returning an empty list.
     */
    public SiteList getSiteList() {
        SiteList siteList = new SiteList();

        List<SiteORM> siteOrmList = siteRepository.findByDeletedFalse();
        DomainORM domainOrm = domainRepository.findByType(4096L);


        if (siteOrmList.size() == 0) {
            String message = "getSiteList - Get site information Fail";
            LOGGER.debug(message);
            throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
        }

        Iterator<SiteORM> iteratorSiteOrm = siteOrmList.iterator();
        while (iteratorSiteOrm.hasNext()) {
            SiteORM siteOrm = iteratorSiteOrm.next();
            Site site = Conversion.Convert(siteOrm, domainOrm.getGuid());
            siteList.getSITE().add(site);
        }

        return siteList;
    }

    /**
     * Incremental form of getSiteList for sites updated after updateDate. A poll that finds no
     * change ends in the exception rather than an empty list.
     */
    public SiteList getSiteListByUpdateDateAfter(Date updateDate) {
        SiteList siteList = new SiteList();

        List<SiteORM> siteOrmList = siteRepository.findByUpdateDateAfter(updateDate);
        DomainORM domainOrm = domainRepository.findByType(4096L);


        if (siteOrmList.size() == 0) {
            String message = "getSiteList - Get site information Fail";
            LOGGER.debug(message);
            throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
        }

        Iterator<SiteORM> iteratorSiteOrm = siteOrmList.iterator();
        while (iteratorSiteOrm.hasNext()) {
            SiteORM siteOrm = iteratorSiteOrm.next();
            Site site = Conversion.Convert(siteOrm, domainOrm.getGuid());
            siteList.getSITE().add(site);
        }

        return siteList;
    }

    /**
     * Uses findOne rather than the deleted-false lookup of getSiteORM, so a site already flagged
     * deleted is still converted and returned.
     */
    public SiteList getSite(String siteUID) {
        SiteList siteList = new SiteList();

        SiteORM siteOrm = siteRepository.findOne(siteUID);
        DomainORM domainOrm = domainRepository.findByType(4096L);

        if (siteOrm == null) {
            String message = "GetSite - Get site information Fail";
            LOGGER.debug(message);
            throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
        }

        Site site = Conversion.Convert(siteOrm, domainOrm.getGuid());
        siteList.getSITE().add(site);

        return siteList;
    }

    /**
     * Same lookup and failure rule as getSite, but the converted Site is returned directly and
     * replaces the initial empty instance.
     */
    public Site getOneSite(String siteUID) {
        Site site = new Site();

        SiteORM siteOrm = siteRepository.findOne(siteUID);
        DomainORM domainOrm = domainRepository.findByType(4096L);

        if (siteOrm == null) {
            String message = "GetSite - Get site information Fail";
            LOGGER.debug(message);
            throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
        }

        site = Conversion.Convert(siteOrm, domainOrm.getGuid());

        return site;
    }

    /**
     * Yields null for an unknown or deleted GUID. createSite(SiteList) passes that null on,
     * leaving the new site without a parent.
     */
    public SiteORM getSiteORM(String siteGuid) {
        return siteRepository.findByGuidAndDeletedFalse(siteGuid);
    }

    /**
     * Selects the site marked top among those whose systemGuid equals this server's configured
     * sm_guid.
     */
    public SiteORM getTopSiteORM() {
        return siteRepository.findBySystemGuidAndTopTrue(configService.getConfig("sm_guid"));
    }

    public List<SiteORM> getSiteORMBySystemGuid(String systemGuid) {
        return siteRepository.findBySystemGuidAndDeletedFalse(systemGuid);
    }

    /**
     * Both incremental queries order results by creation date, oldest first.
     */
    public List<SiteORM> getSiteORMByUpdateDateAfter(Date updateDate) {
        return siteRepository.findByUpdateDateAfterOrderByCreateDateAsc(updateDate);
    }

    public List<SiteORM> getSiteORMByUpdateDateAfterAndDeleteFalse(Date updateDate) {
        return siteRepository.findByUpdateDateAfterAndDeletedFalseOrderByCreateDateAsc(updateDate);
    }

    /**
     * Converts and saves each posted Site as a non-top site owned by sm_guid, and returns the
     * saved GUIDs in input order. The parent is looked up by parentUID among non-deleted sites.
     * Unlike createSite(SiteORM), this method builds no MQ message.
     */
    public PostResult createSite(SiteList siteList) {


        PostResult result = new PostResult();

        List<Site> listOfSite = siteList.getSITE();
        Iterator<Site> iteratorSite = listOfSite.iterator();
        while (iteratorSite.hasNext()) {
            Site site = iteratorSite.next();

            SiteORM siteOrm = Conversion.convert(site);
            siteOrm.setParentSite(this.getSiteORM(site.getParentUID()));
            siteOrm.setSystemGuid(configService.getConfig("sm_guid"));
            siteOrm.setTop(false);
            // The GUID is read from the entity that save returns.
            siteOrm = siteRepository.save(siteOrm);

            result.getUID().add(siteOrm.getGuid());
        }

        return result;
    }

    /**
     * Saves the site and returns a DBUpdateMsg with operation code 1 and sm_guid as its last
     * argument. A top site with no parent is first placed under the current top site. If no top
     * site exists, the parent stays null and the domain GUID is reported instead. The create date
     * and create time are both taken from the clock just before saving.
     */
    public MQMessage createSite(SiteORM siteOrm) {
        if (siteOrm.isTop() && siteOrm.getParentSite() == null) {
            siteOrm.setParentSite(this.getTopSiteORM());
        }
        siteOrm.setCreateDate(new Date());
        siteOrm.setCreateTime(System.currentTimeMillis());
        siteRepository.save(siteOrm);

        String pGuid = null;
        if (siteOrm.getParentSite() != null) {
            pGuid = siteOrm.getParentSite().getGuid();
        } else {
            pGuid = domainRepository.findByType(4096L).getGuid();
        }

        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(siteOrm.getGuid(), pGuid, 1L, 1, configService.getConfig("sm_guid"));
        mqMessage.setMessage(updateMessage);

        return mqMessage;
    }


    // 사이트 수정에 대한 처리
    public ArrayList<MQMessage> updateSite(SiteList siteList, String siteUID, String userUID) {
        // Each posted Site is converted and merged through updateSite(SiteORM), and one message
        // with operation code 2 and userUID is built for it. The message carries the posted UID.
        // The parent comes from the stored entity that updateSite returns, and that update never
        // changes the parent.
        List<Site> listOfSite = siteList.getSITE();
        Iterator<Site> iteratorSite = listOfSite.iterator();
        MQMessage mqMessage = null;
        ArrayList<MQMessage> dbMsg = new ArrayList<>();

        while (iteratorSite.hasNext()) {
            Site site = iteratorSite.next();
            SiteORM siteOrm = Conversion.convert(site);
            siteOrm = this.updateSite(siteOrm);

            mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
            String parentSiteGuid = siteOrm.getParentSite() != null ? siteOrm.getParentSite().getGuid() : domainRepository.findByType(4096L).getGuid();
            DBUpdateMsg updateMessage = new DBUpdateMsg(site.getUid(), parentSiteGuid, 1L, 2, userUID);
            mqMessage.setMessage(updateMessage);
            dbMsg.add(mqMessage);
        }

        return dbMsg;
    }

    /**
     * Merges the fields, then reports the stored site's GUID and parent with operation code 2 and
     * userUID; a root site reports the domain GUID as its parent.
     */
    public MQMessage updateSite(SiteORM site, String userUID) {

        site = this.updateSite(site);

        DomainORM domainOrm = domainRepository.findByType(4096L);

        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        String parentSiteGuid;
        if (site.getParentSite() == null)
            parentSiteGuid = domainOrm.getGuid();
        else
            parentSiteGuid = site.getParentSite().getGuid();
        DBUpdateMsg updateMessage = new DBUpdateMsg(site.getGuid(), parentSiteGuid, 1L, 2, userUID);
        mqMessage.setMessage(updateMessage);

        return mqMessage;
    }

    /**
     * Applies the single-site update to each entry in order and returns one message per site; the
     * domain is looked up again for every site.
     */
    public List<MQMessage> updateSite(List<SiteORM> sites, String userUID) {
        List<MQMessage> dbMsg = new ArrayList<>();

        for (SiteORM site : sites) {
            dbMsg.add(this.updateSite(site, userUID));
        }

        return dbMsg;
    }

    /**
     * Copies the editable fields onto the stored entity and returns that entity without calling
     * save, so the change relies on the surrounding transaction. Parent, deleted flag, top flag
     * and dates are not copied and cannot change through this path. An unknown GUID throws
     * DB_SELECT_FAIL.
     */
    public SiteORM updateSite(SiteORM siteOrm) {
        SiteORM siteORMInDB = siteRepository.findOne(siteOrm.getGuid());
        if (siteORMInDB == null) {
            String message = "updateSite - Get site information Fail";
            LOGGER.debug(message);
            throw new TSMException(message, TSMException.Code.DB_SELECT_FAIL);
        }

        siteORMInDB.setAngle(siteOrm.getAngle());
        siteORMInDB.setDescription(siteOrm.getDescription());
        siteORMInDB.setDistance(siteOrm.getDistance());
        siteORMInDB.setName(siteOrm.getName());
        siteORMInDB.setNameExt(siteOrm.getNameExt());
        siteORMInDB.setSystemGuid(siteOrm.getSystemGuid());
        siteORMInDB.setType(siteOrm.getType());
        siteORMInDB.setUuid(siteOrm.getUuid());

        return siteORMInDB;

    }


    // 사이트 삭제에 대한 처리
    public MQMessage deleteSite(String siteUID, String userUID) {
        // Soft-deletes the site and, depth first, all its descendants, returning only this site's
        // message with operation code 4; messages from the recursive calls are not collected. An
        // unknown GUID returns null. The parent GUID is captured first, and the children are
        // handled before this site's own mappings and ordering rows are removed.
        MQMessage mqMessage = null;
        SiteORM siteOrm = siteRepository.findOne(siteUID);
        DomainORM domainOrm = domainRepository.findByType(4096L);

        if (siteOrm != null) {
            String parentUID = null;
            if (siteOrm.getParentSite() == null)
                parentUID = domainOrm.getGuid();
            else
                parentUID = siteOrm.getParentSite().getGuid();

            //자식 노드 삭제
            List<SiteORM> childSiteList = siteOrm.getChildSite();
            if (childSiteList != null && childSiteList.size() > 0) {
                for (SiteORM childSite : childSiteList) {
                    // Each recursive call reloads the child by GUID and runs the same steps, so
                    // grandchildren are reached as well.
                    this.deleteSite(childSite.getGuid(), userUID);
                }
            }

            deleteMappingChannels(siteOrm);
            deleteOrdering(siteOrm);

            siteOrm.setDeleted(true);

            mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
            DBUpdateMsg updateMessage = new DBUpdateMsg(siteUID, parentUID, 1L, 4, userUID);
            mqMessage.setMessage(updateMessage);
        }

        return mqMessage;
    }

    /**
     * Returns the stored ordering rows for the site.
     */
    public List<Ordering> getOrderingList(String siteGuid) {

        return orderingRepository.findBySiteGuid(siteGuid);
    }

    /**
     * Replaces the site's ordering wholesale: existing rows are deleted before the new list is
     * saved, so any row missing from orderingList is gone afterwards. siteGuid only selects which
     * rows to delete; the new rows keep whatever site the caller set on them.
     */
    public void putOrdering(String siteGuid, List<Ordering> orderingList) {

        List<Ordering> listOfordering = orderingRepository.findBySiteGuid(siteGuid);
        orderingRepository.delete(listOfordering);
        orderingRepository.save(orderingList);
    }

    /**
     * Detaches every channel of the site from the site and from user groups, then bulk-deletes the
     * site's mappings. The in-memory collections are emptied alongside the repository deletes, so
     * entities still loaded in this transaction stop referring to the removed rows.
     */
    private void deleteMappingChannels(SiteORM site) {
        List<String> channelList = new ArrayList();
        List<SiteChannelMapping> siteChannelMappingList = site.getSiteChannelMapping();
        List<SiteChannelMapping> newMappingList = new ArrayList();

        for (SiteChannelMapping mapping : siteChannelMappingList) {
            ChannelV2 channel = mapping.getChannel();
            if (!channelList.contains(channel.getGuid())) {
                channelList.add(channel.getGuid());
            }

            // The mapping is also removed from the channel's own list, so that side matches the
            // bulk delete below.
            channel.getSiteChannelMappingList().remove(mapping);

            List<UserGroupChannelMapping> userGroupChannelMappingList = channel.getUserGroupChannelMappingList();
            List<UserGroupChannelMapping> newUserGroupChannelMappingList = new ArrayList();
            // Each user-group mapping is removed from its group's collection. All rows for the
            // channel are then deleted by channel GUID, and the channel gets an empty list. The
            // channel is therefore dropped from every user group, not only from groups linked to
            // this site.
            for (UserGroupChannelMapping channelMapping : userGroupChannelMappingList) {
                UserGroupORM userGroup = channelMapping.getUserGroup();
                userGroup.getUserGroupChannelMapping().remove(channelMapping);
            }
            userGroupChannelRepository.findByChannel(channel);
            userGroupChannelRepository.deleteByChannelGuid(channel.getGuid());
            channel.setUserGroupChannelMappingList(newUserGroupChannelMappingList);
        }

        siteChannelRepository.findBySiteIn(Arrays.asList(site));
        // All of the site's mappings are deleted in one call, then the site's collection is
        // replaced with an empty list.
        siteChannelRepository.deleteBySite(site);

        site.setSiteChannelMapping(newMappingList);
    }


    /**
     * Selects rows by the site's GUID, as putOrdering does, and deletes all of them; deleteSite
     * calls this for each site it removes.
     */
    private void deleteOrdering(SiteORM site) {
        List<Ordering> listOfordering = orderingRepository.findBySiteGuid(site.getGuid());
        orderingRepository.delete(listOfordering);
    }

}
