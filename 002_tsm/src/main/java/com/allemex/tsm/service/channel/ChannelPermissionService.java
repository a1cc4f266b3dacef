/*
 * Records a user's camera control action as an event. The channel is looked up by guid, an
 * EventMessage is built from it and from the permission request, and the message is handed to
 * EventProcessor. The requested permission and any request parameters travel in the event.
 */
package com.allemex.tsm.service.channel;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.device.ChannelPermissionRequest;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.event.EventProcessor;

import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ChannelPermissionService {

    private final EventProcessor eventProcessor;
    private final ChannelRepositoryV2 channelRepository;

    @Autowired
    public ChannelPermissionService(ChannelRepositoryV2 channelRepository, EventProcessor eventProcessor) {
        this.channelRepository = channelRepository;
        this.eventProcessor = eventProcessor;
    }

    /**
     * An unknown guid throws a BAD_REQUEST TSMException with DB_SELECT_FAIL before any event is
     * built.
     */
    public void loggingUserCamControl(String guid, ChannelPermissionRequest request, String userUid, String userId, String sessionId, String address) {
        ChannelV2 channel = channelRepository.findOne(guid);
        if(channel != null) {
            EventMessage eventMessage = makeEvtMsg(channel, request, userUid, userId, sessionId, address);
            this.eventProcessor.eventProcessing(eventMessage);
        }
        else{
            throw new TSMException(HttpStatus.BAD_REQUEST, TSMException.Code.DB_SELECT_FAIL, "Wrong Channel information");
        }
    }

    /**
     * Each message gets a fresh random UUID and the current time in milliseconds. The EST_CAMERA
     * source name and type, the requested permission, and the guids of the channel and of its
     * component are passed positionally, while the other numeric arguments are fixed. The caller's
     * address is added as the userAddress parameter before any request parameters are copied.
     */
    private EventMessage makeEvtMsg(ChannelV2 channel, ChannelPermissionRequest request, String userUid, String userId, String sessionId, String address) {

        EventMessage eventMessage = new EventMessage(
            UUID.randomUUID().toString(),
            0,
            EventConstant.EVENT_SOURCE.EST_CAMERA.toString(),
            request.getPermission(),
            0,
            1,
            EventConstant.EVENT_SOURCE.EST_CAMERA.getType(),
            channel.getGuid(),
            channel.getComponent().getGuid(),
            System.currentTimeMillis(),
            0L);
        eventMessage.setUserID(userId);
        eventMessage.setUserUID(userUid);
        eventMessage.setSessionID(sessionId);

        eventMessage.addParameter("userAddress", address);

        if(request.getParameter() != null) {
            for(Map.Entry<String, String> entry : request.getParameter().entrySet()){
                eventMessage.addParameter(entry.getKey(), entry.getValue());
            }
        }
        return eventMessage;
    }
}
