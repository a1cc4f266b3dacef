/*
 * Exposes REST endpoints under /v3/servers for listing, reading, creating, replacing, patching and
 * deleting servers, and for attaching components to a server or detaching them. Most write
 * handlers first read the optional "sessionInfo" request attribute to get the requester uid. They
 * then make the change through ServerService or ComponentService and publish a change message
 * through IMqService with an operation code: 1 create, 2 modify, 4 delete. List and create
 * responses are reduced to projection types through ProjectionService, while single reads and GUID
 * lookups return full entities.
 */
package com.allemex.tsm.web.component;

import com.google.common.collect.Lists;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.ComponentService;
import com.allemex.tsm.service.ProjectionService;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.web.projection.OnlyMandatoryComponent;
import com.allemex.tsm.web.projection.OnlyMandatoryServer;

import io.swagger.annotations.Api;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * 服务器接口
 */
@RestController
@Api(tags = "Server")
public class ServerController {
    private final ComponentService componentService;

    private final ServerService serverService;

    private final IMqService mqService;

    private final ProjectionService projectionService;

    @Autowired
    public ServerController(ComponentService componentService, ServerService serverService, ProjectionService projectionService, IMqService mqService) {
        this.componentService = componentService;
        this.serverService = serverService;
        this.projectionService = projectionService;
        this.mqService = mqService;
    }

    /**
     * 获取服务器
     * @param type  一般取值网络、存储、数据库、操作系统4个枚举值,传all或者空就获取所有
     * @param guidsParam    如果传递了,以上字段都不用传
     * @return servers
     */
    @RequestMapping(path = "/v3/servers", method = RequestMethod.GET)
    @ResponseBody
    public List<Object> getServers(@RequestParam(value = "type", required = false) String type,
                                   @RequestParam(value = "GuidList", required = false) String[] guidsParam){
        // When GuidList is given, the type filter is ignored. The matching servers are returned as
        // full Server entities rather than OnlyMandatoryServer projections.
        if(guidsParam != null){
            List<String> guids = Arrays.asList(guidsParam);
            Iterable<Server> serverList = serverService.getServers(guids);
            // Only a null iterable from the service becomes 204 No Content; an empty result is
            // returned as an empty list.
            if (serverList == null)
                throw new TSMException(HttpStatus.NO_CONTENT);
            return Lists.newArrayList(serverList);
        }
        Iterable<Server> serverList;
        // The "all" check is case-sensitive. For example, "ALL" skips this branch, is lowercased
        // to "all" and is then passed to valueOf.
        if (type == null || type.equals("all")) {
            serverList = serverService.getServers();
        } else {
            // Because the value is lowercased before Enum.valueOf, only lowercase ServerType
            // constant names can match. For example, "Network" becomes "network". A name with no
            // matching constant makes valueOf throw IllegalArgumentException.
            type = type.toLowerCase();
            Server.ServerType servType = Server.ServerType.valueOf(type);
            serverList = serverService.getServers(servType.getType());
        }
        if (serverList == null)
            throw new TSMException(HttpStatus.NO_CONTENT);


        // Each server in a type-filtered or full listing is projected to OnlyMandatoryServer
        // before it is returned.
        List<Object> results = new ArrayList<>();
        for (Server server : serverList) {
            OnlyMandatoryServer mandatoryServer = projectionService.project(OnlyMandatoryServer.class, server);
            results.add(mandatoryServer);
        }

        return results;
    }

    /**
     * 获取一个服务器
     * @param guid  服务器guid
     * @return server
     */
    @RequestMapping(path = "/v3/servers/{guid}", method = RequestMethod.GET)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public Server getServer(@PathVariable("guid") String guid){
        // Returns the entity exactly as the service gives it for this guid, without projection or
        // a null check.
        return serverService.getServer(guid);
    }
    
    /**
     * 保存服务器
     * @param server
     * @return server
     */
    @RequestMapping(path = "/v3/servers", method = RequestMethod.POST)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public OnlyMandatoryServer postServers(HttpServletRequest servletRequest, @RequestBody Server server) {

        // The client-supplied guid is captured before saving so it can be compared afterwards with
        // the guid the saved server carries.
        String receivedGuid = server.getGuid();

        // The attribute may be absent. In that case requesterGuid stays null and the message is
        // sent without a requester.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null)
            requesterGuid = sessionInfo.getUid();

        // The saved instance replaces the request object, because its guid and type feed the
        // message and the comparison below.
        server = serverService.saveServer(server);

        // 1 = create
        mqService.sendDBUpdateMsg(server.getGuid(), null, server.getType().intValue(), 1, requesterGuid);

        // If the client's guid was kept by the save, the body is null. Otherwise, when no guid was
        // sent or a different one was assigned, the projection is returned so the caller learns
        // the stored guid. For example, posting guid "a" that is kept returns null, and posting
        // without a guid returns the projection.
        if(receivedGuid != null && receivedGuid.equals(server.getGuid()))
            return null;
        else
            return projectionService.project(OnlyMandatoryServer.class, server);
    }

    /**
     * 修改服务器
     * @param guid  服务器guid
     * @param server
     */
    @RequestMapping(path = "/v3/servers/{guid}", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public void putServer(HttpServletRequest servletRequest, @RequestBody Server server, @PathVariable("guid") String guid) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null)
            requesterGuid = sessionInfo.getUid();

        // The server returned by the update supplies the message's guid and type, and the path
        // guid is passed alongside it as the second argument.
        server = serverService.updateServer(server, guid);


        // 2 = modify
        mqService.sendDBUpdateMsg(server.getGuid(), guid, server.getType().intValue(), 2, requesterGuid);
    }

    /**
     * Loads the stored server and applies the request body to it with Conversion.patch, all inside
     * one transaction. It then publishes a modify message (code 2) using the stored server's guid
     * and type. No separate save call is made here.
     */
    @RequestMapping(path = "/v3/servers/{guid}", method = RequestMethod.PATCH)
    @Transactional
    @ResponseBody
    public void patchServers(HttpServletRequest servletRequest, @RequestBody Server server, @PathVariable("guid") String guid) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null)
            requesterGuid = sessionInfo.getUid();

        // The body is the first argument to Conversion.patch and the loaded entity is the second.
        // Swapping them would change which object receives the values.
        Server oldServer = serverService.getServer(guid);
        Conversion.patch(server, oldServer);

        mqService.sendDBUpdateMsg(oldServer.getGuid(), guid, oldServer.getType().intValue(), 2, requesterGuid);
    }

    /**
     * 删除服务器
     * @param guid  服务器guid
     */
    @RequestMapping(path = "/v3/servers/{guid}", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public void deleteServer(HttpServletRequest servletRequest, @PathVariable("guid") String guid) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null)
            requesterGuid = sessionInfo.getUid();

        // The service returns the removed server, so its type is still available for the delete
        // message. A null result means nothing was deleted and answers 404 before any message is
        // sent.
        Server server = serverService.deleteServer(guid);
        if (server == null) {
            throw new TSMException(HttpStatus.NOT_FOUND);
        }

        // 4 = delete
        mqService.sendDBUpdateMsg(server.getGuid(), null, server.getType().intValue(), 4, requesterGuid);
    }

    /**
     * 获取mapping中的组件
     * @param guid  服务器guid
     */
    @RequestMapping(path = "/v3/servers/{guid}/components", method = RequestMethod.GET)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public List<OnlyMandatoryComponent> getHierachyComponents(@PathVariable("guid") String guid) {
        List<OnlyMandatoryComponent> results = new ArrayList<>();

        Server server = serverService.getServer(guid);
        // Components are read through the server entity's own component list, not looked up
        // through ComponentService.
        Iterable<ComponentV2> components = server.getComponentList();

        for (ComponentV2 component : components) {
            OnlyMandatoryComponent result = projectionService.project(OnlyMandatoryComponent.class, component);
            results.add(result);
        }
        
        return results;
    }

    /**
     * 保存单个Hierachy组件
     * @param comp      Component的正文
     * @param guid  服务器guid
     * @return
     */
    @RequestMapping(path = "/v3/servers/{guid}/components", method = RequestMethod.POST)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public OnlyMandatoryComponent saveComponents(HttpServletRequest servletRequest, @RequestBody ComponentV2 comp, @PathVariable("guid") String guid) {
        // As in postServers, the client's guid decides whether the projection or null is returned.
        String receivedGuid = comp.getGuid();
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null)
            requesterGuid = sessionInfo.getUid();

        // Saves the component together with its mapping to the server given by the path guid.
        comp = componentService.saveComponentAndMapping(comp, guid);

        // A create message (code 1) is sent with the server guid as the second argument, linking
        // the component to its server.
        mqService.sendDBUpdateMsg(comp.getGuid(), guid, comp.getType().intValue(), 1, requesterGuid);
        if(receivedGuid != null && receivedGuid.equals(comp.getGuid()))
            return null;
        else
            return projectionService.project(OnlyMandatoryComponent.class, comp);
    }

    /**
     * 删除多个Hierachy组件
     * @param serverGuid  服务器guid
     * @param guids     删除组件的guid
     */
    @RequestMapping(path = "/v3/servers/{server_guid}/components", method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteComponents(HttpServletRequest servletRequest, @PathVariable("server_guid") String serverGuid, @RequestParam("guids") Set<String> guids) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null)
            requesterGuid = sessionInfo.getUid();

        // Results of every deletion are merged by guid. A guid returned by several deletions
        // appears once, holding the value from the last merge.
        Map<String, Long> deletedSet = new HashMap<>();

        // A single requested guid may produce several map entries, since the service returns a map
        // per deletion.
        for (String guid : guids) {
            deletedSet.putAll(componentService.deleteComponent(guid));
        }

        // One message covers the whole batch. It carries the request URI and HTTP method,
        // converted with HttpMethod.valueOf, in place of a numeric operation code.
        mqService.sendDBUpdateMsg(deletedSet, serverGuid, servletRequest.getRequestURI(), HttpMethod.valueOf(servletRequest.getMethod()), requesterGuid);
    }

    /**
     * 保存多个Hierarchy组件
     * @param guidList  保存组件的列表
     * @param guid  服务器guid
     */
    @RequestMapping(path = "/v3/servers/{guid}/components-mapping", method = RequestMethod.PUT)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public void saveHierarchyComponents(HttpServletRequest servletRequest, @RequestBody List<String> guidList, @PathVariable("guid") String guid) {
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterGuid = null;
        if(sessionInfo != null)
            requesterGuid = sessionInfo.getUid();

        // Mappings are saved first, and then each listed component is loaded by guid to read its
        // type. This sends one create message per list entry, so a guid listed twice produces two
        // messages.
        componentService.saveHierarchyComponents(guidList, guid);

        for (String componentGuid : guidList) {
            ComponentV2 comp = componentService.getComponent(componentGuid);
            mqService.sendDBUpdateMsg(comp.getGuid(), guid, comp.getType().intValue(), 1, requesterGuid);
        }
    }

    /**
     * 删除多个Hierarchy组件
     * @param guidList  删除组件的列表
     * @param guid  服务器guid
     */
    @RequestMapping(path = "/v3/servers/{guid}/components-mapping", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public void deleteHierarchyComponents(@RequestBody List<String> guidList, @PathVariable("guid") String guid) {
        // Unlike the other write endpoints, this handler reads no session information and
        // publishes no change message.
        componentService.deleteHierarchyComponents(guidList, guid);
    }
}
