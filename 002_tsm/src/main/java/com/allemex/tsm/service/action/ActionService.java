/*
 * Switches a siren's light and sound: the siren's channel is looked up by UID, its owning
 * component supplies the GUID and TCP address and port, and an ActionNetworkSirenLight built from
 * these performs the action. Returns 1 when the channel exists and the action was started, 0 when
 * no channel has that UID.
 */
package com.allemex.tsm.service.action;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.action.binary.ActionNetworkSirenLight;
import com.allemex.tsm.service.mq.IMqService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class ActionService {

    private final IMqService mqService;
    private final ChannelRepositoryV2 channelRepository;
    private final ApplicationEventPublisher publisher;

    @Autowired
    public ActionService(ChannelRepositoryV2 channelRepository, IMqService mqService, ApplicationEventPublisher publisher) {
        this.channelRepository = channelRepository;
        this.mqService = mqService;
        this.publisher = publisher;
    }

    public long onOffSirenLight(String sirenUID, String light, String sound) {
        // A null result is the only case that yields 0.
        ChannelV2 channel = channelRepository.findOne( sirenUID );
        if( channel != null )
        {
            // find PID of siren through channel.
            String sirenPID = channel.getComponent().getGuid();

            // get network information
            ComponentV2 component = channel.getComponent();
            // The component's network info, port list and address list are used without checks, so
            // they must be present for any siren channel.
            int port = component.getNetworkInfo().getPortList().getTcpPort();
            String address = component.getNetworkInfo().getAddressList().getTcp();

            // execute siren light on off
            ActionNetworkSirenLight sirenLightAction = new ActionNetworkSirenLight(channelRepository, publisher, mqService, sirenUID, sirenPID, address, port, light, sound);
            sirenLightAction.doAction();
            return 1;
        }
        return 0;
    }


}
