/*
 * Serves REST endpoints that list, read, create, update and delete user groups, and that list and
 * create users within a group. Reads pass straight through to UserGroupService or UserService.
 * Writes take the requester uid from the request's sessionInfo attribute, which is null when
 * absent, and publish DBUpdateMsg notifications after the service call. The create handlers send
 * one message per new UID with sendJSON on the DBUPDATE topic. Update and delete go through
 * sendDatabaseUpdateMsg, with update using the service's list and delete building its own single
 * message.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.smdomain.User;
import com.allemex.tsm.model.smdomain.UserGroup;
import com.allemex.tsm.model.smdomain.UserGroupList;
import com.allemex.tsm.model.smdomain.UserList;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.user.UserGroupService;
import com.allemex.tsm.service.user.UserService;

import io.swagger.annotations.Api;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "User")
public class UserGroupController {

    /**
     * All three collaborators arrive through the constructor and are never reassigned.
     */
    private final UserGroupService userGroupService;
    private final UserService userService;
    private final IMqService mqService;

    @Autowired
    public UserGroupController(UserGroupService userGroupService, UserService userService,
                               IMqService mqService) {
        this.userGroupService = userGroupService;
        this.userService = userService;
        this.mqService = mqService;
    }

    @RequestMapping(path = "/V1/Domain/UserGroup", method = {RequestMethod.GET})
    @ResponseBody
    public UserGroupList getUserGroupList() {
        return userGroupService.getUserGroupList();
    }


    @RequestMapping(path = "/V1/Domain/UserGroup/{UserGroupUID}", method = {RequestMethod.GET})
    @ResponseBody
    public UserGroupList getUserGroup(@PathVariable("UserGroupUID") String userGroupUID) {
        // Even a single group comes back wrapped in a UserGroupList, the same type the list
        // endpoint returns.
        return userGroupService.getUserGroup(userGroupUID);
    }

    @RequestMapping(path = "/V1/Domain/UserGroup", method = {RequestMethod.POST})
    @ResponseBody
    public PostResult createUserGroup(HttpServletRequest servletRequest, @RequestBody UserGroupList userGroupList) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        // The service creates the groups and reports their new UIDs. requesterUID is not passed to
        // it and is used only in the notification messages.
        PostResult r = userGroupService.createUserGroup(userGroupList);
        // Each new group is re-read to obtain its parent UID and is then announced in its own
        // message, so creating two groups sends two messages.
        for (String userGroupUID : r.getUID()) {
            UserGroup userGroup = userGroupService.getOneUserGroup(userGroupUID);
            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
            DBUpdateMsg updateMessage = new DBUpdateMsg(userGroupUID, userGroup.getParentUID(), 268435458L, 1, requesterUID);
            mqMessage.setMessage(updateMessage);
            // Messages are sent one at a time on the DBUPDATE topic instead of being batched
            // through sendDatabaseUpdateMsg as the update and delete handlers do.
            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
        }
        return r;
    }

    @RequestMapping(path = "/V1/Domain/UserGroup/{UserGroupUID}/User", method = {RequestMethod.GET})
    @ResponseBody
    public UserList getUserList(@PathVariable("UserGroupUID") String userGroupUID) {
        return userService.getUserList(userGroupUID);
    }

    @RequestMapping(path = "/V1/Domain/UserGroup/{UserGroupUID}/User", method = {RequestMethod.POST})
    @ResponseBody
    public PostResult createUser(HttpServletRequest servletRequest, @RequestBody UserList userList,
                                 @PathVariable("UserGroupUID") String userGroupUID) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        // Unlike group creation, the requester UID is given to the service as well as placed in
        // each message.
        PostResult r = userService.createUser(userList, userGroupUID, requesterUID);
        for (String userUID : r.getUID()) {
            User user = userService.getOneUser(userUID);
            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
            // This type code differs from the one used for groups, while the fourth argument is
            // the same 1 used when creating a group.
            DBUpdateMsg updateMessage = new DBUpdateMsg(userUID, user.getParentUID(), 268435457L, 1, requesterUID);
            mqMessage.setMessage(updateMessage);
            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
        }
        return r;
    }

    @RequestMapping(path = "/V1/Domain/UserGroup/{UserGroupUID}", method = {RequestMethod.PUT})
    public void updateUserGroup(HttpServletRequest servletRequest, @RequestBody UserGroupList userGroupList,
                                @PathVariable("UserGroupUID") String userGroupUID) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        ArrayList<MQMessage> dbMsg = userGroupService.updateUserGroup(userGroupList, userGroupUID, requesterUID);
        // An empty list means the service produced no messages, so nothing is published. The null
        // second argument differs from the assignment controller, which passes the group guid.
        if (dbMsg.size() != 0) {
            mqService.sendDatabaseUpdateMsg(dbMsg, null);
        }
    }

    @RequestMapping(path = "/V1/Domain/UserGroup/{UserGroupUID}", method = {RequestMethod.DELETE})
    public void deleteUserGroup(HttpServletRequest servletRequest, @PathVariable("UserGroupUID") String userGroupGuid) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if (sessionInfo != null) {
            requesterGuid = sessionInfo.getUid();
        }
        // The group is fetched before the delete call so that its parent UID can still be placed
        // in the message.
        UserGroup userGroup = userGroupService.getOneUserGroup(userGroupGuid);
        String parentUID = userGroup.getParentUID();
        userGroupService.deleteUserGroup(userGroupGuid);
        ArrayList<MQMessage> dbMsg = new ArrayList<>();
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        // The type code is the same one used for group creation, with 4 in place of the 1 passed
        // there.
        DBUpdateMsg updateMessage = new DBUpdateMsg(userGroupGuid, parentUID, 268435458L, 4, requesterGuid);
        mqMessage.setMessage(updateMessage);
        dbMsg.add(mqMessage);
        // The single message is wrapped in a list so that it follows the same
        // sendDatabaseUpdateMsg path as updates.
        mqService.sendDatabaseUpdateMsg(dbMsg, null);
    }


}
