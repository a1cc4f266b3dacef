/*
 * Maps a site's channel membership to REST: it lists the channel mappings in a site, adds channels
 * to a site and removes channels from it, all through SiteAssignService. Each write is followed by
 * a publish through IMqService. Adding sends the single message the service returns as JSON on the
 * database-update topic. Removal sends the service's message list through the batch
 * database-update call. Only removal reads the requester from the sessionInfo attribute.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.domain.channel.ChannelMapping;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.site.SiteAssignService;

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
@Api(tags = {"Assignment", "Site", "Channel"})
public class SiteAssignController {

	private final SiteAssignService siteAssignService;
	private final IMqService mqService;

	@Autowired
	public SiteAssignController(final SiteAssignService siteAssignService, final IMqService mqService) {
		this.siteAssignService = siteAssignService;
		this.mqService = mqService;
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteGuid}/Channels", method = RequestMethod.GET)
	public List<ChannelMapping> getAllChannelsInSite(@PathVariable("SiteGuid") final String siteGuid) {
		// Returns the service's mappings for the site GUID as they come, with no broker traffic.
		return siteAssignService.findChannelsInSite(siteGuid);
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteGuid}/Channels", method = RequestMethod.PUT)
	public void putChannelsInSite(
		@PathVariable("SiteGuid") final String siteGuid,
		@RequestBody final List<String> guidList) {

		// No requester GUID is passed here, and the returned message is published without a null
		// check, straight to the database-update topic.
		final MQMessage mqMessage = siteAssignService.insertChannelsInSite(guidList, siteGuid);
		mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteGuid}/Channels", method = RequestMethod.DELETE)
	public void deleteChannelsInSite(final HttpServletRequest servletRequest,
		@PathVariable("SiteGuid") final String siteGuid,
		@RequestBody final List<String> guidList) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterGuid = null;
		if (sessionInfo != null) {
			requesterGuid = sessionInfo.getUid();
		}

		// Unlike the other write handlers in these controllers, this one has no empty check, so
		// even an empty list from the service is handed to sendDatabaseUpdateMsg.
		final List<MQMessage> dbMsg = siteAssignService.deleteChannelsInSite(guidList, siteGuid, requesterGuid);
		mqService.sendDatabaseUpdateMsg(dbMsg, null);

	}

}
