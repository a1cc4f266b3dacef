/*
 * Serves the /v3 channel endpoints: reads go straight to ChannelService, and each write first
 * changes the store through ChannelService and then announces the change through IMqService,
 * mostly on the DB-update topic. The requester uid for those notices comes from the "sessionInfo"
 * request attribute and is null when that attribute is absent. Updates whose incoming capability
 * has bit 0 set also clear the channel's mappings, and the resulting mapping message is published
 * before the per-channel update notice. Camera-control permission requests are passed to
 * ChannelPermissionService for logging.
 */
package com.allemex.tsm.web.channel;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.device.ChannelPermissionRequest;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.DBUpdateMsgNew;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.ProjectionService;
import com.allemex.tsm.service.channel.ChannelPermissionService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Channel"})
public class ChannelControllerV2 {
    private final ChannelService channelService;
    private final ProjectionService projectionService;
    private final ChannelPermissionService channelPermissionService;
    private final IMqService mqService;

    @Autowired
    public ChannelControllerV2(ProjectionService projectionService, ChannelPermissionService channelPermissionService, IMqService mqService, ChannelService channelService) {
        this.projectionService = projectionService;
        this.channelPermissionService = channelPermissionService;
        this.mqService = mqService;
        this.channelService = channelService;
    }

    @RequestMapping(path = "/v3/channel-lists", method = RequestMethod.GET)
    public
    @ResponseBody
    Page<ChannelV2> getChannelList(@PageableDefault(size = Integer.MAX_VALUE, direction = Sort.Direction.ASC, sort = "guid") Pageable pageable) {
        return channelService.getChannels(pageable);
    }

    @RequestMapping(path = "/v3/channels", method = RequestMethod.GET)
    public
    @ResponseBody
    List<ChannelV2> getChannels(@RequestParam(name = "GuidList", required = false) String[] guidsParam) {
        // Stays null when GuidList is omitted, so the handler returns no list at all rather than
        // every channel.
        List<ChannelV2> channels = null;

        if (guidsParam != null) {
            List<String> guids = Arrays.asList(guidsParam);
            channels = channelService.getChannels(guids);
        }

        return channels;
    }

    @RequestMapping(path = "/v3/channels/{guid}", method = RequestMethod.GET)
    public
    @ResponseBody
    ChannelV2 getChannels(@PathVariable("guid") String guid) {
        return channelService.getChannel(guid);
    }

    @RequestMapping(path = "/v3/channels", method = RequestMethod.POST)
    public void postChannels(@RequestBody ChannelV2 channel) {
        // The parent type is forced to 0 before saving, so any value the client sent in the body
        // is discarded.
        channel.setParentType(0L);
        channelService.saveChannel(channel);
    }

    @RequestMapping(path = "/v3/channels/{guid}", method = RequestMethod.PATCH)
    public
    @ResponseBody
    ChannelV2 patchChannels(HttpServletRequest servletRequest, @PathVariable String guid, @RequestBody ChannelV2 channel)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // A missing session is tolerated: the notice is still sent, with a null requester.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }

        // The returned channel supplies the parent guid and type for the notice and is also the
        // response body.
        ChannelV2 oldChannel = channelService.patchChannel(channel, guid);

        String parentGuid = null;
        if (oldChannel.getComponent() != null) {
            parentGuid = oldChannel.getComponent().getGuid();
        }

        // The fourth argument, 2, is the code every update path in this controller sends, and
        // delete sends 4; the type comes from the returned channel, so it must be non-null.
        mqService.sendDBUpdateMsg(guid, parentGuid, oldChannel.getType().intValue(), 2, requesterGuid);

        return oldChannel;
    }

    @RequestMapping(path = "/v3/channels", method = RequestMethod.PUT)
    public void putChannelLists(HttpServletRequest servletRequest, @RequestBody List<ChannelV2> channelList) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }

        List<DBUpdateMsg> dbUpdateMessageList = new ArrayList<>();
        // These two accumulators are shared by every channel in the loop, so mapping removals for
        // the whole batch are gathered into one message instead of one message per channel.
        DBUpdateMsgNew extDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1027, requesterGuid);
        DBUpdateMsgNew sysDeviceMsg = DBUpdateMsgNew.createByTypeAndFromWhere(1024, requesterGuid);
        for (ChannelV2 channel : channelList) {
            String guid = channel.getGuid();
            ChannelV2 oldChannel = channelService.updateChannel(channel, guid);
            // Only bit 0 of the incoming capability is tested. For example, a capability of 5
            // (binary 101) gives 5 & 1 = 1, so mappings are removed, while 4 gives 0 and leaves
            // them alone.
            if ((channel.getCapability() & 0x1) == 0x1) {
                channelService.deleteChannelMappingByUpdate(oldChannel, requesterGuid, extDeviceMsg, sysDeviceMsg);
            }

            // The type comes from the request body and the parent guid from the stored channel, so
            // each body must carry a non-null type.
            DBUpdateMsg updateMessage = new DBUpdateMsg(guid, oldChannel.getParentGuid(), channel.getType().intValue(), 2, requesterGuid);
            dbUpdateMessageList.add(updateMessage);
        }
        // Built only after the loop, from whatever the accumulators collected; a null result means
        // there is nothing to send.
        MQMessage mqMessage = channelService.makeUpdateMsg(4, extDeviceMsg, sysDeviceMsg);
        if (mqMessage != null) {
            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
        }
        // An empty request body produces no list message.
        if (dbUpdateMessageList.size() != 0) {
            MQMessage updateChannelNotiListMessage = new MQMessage();
            updateChannelNotiListMessage.setMesgType("DBUpdateMsgList");
            updateChannelNotiListMessage.setMessage(dbUpdateMessageList);
            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, updateChannelNotiListMessage, null);
        }
    }

    @RequestMapping(path = "/v3/channels/{guid}", method = RequestMethod.PUT)
    public void putChannels(HttpServletRequest servletRequest, @PathVariable("guid") String guid, @RequestBody ChannelV2 channel) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }

        ChannelV2 oldChannel = channelService.updateChannel(channel, guid);
        if ((channel.getCapability() & 0x1) == 0x1) {
            // Unlike the batch path, the mapping message is built for this one channel and
            // published right away, before the update notice.
            MQMessage mqMessage = channelService.deleteChannelMapping(oldChannel, requesterGuid);
            if (mqMessage != null) {
                mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
            }
        }
        mqService.sendDBUpdateMsg(guid, oldChannel.getParentGuid(), channel.getType().intValue(), 2, requesterGuid);
    }

    @RequestMapping(path = "/v3/channels/{guid}", method = RequestMethod.DELETE)
    public void deleteChannels(HttpServletRequest servletRequest, @PathVariable("guid") String guid) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }

        // The channel is loaded before it is deleted, because its parent component and type are
        // needed for the notice and can't be read afterwards.
        ChannelV2 channel = channelService.getChannel(guid);
        if (channel == null) {
            // An unknown guid ends the request with 404 before anything is deleted or published.
            throw new TSMException(HttpStatus.NOT_FOUND);
        }

        ComponentV2 component = channel.getComponent();
        String parentGuid = null;
        Long type = channel.getType();
        if (component != null) {
            parentGuid = component.getGuid();
        }
        channelService.deleteChannel(guid, requesterGuid);

        mqService.sendDBUpdateMsg(guid, parentGuid, type.intValue(), 4, requesterGuid);
    }

    /**
     * 채널 카메라 제어 권한 요청을 세션 사용자 정보와 함께 기록한다.
     */
    @RequestMapping(method = RequestMethod.POST, path = "/v3/channels/{guid}/permissions")
    public void postChannelPermission(HttpServletRequest request, @PathVariable("guid") String guid,
                                      @RequestBody ChannelPermissionRequest rightRequest) {
        // Unlike the other handlers, this one reads uid, name, session ID and address without a
        // null check, so it needs the sessionInfo attribute to be set.
        SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
        channelPermissionService.loggingUserCamControl(guid, rightRequest, session.getUid(), session.getName(), session.getSessionID(), session.getAddress());
    }
}
