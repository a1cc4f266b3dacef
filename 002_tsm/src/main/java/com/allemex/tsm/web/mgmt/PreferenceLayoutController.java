/*
 * Reads, creates, updates and deletes console layouts through PreferenceService and reports each
 * change as a DBUpdateMsg batch, with type value 0x10000006L, through IMqService. Create, update
 * and delete use commands 1, 2 and 4. Deletion first removes the layout from every user group
 * mapped to it, through UserGroupAssignService, and sends those messages one batch per group. Only
 * then does it delete the layout and send its own message. The caller uid comes from the session
 * attribute or stays null.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.domain.LayoutORM;
import com.allemex.tsm.domain.UserGroupLayoutMapping;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mgmt.Layout;
import com.allemex.tsm.model.mgmt.LayoutInfo;
import com.allemex.tsm.model.mgmt.LayoutList;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mgmt.PreferenceService;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.user.UserGroupAssignService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * The preference  controller, layout part
 */
@RestController
@Api(tags = { "Management" })
public class PreferenceLayoutController {

	private static final Logger logger = LoggerFactory.getLogger(PreferenceLayoutController.class.getName());

	@Autowired
	private PreferenceService preferenceService;
	
	@Autowired
	private IMqService mqService;
	
	@Autowired
	private UserGroupAssignService userGroupAssignService;

	@RequestMapping(path = "/V1/Management/Preference/Layout", method = RequestMethod.GET)
	public LayoutList getDomainLayoutList(HttpServletRequest servletRequest) {

		return preferenceService.getDomainLayoutList();
	}

	// Wraps the single layout information the service returns for the GUID into a new LayoutList,
	// creating its inner list first when it is null.
	@RequestMapping(path = "/V1/Management/Preference/Layout/{layoutGuid}", method = RequestMethod.GET)
	public LayoutList getLayoutInfo(HttpServletRequest servletRequest,
			@PathVariable(value = "layoutGuid") String layoutGuid) {

		logger.debug("getConsoleLayout start ({})", servletRequest.getRemoteHost());

		LayoutList layoutList = new LayoutList();

		if (layoutList.getLayoutInfo() == null) {
			layoutList.setLayoutInfo(new ArrayList<>());
		}

		layoutList.getLayoutInfo().add(preferenceService.getLayoutInformation(layoutGuid));

		return layoutList;
	}

	@RequestMapping(path = "/V1/Management/Preference/Layout", method = RequestMethod.POST)
	public PostResult createLayout(HttpServletRequest servletRequest, @RequestBody LayoutList layoutList) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");

		ArrayList<MQMessage> dbMsg = new ArrayList<MQMessage>();

		String uid = null;

		if (sessionInfo != null) {
			uid = sessionInfo.getUid();
		}

		// The caller uid is passed to the service. The returned GUIDs are then each reloaded as a
		// LayoutORM, so the message carries the stored parent GUID.
		PostResult postResult = preferenceService.createConsoleLayout(uid, layoutList);

		// send DB update message
		List<String> uids = postResult.getUID();

		for (String guid : uids) {

			LayoutORM layout = preferenceService.getLayout(guid);

			MQMessage mqMessage = new MQMessage();
			mqMessage.setMesgType("DBUpdateMsg");

			DBUpdateMsg updateMessage = new DBUpdateMsg(guid, layout.getParentGuid(), 0x10000006L, 1, uid);

			mqMessage.setMessage(updateMessage);

			dbMsg.add(mqMessage);
		}

		// send database update message
		if (dbMsg.size() != 0) {
			mqService.sendDatabaseUpdateMsg(dbMsg, null);
		}

		return postResult;
	}

	@RequestMapping(path = "/V1/Management/Preference/Layout", method = RequestMethod.PUT)
	public LayoutList updateLayout(HttpServletRequest servletRequest, @RequestBody LayoutList layoutList) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");

		String uid = null;

		if (sessionInfo != null) {
			uid = sessionInfo.getUid();
		}

		ArrayList<MQMessage> dbMsg = new ArrayList<MQMessage>();

		// Messages are built from the layouts the service returns, not from the request. A null
		// layout-info list yields no messages, and the send below is then skipped.
		LayoutList layoutListResult = preferenceService.updateConsoleLayout(uid, layoutList);

		if (layoutListResult.getLayoutInfo() != null) {

			for (LayoutInfo layoutInfo : layoutListResult.getLayoutInfo()) {

				Layout layout = layoutInfo.getLayout();

				MQMessage mqMessage = new MQMessage();
				mqMessage.setMesgType("DBUpdateMsg");

				DBUpdateMsg updateMessage = new DBUpdateMsg(layout.getUid(), layout.getParentUID(), 0x10000006L, 2,
						uid);

				mqMessage.setMessage(updateMessage);

				dbMsg.add(mqMessage);
			}
		}

		// send database update message
		if (dbMsg.size() != 0) {
			mqService.sendDatabaseUpdateMsg(dbMsg, null);
		}

		// The updated list from the service, not the request body, is what the client receives.
		return layoutListResult;
	}

	@RequestMapping(path = "/V1/Management/Preference/Layout/{layoutGuid}", method = RequestMethod.DELETE)
	public void deleteLayout(HttpServletRequest servletRequest, @PathVariable(value = "layoutGuid") String layoutGuid) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		
		String uid = null;
		
		if (sessionInfo != null) {
			uid = sessionInfo.getUid();
		}
		
		// The layout is loaded before deletion because both its parent GUID and its user-group
		// mappings are needed after the row is gone.
		LayoutORM layout = preferenceService.getLayout(layoutGuid);
		
		String parentGuid = layout.getParentGuid();
		
		// Group unassignment must precede deleteConsoleLayout, since it reads the mappings from
		// the loaded layout and its messages are sent ahead of the delete message.
		unAssignUserGroup(layout);
		
		preferenceService.deleteConsoleLayout(uid, layoutGuid);
		
		MQMessage mqMessage = new MQMessage();
		mqMessage.setMesgType("DBUpdateMsg");

		DBUpdateMsg updateMessage = new DBUpdateMsg(layoutGuid, parentGuid, 0x10000006L, 4, uid);

		mqMessage.setMessage(updateMessage);
		
		ArrayList<MQMessage> dbMsg = new ArrayList<MQMessage>();
		dbMsg.add(mqMessage);
		// Unlike create and update, the delete message is sent unconditionally as a one-element
		// batch.
		mqService.sendDatabaseUpdateMsg(dbMsg, null);
	}
	
	// Collects the GUID of each group mapped to the layout, skipping the step when mappings is
	// null or empty. For each group it asks UserGroupAssignService for the messages that remove
	// this one layout. Any non-empty result is sent as its own batch, with the group GUID as the
	// second argument. For a layout mapped to groups G1 and G2 this makes two sends, one per
	// group.
	private void unAssignUserGroup(LayoutORM layout) {
		List<UserGroupLayoutMapping> mappings = layout.getUserGroupLayoutMapping();
		
		List<String> userGroupGuids = new ArrayList<String>();
		
		if (mappings != null && mappings.size() > 0) {
			for (UserGroupLayoutMapping mapping : mappings) {
				userGroupGuids.add(mapping.getUserGroup().getGuid());
			}
		}
		
		if (userGroupGuids.size() > 0) {
			for (String userGroupGuid : userGroupGuids) {
				ArrayList<MQMessage> unAssignMsg = new ArrayList<>();
				
				unAssignMsg.addAll(userGroupAssignService.deleteLayoutsInUserGroup(Arrays.asList(layout.getGuid()), userGroupGuid));
				
				if (unAssignMsg.size() > 0) {
					mqService.sendDatabaseUpdateMsg(unAssignMsg,userGroupGuid);
				}
			}
			
		}
		
	}
}
