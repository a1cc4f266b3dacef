/*
 * Serves the login session endpoints under both /V1/Session and /v2/session paths and leaves all
 * session bookkeeping to SessionService. Login and forced disconnect each reject a blank login ID
 * and copy the caller's remote host into the request model. If the service throws a TSMException,
 * they throw it again as 401 with lock-time and miss-count headers. Logout reads the session
 * information stored on the request under "sessionInfo" and deletes that session. For most session
 * types it then publishes one database-update message through IMqService. Two more endpoints list
 * the active sessions and log all sessions out.
 */
package com.allemex.tsm.web.session;

import com.allemex.tsm.model.common.CreateSessionModel;
import com.allemex.tsm.model.common.LoginResponse;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.session.SessionService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Login session related controller
 */
@RestController
@Api(tags = "Session")
public class SessionController {

    private final SessionService sessionService;

    private final IMqService mqService;

    /**
     * Both collaborators come in through the constructor, so the final fields are set once and
     * never reassigned.
     */
    @Autowired
    public SessionController(IMqService mqService, SessionService sessionService) {
        this.mqService = mqService;
        this.sessionService = sessionService;
    }

    /**
     * Api function for Create Login Session
     *
     * @param servletRequest  http servlet request
     * @param request Create Session Model
     * @return Create Session response
     * @throws TSMException authentication failed or account locked or disabled
     */
    @RequestMapping(value = {"/V1/Session","/v2/session"}, method = RequestMethod.POST)
    @ResponseBody
    public LoginResponse login(HttpServletRequest servletRequest,
                               @RequestBody CreateSessionModel request) {
        // An ID made only of whitespace, such as "  ", trims to "" and is refused here with 401
        // LOGIN_ID_ERROR before the service runs. A null ID passes this check and goes on to the
        // service.
        if (request != null && request.getId() != null && request.getId().trim().equals("")) {
            throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_ID_ERROR, "CreateSession - Login ID is blank string");
        } else {
            // These holders go into the service so that it can report the failed-attempt count and
            // the lock time, even when it ends by throwing. The catch block reads them.
            AtomicReference<Long> count = new AtomicReference<>();
            AtomicReference<Long> lockTime = new AtomicReference<>();
            request.setIp(servletRequest.getRemoteHost());
            try {
                return sessionService.createSession(request, count, lockTime);
            } catch(TSMException e) {
                // Whatever status the service exception carried is replaced with 401. If a holder
                // was never set, String.valueOf yields the text "null" as that header's value.
                e.setHttpStatus(HttpStatus.UNAUTHORIZED);
                e.putHeader("LockTime", String.valueOf(lockTime.get()));
                e.putHeader("MissCount", String.valueOf(count.get()));
                throw e;
            }
        }
    }

    /**
     * Api function for Create Login Session
     *
     * @param servletRequest  http servlet request
     * @param request Create Session Model
     * @return Create Session response
     * @throws TSMException authentication failed or account locked or disabled
     */
    @RequestMapping(value = {"/V1/Session/ForcedDisconnect","/v2/session/ForcedDisconnect"}, method = RequestMethod.POST)
    @ResponseBody
    public LoginResponse forcedDisconnect(HttpServletRequest servletRequest,
                                          @RequestBody CreateSessionModel request) {
        // Uses the same blank-ID rule, error code and message text as login.
        if (request != null && request.getId() != null && request.getId().trim().equals("")) {
            throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_ID_ERROR, "CreateSession - Login ID is blank string");
        } else {
            AtomicReference<Long> count = new AtomicReference<>();
            AtomicReference<Long> lockTime = new AtomicReference<>();
            request.setIp(servletRequest.getRemoteHost());
            try {
                // Follows the same flow as login, but calls exclusiveCMLogIn, and the error path
                // adds the same 401 status and headers.
                return sessionService.exclusiveCMLogIn(request, count, lockTime);
            } catch(TSMException e) {
                e.setHttpStatus(HttpStatus.UNAUTHORIZED);
                e.putHeader("LockTime", String.valueOf(lockTime.get()));
                e.putHeader("MissCount", String.valueOf(count.get()));
                throw e;
            }
        }
    }

    /**
     * Api function for login Session HeartBeat
     */
    @RequestMapping(value = {"/V1/Session","/v2/session"}, method = RequestMethod.PUT)
    public void heartbeat() {
    }

    /**
     * Api function for Delete Login Session
     *
     * @param servletRequest  http servlet request
     */
    @RequestMapping(value = {"/V1/Session","/v2/session"}, method = RequestMethod.DELETE)
    public void logout(HttpServletRequest servletRequest) {
        // If the request has no "sessionInfo" attribute, nothing is deleted and no message is
        // sent.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        if (sessionInfo != null) {
            sessionService.deleteSession(sessionInfo);
            // The session is deleted first. Only sessions whose type differs from 268435457 then
            // trigger a notification, which carries that session's type and UID.
            if(sessionInfo.getType() != 268435457L) {
                sendInactiveNotification(sessionInfo.getType(), sessionInfo.getUid());
            }
        }
    }

    private void sendInactiveNotification(int type, String sessionUID) {
        // Sends one DBUpdateMsg in a one-element list, tagged "DBUpdateMsg". The session UID fills
        // both the first and last constructor positions, null the second, and 64 follows the type.
        ArrayList<MQMessage> dbMsg = new ArrayList<>();
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(sessionUID, null, type, 64, sessionUID);
        mqMessage.setMessage(updateMessage);
        dbMsg.add(mqMessage);
        mqService.sendDatabaseUpdateMsg(dbMsg, null);
    }

    /**
     * Api function for Get Active Session
     */
    @RequestMapping(value = {"/V1/Session/active","/v2/session/active"}, method = RequestMethod.GET)
    @ResponseBody
    public Collection<SessionInformation> getActionSessions(){
        // Returns the service's collection as the response body.
        return sessionService.getSessionInfos();
    }

    /**
     * Api function for Force All Session Logout
     */
    @RequestMapping(value = "/v2/sessions", method = RequestMethod.DELETE)
    public void deleteSessions() {
        // This endpoint is mapped only at /v2/sessions, with no /V1 form.
        sessionService.logoutAll();
    }
}
