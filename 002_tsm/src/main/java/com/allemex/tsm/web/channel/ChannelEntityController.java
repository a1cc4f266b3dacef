/*
 * Serves the /v3 channel-entity endpoints through ChannelEntityService and announces each write
 * with a DB-update notice on the message queue. Every notice carries a null parent guid. The
 * entity type is re-read from the service after the write, so it reflects the stored entity rather
 * than the request body. Single-entity writes send one notice each, while the list PUT gathers its
 * notices into one "DBUpdateMsgEntityList" message.
 */
package com.allemex.tsm.web.channel;

import com.allemex.tsm.domain.channel.ChannelV2Entity;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.ChannelEntityService;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Channel"})
public class ChannelEntityController {
    private final ChannelEntityService channelEntityService;
    private final IMqService mqService;

    @Autowired
    public ChannelEntityController(ChannelEntityService channelEntityService, IMqService mqService) {
        this.channelEntityService = channelEntityService;
        this.mqService = mqService;
    }


    // This read runs inside a transaction, as does the PATCH below.
    @Transactional
    @RequestMapping(path = "/v3/channel-entities/{guid}", method = RequestMethod.GET)
    public
    @ResponseBody
    ChannelV2Entity getChannelEntities(HttpServletRequest servletRequest, @PathVariable String guid) {
        return channelEntityService.getChannelEntity(guid);
    }

    @RequestMapping(path = "/v3/channel-entities", method = RequestMethod.GET)
    public
    @ResponseBody
    List<ChannelV2Entity> getChannelEntities(
            @RequestParam(name = "GuidList", required = false) String[] guidsParam) {
        // Stays null when GuidList is absent, so no lookup is made and nothing is returned.
        List<ChannelV2Entity> channelEntities = null;

        if (guidsParam != null) {
            List<String> guids = Arrays.asList(guidsParam);
            channelEntities = channelEntityService.getChannelEntities(guids);
        }

        return channelEntities;
    }

    @Transactional
    @RequestMapping(path = "/v3/channel-entities/{guid}", method = RequestMethod.PATCH)
    public
    @ResponseBody
    ChannelV2Entity patchChannelEntities(HttpServletRequest servletRequest, @PathVariable String guid,
                                         @RequestBody ChannelV2Entity channelEntity) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The stored entity is loaded first so the incoming fields can be applied onto it by
        // Conversion.patch; this same object is the response.
        ChannelV2Entity oldChannelEntity = channelEntityService.getChannelEntity(guid);
        Conversion.patch(channelEntity, oldChannelEntity);
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }
        // The type is read again from the service after the patch and mapped through
        // ChannelEntityType.lookup before it goes into the notice, whose fourth argument, 2, marks
        // an update.
        mqService.sendDBUpdateMsg(guid, null, ChannelV2Entity.ChannelEntityType
                .lookup(channelEntityService.getChannelEntity(guid).getType().intValue()), 2, requesterGuid);

        return oldChannelEntity;
    }

    @RequestMapping(path = "/v3/channel-entities/{guid}", method = RequestMethod.PUT)
    public void putChannelEntities(HttpServletRequest servletRequest, @PathVariable("guid") String guid, @RequestBody ChannelV2Entity channelEntity) {
        // The update runs before the session is read, so the write happens even if sending the
        // notice later fails.
        channelEntityService.updateChannelEntity(channelEntity, guid);
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }
        int entityType = channelEntityService.getChannelEntity(guid).getType().intValue();
        // As in PATCH, the notice type is the stored entity's type passed through
        // ChannelEntityType.lookup.
        mqService.sendDBUpdateMsg(guid, null, ChannelV2Entity.ChannelEntityType
                .lookup(channelEntityService.getChannelEntity(guid).getType().intValue()), 2, requesterGuid);
    }

    @RequestMapping(path = "/v3/channel-entities", method = RequestMethod.PUT)
    public void putChannelEntitiesList(HttpServletRequest servletRequest, @RequestBody List<ChannelV2Entity> channelEntityList) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }
        List<DBUpdateMsg> dbUpdateMessageList = new ArrayList<>();
        for (ChannelV2Entity channelEntity : channelEntityList) {
            String guid = channelEntity.getGuid();
            // Each entity's guid comes from its own body, and the entity is updated before its
            // type is re-read for that entity's notice.
            channelEntityService.updateChannelEntity(channelEntity, guid);

            // This path puts the stored type's raw int value straight into the notice, without
            // ChannelEntityType.lookup.
            DBUpdateMsg updateMessage = new DBUpdateMsg(guid, null, channelEntityService.getChannelEntity(guid).getType().intValue(), 2, requesterGuid);
            dbUpdateMessageList.add(updateMessage);
        }
        // An empty list publishes nothing; otherwise every notice goes out together in one
        // message.
        if (dbUpdateMessageList.size() != 0) {
            MQMessage updateChannelNotiListMessage = new MQMessage();
            updateChannelNotiListMessage.setMesgType("DBUpdateMsgEntityList");
            updateChannelNotiListMessage.setMessage(dbUpdateMessageList);
            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, updateChannelNotiListMessage, null);
        }
    }

}
