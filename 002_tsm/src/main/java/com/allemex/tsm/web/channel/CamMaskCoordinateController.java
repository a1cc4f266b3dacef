/*
 * Reads and replaces the masking list of one camera channel through ChannelService. After a write,
 * it sends a database-update message through IMqService naming the channel, its component and the
 * requesting user.
 */
package com.allemex.tsm.web.channel;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Channel")
public class CamMaskCoordinateController {
	private final ChannelService channelService;
	private final IMqService mqService;

	@Autowired
	public CamMaskCoordinateController(IMqService mqService, ChannelService channelService) {
		this.mqService = mqService;
		this.channelService = channelService;
	}

	/**
	 * Only the channel id drives the lookup; component_id and the request are not used by the
	 * read.
	 */
	@RequestMapping(path = "/v2/components/{component_id}/channels/{channel_id}/mask", method = RequestMethod.GET)
	public List<String> getMask(HttpServletRequest request, @PathVariable(name = "component_id") String componentGuid, @PathVariable(name = "channel_id") String channelGuid) {
		return channelService.getChannelMasking(channelGuid);
	}

	@RequestMapping(path = "/v2/components/{component_id}/channels/{channel_id}/mask", method = RequestMethod.PUT)
	public void putMask(HttpServletRequest request, @PathVariable(name = "component_id") String componentGuid, @PathVariable(name = "channel_id") String channelGuid, @RequestBody List<String> maskingList) {
		// The user id comes from the sessionInfo request attribute; if it is absent, the update
		// still runs and the message carries a null user.
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String loginUserUid = null;
		if(session != null) {
			loginUserUid = session.getUid();
		}
		// The masking is stored before the message is sent, so receivers of the update notice can
		// read the new data.
		channelService.updateChannelMasking(channelGuid, maskingList);
		// notify that the channel's masking data changed
		mqService.sendDBUpdateMsg(channelGuid, componentGuid, 268435475L, 2, loginUserUid);
	}
}
