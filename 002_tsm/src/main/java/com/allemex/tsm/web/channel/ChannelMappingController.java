/*
 * Serves the /v2 endpoints that read, save and delete the channels mapped onto a target channel,
 * all handled by ChannelMappingService. The component id in each path is accepted, but the calls
 * below work only from the channel id or the request body. A save is followed by an
 * "add_mapping_msg" notice on the DB-update topic, while deletion publishes nothing.
 */
package com.allemex.tsm.web.channel;

import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.mq.MappingList;
import com.allemex.tsm.service.channel.ChannelMappingService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Channel"})
public class ChannelMappingController {
    private final ChannelMappingService channelMappingService;

    private final IMqService mqService;

    @Autowired
    public ChannelMappingController(ChannelMappingService channelMappingService, IMqService mqService) {
        this.channelMappingService = channelMappingService;
        this.mqService = mqService;
    }

    @RequestMapping(path = "/v2/components/{component_id}/channels/{channel_id}/mapping", method = RequestMethod.GET)
    public MappingList getMappingList(@PathVariable("component_id") String componentGuid,
                                      @PathVariable("channel_id") String targetGuid) {
        // The lookup is by the target channel guid alone.
        return channelMappingService.findByTargetGuid(targetGuid);
    }

    @RequestMapping(path = "/v2/components/{component_id}/channels/{channel_id}/mapping", method = RequestMethod.POST)
    public void saveOrUpdateMappingChannelsOntoChannel(@PathVariable("component_id") String componentGuid,
                                                       @PathVariable("channel_id") String mapOntoChannelUid,
                                                       @RequestBody MappingList mappingList) {
        // The whole MappingList body drives the save, and after it is stored the same list object
        // is published as the message payload.
        channelMappingService.saveOrUpdate(mappingList);
        MQMessage mesg = new MQMessage();
        mesg.setMesgType("add_mapping_msg");
        mesg.setMessage(mappingList);
        mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mesg, null);
    }

    @RequestMapping(path = "/v2/components/{component_id}/channels/{channel_id}/mapping", method = RequestMethod.DELETE)
    public void deleteMappingChannelsOntoChannel(@PathVariable("component_id") String componentGuid,
                                                 @PathVariable("channel_id") String targetGuid,
                                                 @RequestParam(value = "uid", required = false) List<String> mappingGuidList) {

        // When a non-empty list of uid values is given, only those mapped channels are removed
        // from the target; when the list is absent or empty, every mapping of the target is
        // deleted.
        if (mappingGuidList != null && mappingGuidList.size() > 0) {
            channelMappingService.deleteByMapOntoChannelAndMappedChannelUids(targetGuid, mappingGuidList);
        } else {
            channelMappingService.deleteByTargetGuid(targetGuid);
        }
    }

}
