/*
 * Receives federation requests from remote sites and serves stored requests back through
 * RequestService. Two POST endpoints rewrite the sender address before saving: the host is
 * replaced with the address the connection actually came from, while the port the sender reported
 * is kept. The inquiry POST saves without session information, while the requests POST and the PUT
 * pass the sessionInfo attribute that an earlier stage put on the servlet request. The local
 * address that received the call is passed along on save and on the inquiry lookup.
 */
package com.allemex.tsm.web.federation;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.federation.FederationRequest;
import com.allemex.tsm.model.federation.FederationResponse;
import com.allemex.tsm.model.federation.RequestList;
import com.allemex.tsm.service.federation.RequestService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Federation")
public class FederationRequestController {

    private final RequestService requestService;

    @Autowired
    public FederationRequestController(RequestService requestService) {
        this.requestService = requestService;
    }

    //Saves the request info, replacing the sender address with the remote address but keeping its port.
    @RequestMapping(path = "/v2/federation/inquiry", method = RequestMethod.POST)
    public FederationResponse saveRequest(HttpServletRequest servletRequest, @RequestBody FederationRequest request) {
        String senderIp = request.getIp();
        String port = senderIp.substring(senderIp.lastIndexOf(":"));
        request.setIp(servletRequest.getRemoteAddr() + port);
        // No session is passed here, unlike postRequest, which otherwise performs the same rewrite
        // and save.
        return requestService.saveRequest(request, null, servletRequest.getLocalAddr());
    }

    //Retrieves the specified request.
    @RequestMapping(path = "/v2/federation/inquiry", method = RequestMethod.GET)
    public FederationResponse getRequest(HttpServletRequest servletRequest, @RequestParam(value = "id") long requestId) {
        return requestService.getRequest(requestId, servletRequest.getLocalAddr());
    }

    /**
     * Handles requests from federating sites.
     */
    @ApiOperation(value = "handleFederationRequests",
            notes = "Requests from federating sites are handled")
    @RequestMapping(path = "/v2/federation/requests", method = RequestMethod.POST)
    public FederationResponse postRequest(HttpServletRequest servletRequest, @RequestBody FederationRequest request) {
        // Null if no earlier stage set the attribute; it is passed to the service unchanged.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String senderIp = request.getIp();
        String port = senderIp.substring(senderIp.lastIndexOf(":"));
        request.setIp(servletRequest.getRemoteAddr() + port);
        return requestService.saveRequest(request, sessionInfo, servletRequest.getLocalAddr());

    }
    @RequestMapping(path = "/v2/federation/requests", method = RequestMethod.GET)
    public RequestList getRequests() {

        // Wraps the plain list from getRequestInfo in a RequestList so the response has a single
        // root object.
        RequestList reqList = new RequestList();
        reqList.setRequest(requestService.getRequestInfo());
        return reqList;
    }
    //Updates the request info
    @RequestMapping(path = "/v2/federation/requests/{id}", method = RequestMethod.PUT)
    public void updateRequest(HttpServletRequest servletRequest, @PathVariable(value = "id") long id, @RequestBody FederationRequest request) {
        // The path id overrides any id in the body, so the update always targets the request named
        // in the URL.
        request.setId(id);
        requestService.updateRequest(request, (SessionInformation) servletRequest.getAttribute("sessionInfo"));
    }

    @RequestMapping(path = "/v2/federation/requests/{id}", method = RequestMethod.GET)
    public FederationRequest getRequestById(@PathVariable(value = "id") long id) {
        return requestService.getRequestById(id);
    }

    @RequestMapping(path = "/v2/federation/requests/{id}", method = RequestMethod.DELETE)
    public void deleteRequest(@PathVariable(value = "id") long id) {
        requestService.deleteRequest(id);
    }

}
