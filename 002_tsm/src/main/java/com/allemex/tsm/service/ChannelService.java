/*
 * Reads, saves, updates and soft-deletes channels through the channel repository while keeping
 * each channel's link to its parent component and its parentGuid in step. Lookups fill parentGuid
 * from the loaded component. Saves fill a default system guid and then link the channel to a
 * component loaded by guid. Deletion has two parts: deleteChannelOnly marks the row deleted, and
 * the mapping methods clear layout, map, site and user group references through other services and
 * record the channel in a DBUpdateMsgNew. Many methods only change loaded entities and never call
 * save, so they rely on the class-level transaction to write those changes.
 */
package com.allemex.tsm.service;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.Preset;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.channel.ChannelV2Entity;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.device.PresetList;
import com.allemex.tsm.model.device.PresetWebModel;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsgNew;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.mgmt.PreferenceService;
import com.allemex.tsm.service.site.SiteAssignService;
import com.allemex.tsm.service.user.UserGroupAssignService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
@Transactional
public class ChannelService {

    private final ChannelRepositoryV2 channelRepository;
    private final SiteAssignService siteAssignService;
    private final UserGroupAssignService userGroupAssignService;
    private final ComponentRepositoryV2 componentRepository;
    /**
     * Supplies the "sm_guid" setting that saveChannel uses as the default system guid.
     */
    private final ConfigShareService configShareService;
    private final PreferenceService preferenceService;

    @Autowired
    ChannelService(ChannelRepositoryV2 channelRepository,
                   SiteAssignService siteAssignService,
                   UserGroupAssignService userGroupAssignService,
                   ComponentRepositoryV2 componentRepository,
                   ConfigShareService configShareService,
                   PreferenceService preferenceService) {
        this.channelRepository = channelRepository;
        this.siteAssignService = siteAssignService;
        this.userGroupAssignService = userGroupAssignService;
        this.componentRepository = componentRepository;
        this.configShareService = configShareService;
        this.preferenceService = preferenceService;
    }

    /**
     * Unlike the list overloads, this paged lookup does not fill parentGuid.
     */
    public Page<ChannelV2> getChannels(Pageable pageable) {
        return channelRepository.findByDeletedFalse(pageable);
    }

    /**
     * Each returned channel must have a component, because its guid is read without a null check.
     */
    public List<ChannelV2> getChannels(List<String> guidList) {
        List<ChannelV2> channelList = channelRepository.findByGuidInAndDeletedFalse(guidList);
        for (ChannelV2 channel : channelList) {
            channel.setParentGuid(channel.getComponent().getGuid());
        }
        return channelList;
    }

    /**
     * The query name has no deleted filter, so soft-deleted channels are returned too. Channels
     * that deleteChannel has detached have no component, so they keep parentGuid unset.
     */
    public Iterable<ChannelV2> getChannels(Date updateDate) {
        List<ChannelV2> channelList = channelRepository.findByUpdateDateAfterOrderByCreateTimeAsc(updateDate);
        for(ChannelV2 channel : channelList)
            if (channel.getComponent() != null)
                channel.setParentGuid(channel.getComponent().getGuid());

        return channelList;
    }

    /**
     * Only non-deleted channels are returned here, and each must still have a component because
     * there is no null check.
     */
    public Iterable<ChannelV2> getChannelsByUpdateDateAfterAndDeletedFalse(Date updateDate) {
        List<ChannelV2> channelList = channelRepository.findByUpdateDateAfterAndDeletedFalseOrderByCreateTimeAsc(updateDate);
        for (ChannelV2 channel : channelList) {
            channel.setParentGuid(channel.getComponent().getGuid());
        }

        return channelList;
    }

    /**
     * Returns null for an unknown or soft-deleted guid, and updateChannel and patchChannel pass
     * that result on without checking it.
     */
    public ChannelV2 getChannel(String guid) {
        return channelRepository.findByGuidAndDeletedFalse(guid);
    }
    /**
     * This lookup has no deleted filter, but deleteChannelOnly gives deleted external channels a
     * random externalId, so their old id no longer matches.
     */
    public ChannelV2 getChannelByExternalId(String externalId){
        return channelRepository.findByExternalId(externalId);
    }

    /**
     * An existing system guid is kept; only a null one is replaced by the shared "sm_guid" config
     * value.
     */
    public ChannelV2 saveChannel(ChannelV2 channel) {
        if (channel.getSystemGuid() == null) {
            channel.setSystemGuid(configShareService.getConfig("sm_guid"));
        }
        return channelRepository.save(channel);
    }

    /**
     * parentGuid is set before the save, and the component is set on the instance that save
     * returns, so each entry in the result carries both.
     */
    public List<ChannelV2> saveChannelList(List<ChannelV2> channelList, ComponentV2 component) {
        List<ChannelV2> channelResultList = new ArrayList<>();
        for (ChannelV2 channel : channelList) {
            channel.setParentGuid(component.getGuid());
            channel = saveChannel(channel);
            channel.setComponent(component);
            channelResultList.add(channel);
        }
        return channelResultList;
    }

    /**
     * The component is loaded by guid and must exist, because its channel list is read without a
     * null check. The channel is linked on both sides, and the contains check stops the list from
     * gaining a second entry for the same channel.
     */
    public ChannelV2 saveChannelAndMapping(ChannelV2 channel, String guid) {
        ComponentV2 component = componentRepository.findOne(guid);

        channel = saveChannel(channel);

        // Save parent component
        channel.setComponent(component);
        if (!component.getChannelList().contains(channel))
            component.getChannelList().add(channel);

        return channel;
    }

    /**
     * Saves every channel with the component as parent, then adds the whole result to the
     * component's own list in one call.
     */
    public List<ChannelV2> saveChannelListAndMapping(List<ChannelV2> channelList, String guid) {
        ComponentV2 component = componentRepository.findOne(guid);
        List<ChannelV2> channelResultList = saveChannelList(channelList, component);

        // Save parent component
        component.addChannelList(channelResultList);

        return channelResultList;
    }

    /**
     * Overwrites the stored channel's fields with the incoming ones and returns the stored
     * instance. The transaction writes the changes, since no save is called.
     */
    public ChannelV2 updateChannel(ChannelV2 channel, String guid) {
        ChannelV2 oldChannel = this.getChannel(guid);
        updateChannel(oldChannel, channel);
        return oldChannel;
    }

    /**
     * The reflective exceptions are declared because Conversion.patch copies the supplied channel
     * onto the stored one.
     */
    public ChannelV2 patchChannel(ChannelV2 channel, String guid) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException
    {
        ChannelV2 oldChannel = getChannel(guid);

        oldChannel.getEntities();

        // The uniqueness check runs only when a new externalId is given and it differs from the
        // stored one, which must be non-null. The value must not be used by any component or by
        // any channel; the channel lookup has no deleted filter.
        if (channel.getExternalId() != null &&
                !oldChannel.getExternalId().equals(channel.getExternalId())){

            if ((componentRepository.findByExternalId(channel.getExternalId()) != null) || (getChannelByExternalId(channel.getExternalId())!=null)) {
                throw new TSMException(HttpStatus.BAD_REQUEST, TSMException.Code.INVALID_VALUE, "The externalId is duplicated");
            }
        }

        Conversion.patch(channel, oldChannel);

        return oldChannel;
    }

    /**
     * Splits the stored comma-joined string. For example, "a,b" gives [a, b], and an empty string
     * gives a single empty element.
     */
    public List<String> getChannelMasking(String guid) {
        ChannelV2 channel = channelRepository.findOne(guid);
        String[] maskStringArray = channel.getMaskList().split(",");
        List<String> maskList = new ArrayList<>(Arrays.asList(maskStringArray));// Arrays.asList is fixed-size, so copy into an ArrayList that allows add/remove

        return maskList;
    }

    /**
     * Joins the list with commas and then drops the trailing comma. For example, [a, b] builds
     * "a,b," and ends as "a,b". An empty list skips the deletion and stores "".
     */
    public void updateChannelMasking(String guid, List<String> maskingList) {
        ChannelV2 channel = channelRepository.findOne(guid);
        StringBuffer sb = new StringBuffer();
        for (String mask : maskingList) {
            sb.append(mask).append(',');
        }
        if (maskingList.size() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        channel.setMaskList(sb.toString());
    }

    /**
     * Every top-level field is copied, including nulls, so fields missing from the incoming
     * channel are cleared. Entities are matched by oid and updated in place. Incoming entities
     * with no match are not added, and stored ones with no match are kept.
     */
    private void updateChannel(ChannelV2 oldChannel, ChannelV2 newChannel) {
        oldChannel.setAngle(newChannel.getAngle());
        oldChannel.setAudioOn(newChannel.getAudioOn());
        oldChannel.setCapability(newChannel.getCapability());
        oldChannel.setCovert(newChannel.getCovert());
        oldChannel.setDescription(newChannel.getDescription());
        oldChannel.setDisable(newChannel.getDisable());
        oldChannel.setExtension(newChannel.getExtension());
        oldChannel.setInstallType(newChannel.getInstallType());
        oldChannel.setLensType(newChannel.getLensType());
        oldChannel.setMediaProtocol(newChannel.getMediaProtocol());
        oldChannel.setName(newChannel.getName());
        oldChannel.setName2(newChannel.getName2());
        oldChannel.setOid(newChannel.getOid());
        oldChannel.setOrdering(newChannel.getOrdering());
        oldChannel.setPeerAddress(newChannel.getPeerAddress());
        oldChannel.setProfile(newChannel.getProfile());
        oldChannel.setPtzCap(newChannel.getPtzCap());
        oldChannel.setShortCut(newChannel.getShortCut());
        oldChannel.setSubType(newChannel.getSubType());
        oldChannel.setType(newChannel.getType());
        oldChannel.setVideoOn(newChannel.getVideoOn());
        oldChannel.setRelayType(newChannel.getRelayType());
        oldChannel.setFrameRate(newChannel.getFrameRate());
        oldChannel.setProfileType(newChannel.getProfileType());
        oldChannel.setSvmChannel(newChannel.getSvmChannel());
        oldChannel.setNetworkInfo(newChannel.getNetworkInfo());
        // update existing entities that match by oid
        List<ChannelV2Entity> listNewChannelEntity = newChannel.getEntities();
        if (listNewChannelEntity != null
                && listNewChannelEntity.size() != 0) {
            List<ChannelV2Entity> listOldChannelEntity = oldChannel.getEntities();
            for (ChannelV2Entity oldChannelEntity : listOldChannelEntity) {
                Iterator<ChannelV2Entity> iteratorNewChannelEntity = listNewChannelEntity.iterator();
                while (iteratorNewChannelEntity.hasNext()) {
                    ChannelV2Entity newChannelEntity = iteratorNewChannelEntity.next();
                    // Each stored entity needs a non-null oid, because equals is called on it.
                    if (oldChannelEntity.getOid().equals(newChannelEntity.getOid())) {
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
                        oldChannelEntity.setType(newChannelEntity.getType());
                        oldChannelEntity.setVersion(newChannelEntity.getVersion());
                        oldChannelEntity.setOid(newChannelEntity.getOid());
                        oldChannelEntity.setVideoCodecCap(newChannelEntity.getVideoCodecCap());
                    }

                }
            }
        }

    }

    // delete channel and all component, site, usergroup mapping
    public void deleteChannel(String guid, String requesterGuid) {
        // The mapping step runs before the component is detached, because addUidAtMsgByType reads
        // channel.getComponent().getGuid(). After that, the channel is removed from the
        // component's set and its back reference is cleared.
        ChannelV2 channel = channelRepository.findOne(guid);
        this.deleteChannelOnly(channel);
        this.deleteChannelMapping(channel, requesterGuid);

        ComponentV2 component = channel.getComponent();
        component.getChannelList().remove(channel);
        channel.setComponent(null);
    }

    // delete channel data only
    public ChannelV2 deleteChannelOnly(ChannelV2 channel) {
        // This is a soft delete: the row stays and is marked deleted. An external channel gets a
        // random externalId, which frees its old id for the uniqueness check in patchChannel.
        channel.setDeleted(true);
        if (channel.isExternal()) {
            channel.setExternalId(UUID.randomUUID().toString());
        }
        return channel;
    }

    /**
     * Each channel of the component is marked deleted and detached. The mapping cleanup then works
     * by component guid, so all of the component's channels are covered in one pass.
     */
    public void deleteChannelOnlyByComponent(ComponentV2 component) {
        Set<ChannelV2> channelList = component.getChannelList();
        for (ChannelV2 channel : channelList) {
            deleteChannelOnly(channel);
            channel.setComponent(null);
        }
        deleteChannelMappingByComponent(component);
    }

    // delete only mapping, not data
    public void deleteChannelMappingByComponent(ComponentV2 component) {

        // Every removal here is keyed by component guid rather than by single channels.
        preferenceService.deleteLayoutChannelByComponentGuid(component.getGuid());//delete mapping channels from layout cell
        preferenceService.deleteMapEntryByComponentGuid(component.getGuid());//delete componentGuid from the map entry
        // delete mapping channels from site assignment
        siteAssignService.deleteChannelsInSiteByComponent(component.getGuid());

        // delete mapping channels from user group assignment
        userGroupAssignService.deleteChannelsInUserGroupByComponent(component.getGuid());
    }

    /**
     * Builds one message of each kind from the type codes given. The channel's guid and its
     * parent's guid go into only one of them, chosen by isExternal. makeUpdateMsg then wraps one
     * of the two with operation type 4.
     */
    public MQMessage deleteChannelMapping(ChannelV2 channel, String requesterGuid) {
        DBUpdateMsgNew extDeviceMsg;
        DBUpdateMsgNew sysDeviceMsg;
        extDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1027,
                requesterGuid);
        sysDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1024, requesterGuid);
        addUidAtMsgByType(extDeviceMsg, sysDeviceMsg, channel);
        MQMessage mqMessage = makeUpdateMsg(4, extDeviceMsg, sysDeviceMsg);

        // Clears every reference to the channel kept by preferences, site assignment and user
        // group assignment.
        preferenceService.deleteLayoutChannelByChannelGuid(channel.getGuid());//delete mapping channels from layout cell
        preferenceService.deleteMapEntryByChannelGuid(channel.getGuid());//delete channelGuid from the map entry
        // delete mapping channels from site assignment
        siteAssignService.deleteChannelsInSiteByChannel(channel.getGuid());

        //delete mapping channels from user group assignment
        userGroupAssignService.deleteChannelsInUserGroupByChannel(channel.getGuid());
        return mqMessage;
    }

    /**
     * Unlike deleteChannelMapping, this adds the channel to message objects owned by the caller
     * and builds no MQMessage, so one pair of messages can collect many channels.
     */
    public void deleteChannelMappingByUpdate(ChannelV2 channel, String requesterGuid,
                                             DBUpdateMsgNew extDeviceMsg, DBUpdateMsgNew sysDeviceMsg) {
        addUidAtMsgByType(extDeviceMsg, sysDeviceMsg, channel);
        preferenceService.deleteLayoutChannelByChannelGuid(channel.getGuid());//delete mapping channels from layout cell
        preferenceService.deleteMapEntryByChannelGuid(channel.getGuid());//delete channelGuid from the map entry
        // delete mapping channels from site assignment
        siteAssignService.deleteChannelsInSiteByChannel(channel.getGuid());

        //delete mapping channels from user group assignment
        userGroupAssignService.deleteChannelsInUserGroupByChannel(channel.getGuid());
    }

    /**
     * The channel must have a component, because its guid is added as the parent uid.
     */
    private void addUidAtMsgByType(DBUpdateMsgNew extDeviceMsg, DBUpdateMsgNew sysDeviceMsg, ChannelV2 channel) {
        if (channel.isExternal()) {
            extDeviceMsg.addChannelUid(channel.getGuid());
            extDeviceMsg.addParentUidList((channel.getComponent().getGuid()));

        } else {
            sysDeviceMsg.addChannelUid(channel.getGuid());
            sysDeviceMsg.addParentUidList((channel.getComponent().getGuid()));
        }
    }

    /**
     * Sets the operation on both messages and wraps the one whose channel uid list is non-null. If
     * both lists are non-null, the external message replaces the system one because it is checked
     * last. If neither is, the method returns null.
     */
    public MQMessage makeUpdateMsg(int operationType, DBUpdateMsgNew extDeviceMsg, DBUpdateMsgNew sysDeviceMsg) {
        sysDeviceMsg.setCrudOperation(operationType);
        extDeviceMsg.setCrudOperation(operationType);

        MQMessage mqMessage = null;

        if (sysDeviceMsg.getChannelUIDList() != null) {
            mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsgNew");
            mqMessage.setMessage(sysDeviceMsg);
        }
        if (extDeviceMsg.getChannelUIDList() != null) {
            mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsgNew");
            mqMessage.setMessage(extDeviceMsg);
        }
        return mqMessage;
    }

    /**
     * The web model list is created on the first preset, so a channel with no presets yields a
     * PresetList whose list is still null.
     */
    public PresetList getPresetList(String channelUid) {
        ChannelV2 channel = channelRepository.findOne(channelUid);
        List<Preset> presets = channel.getPresetList();
        PresetList presetList = new PresetList();
        for (Preset preset : presets) {
            if (presetList.getPresetWebModels() == null) {
                presetList.setPresetWebModels(new ArrayList<PresetWebModel>());
            }

            presetList.getPresetWebModels().add(getPresetWebModel(preset));
        }

        return presetList;
    }

    /**
     * Replaces all presets. A null web model list leaves the channel with no presets at all.
     */
    public void updatePresetList(String channelGuid, PresetList presetList) {
        ChannelV2 channel = channelRepository.findOne(channelGuid);
        channel.getPresetList().clear();
        if (presetList.getPresetWebModels() != null) {
            for (PresetWebModel presetWebModel : presetList.getPresetWebModels()) {
                channel.getPresetList().add(presetWebModel.getDomain());
            }
        }
    }

    private PresetWebModel getPresetWebModel(Preset preset) {
        PresetWebModel webModel = new PresetWebModel();
        webModel.setIndex(preset.getIndex());
        webModel.setName(preset.getName());
        webModel.setPan(preset.getPan());
        webModel.setTilt(preset.getTilt());
        webModel.setZoom(preset.getZoom());
        // cameraUID stays unset for a preset that has no channel.
        if (preset.getChannel() != null) {
            webModel.setCameraUID(preset.getChannel().getGuid());
        }

        return webModel;
    }
}
