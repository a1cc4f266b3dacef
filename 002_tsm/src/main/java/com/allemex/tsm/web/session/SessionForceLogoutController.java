/*
 * Exposes one DELETE endpoint, under both /V1 and /v2 paths, that asks SessionService to force a
 * logout for the user whose UID arrives in the "userUid" query parameter. It also passes along the
 * requester's session information taken from the request.
 */
package com.allemex.tsm.web.session;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.service.session.SessionService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Forced logout session related controller
 */
@RestController
@Api(tags = "Session")
public class SessionForceLogoutController {

    private final SessionService sessionService;

    /**
     * Constructor injection sets the single final service field once.
     */
    @Autowired
    public SessionForceLogoutController(SessionService sessionService) {
        this.sessionService = sessionService;
    }

    /**
     * Api function for Session Forced Logout
     *
     * @param servletRequest  http servlet request
     */
    @RequestMapping(value =  {"/V1/Session/forcelogout","/v2/session/forcelogout"}, method = RequestMethod.DELETE)
    public void forcedLogout(HttpServletRequest servletRequest, @RequestParam(value = "userUid") String uid) {
        // The attribute goes to the service exactly as read, so a request without it passes null.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        sessionService.sessionForceLogout(sessionInfo, uid);
    }
}
