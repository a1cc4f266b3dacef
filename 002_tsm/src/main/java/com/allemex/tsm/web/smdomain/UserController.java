/*
 * Exposes user REST endpoints over UserService: profile read, update and delete, password change,
 * favorites, a rights check, detail and count reports, and unlock. Update, delete and password
 * change publish the message lists the service returns through IMqService when they are not empty.
 * Favorites, the rights check, the reports and unlock only call the service and publish nothing.
 * Only update and delete read the requester UID from the sessionInfo attribute; the other
 * endpoints act on request data alone.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.FavoriteList;
import com.allemex.tsm.model.smdomain.PasswordChange;
import com.allemex.tsm.model.smdomain.UserList;
import com.allemex.tsm.model.smdomain.UserRight;
import com.allemex.tsm.model.smdomain.UserView;
import com.allemex.tsm.model.timeseries.TrendMap;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.user.UserService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "User")
public class UserController {

	private final UserService userService;
	private final IMqService mq;

	@Autowired
	public UserController(final UserService userService, final IMqService mq) {
		this.userService = userService;
		this.mq = mq;
	}


	@RequestMapping(path = "/V1/Domain/User/{UserUID}", method = RequestMethod.PUT)
	public void updateUser(final HttpServletRequest servletRequest,
		@RequestBody final UserList userList,
		@PathVariable("UserUID") final String userUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

        // The body, the path UID and the requester UID all go to the service, which returns the
        // messages to publish.
        ArrayList <MQMessage> dbMsg = userService.updateUser(userList, userUID, requesterUID);
        if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);
	}

	@RequestMapping(path = "/V1/Domain/User/PasswordChange", method = RequestMethod.PUT)
	public void updateUserPassword(@RequestBody final PasswordChange passwordChange) {
		// No session requester is passed; the service works from the PasswordChange body only, and
		// any messages it returns are published as a batch.
		ArrayList <MQMessage> dbMsg = userService.passwordChange(passwordChange);
		if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);
	}
	@RequestMapping(path = "/V1/Domain/User/{UserUID}", method = RequestMethod.DELETE)
	public void deleteUser(final HttpServletRequest servletRequest,
		@PathVariable("UserUID") final String userUID) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
		String requesterUID = null;
		if (sessionInfo != null) {
			requesterUID = sessionInfo.getUid();
		}

        // The requester UID may be null when the session attribute is missing; it is passed to the
        // service either way.
        ArrayList <MQMessage> dbMsg = userService.deleteUser(userUID, requesterUID);
        if (dbMsg.size() != 0)
			mq.sendDatabaseUpdateMsg(dbMsg, null);
	}

	@RequestMapping(path = "/V1/Domain/User/{UserUID}/Favorite", method = RequestMethod.GET)
	public FavoriteList getUserFavorite(@PathVariable("UserUID") final String userUID) {
		return userService.GetUserFavorite(userUID);
	}

	@RequestMapping(path = "/V1/Domain/User/{UserUID}/Favorite", method = RequestMethod.POST)
	public PostResult createUserFavorite(
		@RequestBody final FavoriteList favoriteList,
		@PathVariable("UserUID") final String userUID) {
		// The service's PostResult is returned to the client as it is, and no broker message
		// follows a favorite change.
		return userService.createUserFavorite(favoriteList, userUID);
	}

	@RequestMapping(path = "/V1/Domain/User/{UserUID}/Favorite/{FavoriteUID}", method = RequestMethod.PUT)
	public void updateUserFavorite(@RequestBody final FavoriteList favoriteList,
		@PathVariable("UserUID") final String userUID,
		@PathVariable("FavoriteUID") final String favoriteUID) {
		// Both path UIDs and the body go to the service; the handler returns nothing, so the
		// client gets only the status.
		userService.updateUserFavorite(favoriteList, userUID, favoriteUID);
	}

	@RequestMapping(path = "/V1/Domain/User/{UserUID}", method = RequestMethod.GET)
	public UserList getUser(@PathVariable("UserUID") final String userUID) {
		return userService.getUser(userUID);
	}

	@RequestMapping(path = "/V1/Domain/User/{UserUID}/Favorite/{FavoriteUID}", method = RequestMethod.DELETE)
	public void deleteUserFavorite(
		@PathVariable("UserUID") final String userUID,
		@PathVariable("FavoriteUID") final String favoriteUID) {
		userService.deleteUserFavorite(userUID, favoriteUID);
	}

	@RequestMapping(path = "/V1/Domain/User/Right", method = RequestMethod.POST)
	public void checkUserRight(
		@RequestBody final UserRight userRight) {
		// The handler returns void, so any value the service might yield is dropped; the client
		// sees only the HTTP status of the call.
		userService.checkUserRight(userRight);
	}

	@RequestMapping(path = "/V1/Domain/User/details", method = RequestMethod.GET)
	public List<UserView> getUserDetailsStatus(@RequestParam("UserUID") final String userUID) {
		// Here the user UID is a required query parameter, not a path segment as in the other user
		// endpoints.
		return userService.getUserDetailsByStatus(userUID);
	}

	@RequestMapping(path = "/V1/Domain/User/count", method = RequestMethod.GET)
	public List<TrendMap> getUserCountByStatus(@RequestParam("criteria") final String type) {
		List <TrendMap> map;
		// The match is exact and case-sensitive: "status" gives counts by status, "usergroup"
		// gives counts by group, and anything else, such as "Status" or an empty string, throws
		// TSMException with 406 NOT_ACCEPTABLE.
		if(type.equals("status"))
			map = userService.getUserCountByStatus();

		else if(type.equals("usergroup"))
			map = userService.getUserCountByUserGroup();

		else
			throw new TSMException(HttpStatus.NOT_ACCEPTABLE);
		return map;
	}
	
	@RequestMapping(path = "/V1/Domain/User/unlock", method = RequestMethod.PUT)
	public void putUserDetails(@RequestParam("uid") final String uid) {
		// The uid comes from a query parameter; any value the service returns is not used, and
		// nothing is published.
		userService.getUnlockUser(uid);
	}
		
}
