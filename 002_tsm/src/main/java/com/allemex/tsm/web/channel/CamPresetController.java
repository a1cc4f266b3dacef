/*
 * Reads and replaces the PTZ preset list of a camera channel through ChannelService. After a
 * write, it sends a database-update message with the channel, component and requesting user, so
 * other parts of the system learn of the change.
 */
package com.allemex.tsm.web.channel;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.device.PresetList;
import com.allemex.tsm.service.ChannelService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Channel")
public class CamPresetController {
	private final ChannelService channelService;
	private final IMqService mqService;

	@Autowired
	public CamPresetController(ChannelService channelService, IMqService mqService) {
		this.channelService = channelService;
		this.mqService = mqService;
	}

	@RequestMapping(path = "/v2/components/{component_id}/channels/{channel_id}/preset", method = RequestMethod.GET)
	@ResponseBody
	public PresetList getPresetList(@PathVariable(name = "component_id") String componentGuid, @PathVariable(name = "channel_id") String channelGuid) {
		return channelService.getPresetList(channelGuid);
	}

	@RequestMapping(path = "/v2/components/{component_id}/channels/{channel_id}/preset", method = RequestMethod.PUT)
	public void putPresetList(HttpServletRequest request, @PathVariable(name = "component_id") String componentGuid, @PathVariable(name = "channel_id") String channelGuid, @RequestBody PresetList presetList) {
		// The requester id is taken from the sessionInfo attribute; without a session, the message
		// is still sent with a null requester.
		SessionInformation session = (SessionInformation) request.getAttribute("sessionInfo");
		String requesterGuid = null;
		if(session != null) {
			requesterGuid = session.getUid();
		}
		// The preset list is saved before the notice goes out, so listeners reading it see the
		// updated presets.
		channelService.updatePresetList(channelGuid, presetList);
		// notify that the channel's preset data changed
		mqService.sendDBUpdateMsg(channelGuid, componentGuid, 8192L, 2, requesterGuid);
	}
}
