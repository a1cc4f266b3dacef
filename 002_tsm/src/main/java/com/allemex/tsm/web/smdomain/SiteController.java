/*
 * Provides REST endpoints for sites and their ordering lists on top of SiteService, publishing
 * each change through IMqService. Create builds one database-update message per new site UID after
 * re-reading the site for its parent. Update forwards the service's message list in a batch.
 * Delete forwards a single message, when there is one, as JSON on the database-update topic.
 * Ordering changes are wrapped in an "OrderingMsg". Writes that record a user read it from the
 * sessionInfo request attribute, and every publish happens after the service call has returned.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.domain.Ordering;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.Site;
import com.allemex.tsm.model.smdomain.SiteList;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.site.SiteService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Site")
public class SiteController {

	private static final Logger logger = LoggerFactory.getLogger(SiteController.class.getName());

	@Autowired
	private SiteService siteService;

	@Autowired
	private IMqService mqService;

	@RequestMapping(path = "/V1/Domain/Site", method = RequestMethod.GET)
	public SiteList getSiteList() {
		return siteService.getSiteList();
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteUID}", method = RequestMethod.GET)
	public SiteList getSite(@PathVariable("SiteUID") final String siteUID) {
		return siteService.getSite(siteUID);
	}

	@RequestMapping(path = "/V1/Domain/Site", method = RequestMethod.POST)
	public PostResult createSite(final HttpServletRequest servletRequest,
		@RequestBody final SiteList siteList) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String userUID = null;
		if (sessionInfo != null) {
			userUID = sessionInfo.getUid();
		}

		// createSite gets no user UID; userUID is used only in the messages built below.
		final PostResult r = siteService.createSite(siteList);

		ArrayList <MQMessage> dbMsg = new ArrayList <> ();
        MQMessage mqMessage = null;
		for (String siteUID: r.getUID()) {
			// getOneSite returns the Site itself, which supplies the parent UID for the message;
			// for example, two new sites mean two lookups and two messages sent in one batch.
			Site site = siteService.getOneSite(siteUID);
			mqMessage = new MQMessage();
			mqMessage.setMesgType("DBUpdateMsg");
			// Sites use their own type constant, and the message carries the site UID from the
			// PostResult, not one read back from the Site.
			DBUpdateMsg updateMessage = new DBUpdateMsg(siteUID, site.getParentUID(), 0x00000001, 1, userUID);
			mqMessage.setMessage(updateMessage);
			dbMsg.add(mqMessage);
        }

        if (dbMsg.size() != 0)
        	mqService.sendDatabaseUpdateMsg(dbMsg, null);

		return r;
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteUID}", method = RequestMethod.PUT)
	public void updateSite(final HttpServletRequest servletRequest,
		@RequestBody final SiteList siteList,
		@PathVariable("SiteUID") final String siteUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String userUID = null;
		if (sessionInfo != null) {
			userUID = sessionInfo.getUid();
		}

		// Unlike schedule update, the path UID is passed along with the body, together with the
		// user UID taken from the session.
		final ArrayList <MQMessage> dbMsg = siteService.updateSite(siteList, siteUID, userUID);
		if (dbMsg.size() != 0)
			mqService.sendDatabaseUpdateMsg(dbMsg, null);
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteUID}", method = RequestMethod.DELETE)
	public void deleteSite(final HttpServletRequest servletRequest,
		@PathVariable("SiteUID") final String siteUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String userUID = null;
		if (sessionInfo != null) {
			userUID = sessionInfo.getUid();
		}

		// A null return from the service means there is nothing to announce, so no message is sent
		// in that case.
		final MQMessage mqMessage = siteService.deleteSite(siteUID, userUID);
		if (mqMessage != null)
			mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteUID}/ordering", method = RequestMethod.GET)
	public List<Ordering> getOrdering(@PathVariable("SiteUID") final String siteUID) {
		return siteService.getOrderingList(siteUID);
	}

	@RequestMapping(path = "/V1/Domain/Site/{SiteUID}/ordering", method = RequestMethod.PUT)
	public void putOrdering(@PathVariable("SiteUID") final String siteUID, @RequestBody final List<Ordering> orderingList) {
		// The ordering is stored first, so a failure in the service throws before anything is
		// published.
		siteService.putOrdering(siteUID, orderingList);

		// The message payload is the request's ordering list itself, not a copy read back from
		// storage, and the site UID from the path is not added to it.
		final MQMessage mqMsg = new MQMessage();
		mqMsg.setMesgType("OrderingMsg");
		mqMsg.setMessage(orderingList);
		mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMsg, null);
	}

}
