/*
 * Exposes REST endpoints under /V1/Domain that read and change which channels and layouts a user
 * group is assigned. Each handler hands its work to UserGroupAssignService. GET handlers return
 * the service result directly to the client. PUT and DELETE handlers let the service apply the
 * change and return a list of MQMessage objects, then pass that list with the group guid to
 * IMqService.sendDatabaseUpdateMsg. Because publishing comes second, nothing is sent if the
 * service call throws.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.domain.channel.ChannelHierarchy;
import com.allemex.tsm.domain.channel.ChannelMapping;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.user.UserGroupAssignService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "User")
public class UserGroupAssignController {

    /**
     * Set once through the constructor, whereas mq is filled by Spring field injection, so mq is
     * only usable once the bean has been fully wired.
     */
    private final UserGroupAssignService userGroupAssignService;
    @Autowired
    private IMqService mq;

    @Autowired
    public UserGroupAssignController(UserGroupAssignService userGroupAssignService) {
        this.userGroupAssignService = userGroupAssignService;
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "page", dataType = "integer", paramType = "query",
                    value = "Results page you want to retrieve (0..N)"),
            @ApiImplicitParam(name = "size", dataType = "integer", paramType = "query",
                    value = "Number of records per page."),
            @ApiImplicitParam(name = "sort", allowMultiple = true, dataType = "string", paramType = "query",
                    value = "Sorting criteria in the format: property(,asc|desc). " +
                            "Default sort order is ascending. " +
                            "Multiple sort criteria are supported.")
    })
    @RequestMapping(path = "/V1/Domain/Permission", method = {RequestMethod.GET})
    @ResponseBody
    public Page<ChannelHierarchy> getAllChannelsMapping(@PageableDefault(size = 100, page = 0,
            direction = Sort.Direction.ASC, sort = "guid")
                                                                Pageable pageable) {
        Page<ChannelHierarchy> results;
        results = userGroupAssignService.getAllChannelsMapping(pageable);
        return results;
    }

    @RequestMapping(path = "/V1/Domain/UserGroup/{userGroupGuid}/Permission", method = {RequestMethod.GET})
    @ResponseBody
    public List<ChannelMapping> getChannelsInUserGroup(@PathVariable("userGroupGuid") String userGroupGuid,
                                                       @RequestParam(value = "siteGuid", required = false) String siteGuid) {
        List<ChannelMapping> results;
        // siteGuid is optional, so the service receives null when the query parameter is omitted
        // and decides how to treat that.
        results = userGroupAssignService.getChannelsInUserGroup(userGroupGuid,siteGuid);
        return results;
    }

    /**
     * The body is a JSON array of channel guids. Unlike the DELETE handler, this one reads no
     * requester from the session.
     */
    @RequestMapping(path = "/V1/Domain/UserGroup/{userGroupGuid}/Permission", method = {RequestMethod.PUT})
    public void putChannelsInUserGroup(@RequestBody List<String> guidList,
                                       @PathVariable("userGroupGuid") String userGroupGuid) {
        ArrayList<MQMessage> dbMsg = userGroupAssignService.updateChannelsInUserGroup(userGroupGuid,guidList);
        // The messages returned by the update are published under the group guid taken from the
        // path.
        mq.sendDatabaseUpdateMsg(dbMsg,userGroupGuid);
    }

    @RequestMapping(path = "/V1/Domain/UserGroup/{userGroupGuid}/Permission", method = {RequestMethod.DELETE})
    public void deleteChannelsInUserGroup(HttpServletRequest servletRequest,@RequestBody List<String> guidList,
                                          @PathVariable("userGroupGuid") String userGroupGuid){
        // sessionInfo is read from a request attribute. When it is missing, requesterGuid stays
        // null and is still passed to the service.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null){
            requesterGuid = sessionInfo.getUid();
        }
        ArrayList<MQMessage> dbMsg = userGroupAssignService.deleteChannelsInUserGroup(userGroupGuid,guidList,requesterGuid);
        mq.sendDatabaseUpdateMsg(dbMsg,userGroupGuid);
    }

    @ApiOperation(httpMethod = "GET", value = "Get the infos about layouts assigned into the user group",
            notes = "key is layout guid and value is parent guid", consumes = MediaType.APPLICATION_JSON_VALUE)
    @RequestMapping(path = "/V1/Domain/UserGroup/{userGroupGuid}/Layouts", method = {RequestMethod.GET})
    @ResponseBody
    public Map<String, String> getLayoutsInUserGroup(
            @PathVariable("userGroupGuid") String userGroupGuid) {
        // The map is serialized as a JSON object. For example, {"L1":"P1"} pairs layout guid L1
        // with parent guid P1, as the operation notes describe.
        return userGroupAssignService.getLayoutsInUserGroup(userGroupGuid);
    }

    @ApiOperation(httpMethod = "PUT", value = "Assign layouts into the user group", notes = "key is layout guid and value is parent guid",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    @RequestMapping(path = "/V1/Domain/UserGroup/{userGroupGuid}/Layouts", method = {RequestMethod.PUT})
    public void updateLayoutsInUserGroup(
            @PathVariable("userGroupGuid") String userGroupGuid,
            @RequestBody Map<String, String> layoutGuidMap) {
        // The argument order is the map first, then the group guid, which is the reverse of the
        // channel methods. The returned messages are published under the same group guid.
        ArrayList<MQMessage> dbMsg = userGroupAssignService.updateLayoutsInUserGroup(layoutGuidMap, userGroupGuid);
        mq.sendDatabaseUpdateMsg(dbMsg, userGroupGuid);
    }

    @RequestMapping(path = "/V1/Domain/UserGroup/{userGroupGuid}/Layouts", method = {RequestMethod.DELETE})
    public void deleteLayoutsInUserGroup(
            @PathVariable("userGroupGuid") String userGroupGuid,
            @RequestBody List<String> layoutGuidList) {
        // Takes a plain list of layout guids rather than the guid-to-parent map the PUT handler
        // uses. The resulting messages go out under the group guid like the other writes.
        ArrayList<MQMessage> dbMsg = userGroupAssignService.deleteLayoutsInUserGroup(layoutGuidList, userGroupGuid);
        mq.sendDatabaseUpdateMsg(dbMsg, userGroupGuid);
    }

}
