/*
 * Runs login sessions on Apache Shiro for two kinds of client: users, checked against user and
 * user-group records (some through LDAP), and components, found as a server or a component record.
 * createSession picks the path by service code, and both paths authenticate through the private
 * createSession, then store a SessionInformation and related attributes on the new session. The
 * user path then runs duplicate-login, permission, lockout, password-expiry and config-manager
 * checks in turn; each one stops the new session before throwing. The session DAO's active
 * sessions, the password miss count and lock time on user records, and the two AtomicReference
 * out-parameters are the shared state; login and logout events go out through Spring, and
 * forced-disconnect and DB-update messages through the MQ service.
 */
package com.allemex.tsm.service.session;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.configuration.SmSessionToken;
import com.allemex.tsm.domain.LdapORM;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.domain.component.SvmComponent;
import com.allemex.tsm.model.common.CreateSessionModel;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.common.LoginResponse;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.DeleteResource;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.mq.MsgForcedDisconnect;
import com.allemex.tsm.repository.LdapRepository;
import com.allemex.tsm.repository.UserGroupRepository;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;
import com.allemex.tsm.service.common.Cryptography;
import com.allemex.tsm.service.common.LDAPConnectCheck;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.RestartSchedulerEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean that several callers use to create, inspect and end Shiro sessions. Shiro's
 * SessionDAO is the only store of active sessions it reads.
 */
@Component
public class SessionService 
{
	
	private static final Logger logger = LoggerFactory.getLogger(SessionService.class.getName());
	private static final long LIMIT_CONCURRENT_LOGIN_USERS = 5L;
	
	private final UserGroupRepository usergroupRepository;
	private final UserRepository userRepository;
	private final ComponentRepositoryV2 componentRepository;
	private final ServerRepository serverRepository;
	private final LdapRepository ldapRepository;
	private final ConfigShareService configurator;
	private final IMqService mqService;
	private final ApplicationEventPublisher publisher;
	private final SessionDAO sessionDAO;
	

	public static final String LOG_IN_TIMESTEMP = "logInTime";
	public static final String SESSION_ALIVE_DURATION_IN_MILLISECOND = "sessionAliveTime";
	public static final long COMPONENT_PERMISSION = 0x00000001L;
	
	/**
	 * 2*60*1000 = 120000 ms. Every session made by the private createSession gets this idle
	 * timeout, so clients must touch their sessions within two minutes.
	 */
	private static final int SESSION_TIMEOUT_MILLS = 2*60*1000;
	
	/**
	 * Code-to-name lookup that mirrors ServiceType. Code 5 has no entry, so a lookup for 5 returns
	 * null.
	 */
	public static Map<Integer, String> SERVICE_NAME = new HashMap<Integer, String>();
	
	/**
	 * Service codes that CreateSessionModel.getService() is compared against. Every code listed
	 * here takes the user-login path in createSession.
	 */
	public interface ServiceType 
	{
		int CONSOLE_SERVICE				=	0x00000001;
		int SCHEDULE_BACKUP_SERVICE 	=	0x00000002;
		int WEB_CONSOLE_SERVICE			=	0x00000003;
		int CONFIG_MANAGER_SERVICE		=	0x00000004;
		int VMM_SERVICE					=	0x00000006;
		int DMS_SERVICE					=	0x00000007;
		int MOBILE_SERVICE				=	0x00000008;
		int FEDERATION_SERVICE			=	0x00000009;
		int DASHBOARD_SERVICE			=	0x0000000A;
		int APPROVAL_SERVICE			=	0x0000000B;
		int ON_GUARD_SERVICE			=	0x0000000C;
		int OTSBACKUP_SERVICE			=	0x0000000D;
	}
	
	/**
	 * Fills SERVICE_NAME once when the class loads. The keys are the decimal forms of the
	 * ServiceType values, for example 0x0A gives 10.
	 */
	static
	{
		SERVICE_NAME.put(1, "CONSOLE_SERVICE");
		SERVICE_NAME.put(2, "SCHEDULE_BACKUP_SERVICE");
		SERVICE_NAME.put(3, "WEB_CONSOLE_SERVICE");
		SERVICE_NAME.put(4, "CONFIG_MANAGER_SERVICE");
		SERVICE_NAME.put(6, "VMM_SERVICE");
		SERVICE_NAME.put(7, "DMS_SERVICE");	
		SERVICE_NAME.put(8, "MOBILE_SERVICE");
		SERVICE_NAME.put(9, "FEDERATION_SERVICE");
		SERVICE_NAME.put(10, "DASHBOARD_SERVICE");
		SERVICE_NAME.put(11, "APPROVAL_SERVICE");
		SERVICE_NAME.put(12, "ON_GUARD_SERVICE");
		SERVICE_NAME.put(13, "OTSBACKUP_SERVICE");	
	}
	
    /**
     * One Cryptography shared by all calls; used to decrypt the request password for the LDAP
     * empty check and for the session attributes.
     */
    private static final Cryptography crypto = new Cryptography();

	/**
	 * All collaborators come in through the constructor and are kept in final fields, so the bean
	 * holds no per-request state.
	 */
	@Autowired
    public SessionService(ConfigShareService configurator, IMqService mqService, 
    		UserRepository userRepository, LdapRepository ldapRepository, 
    		ApplicationEventPublisher publisher, ServerRepository serverRepository, UserGroupRepository usergroupRepository,
    		ComponentRepositoryV2 componentRepository, SessionDAO sessionDAO) 
    {
    	this.configurator = configurator;
		this.mqService = mqService;
		this.userRepository = userRepository;
		this.ldapRepository = ldapRepository;
		this.publisher = publisher;
		this.serverRepository = serverRepository;
		this.usergroupRepository = usergroupRepository;
		this.componentRepository = componentRepository;
		this.sessionDAO = sessionDAO;
    }

    /**
     * With noRollbackFor, a TSMException thrown during login still lets the transaction commit.
     * Miss-count and lock-time changes made on the failure path are therefore kept. count and
     * lockTime are out-parameters that the failure and lockout paths fill for the caller.
     */
    @Transactional(noRollbackFor=TSMException.class)
    public LoginResponse createSession(CreateSessionModel loginRequest, 
    		AtomicReference<Long> count, AtomicReference<Long> lockTime) 
    {
        LoginResponse response = null;
        
        // Only the ServiceType codes reach user login, and only the numeric codes below reach
        // component login. Any other code throws SESSION_CREATE_FAIL before any session exists.
        switch(loginRequest.getService()) 
        {
        	case ServiceType.CONSOLE_SERVICE:
            case ServiceType.SCHEDULE_BACKUP_SERVICE:
            case ServiceType.WEB_CONSOLE_SERVICE:
        	case ServiceType.CONFIG_MANAGER_SERVICE:
            case ServiceType.VMM_SERVICE:
            case ServiceType.DMS_SERVICE:
            case ServiceType.MOBILE_SERVICE:
            case ServiceType.FEDERATION_SERVICE:
            case ServiceType.DASHBOARD_SERVICE:
            case ServiceType.APPROVAL_SERVICE:
            case ServiceType.ON_GUARD_SERVICE:
            case ServiceType.OTSBACKUP_SERVICE:
                response = validateAndCreateUserLogin(loginRequest, count, lockTime);
                break;
                
            // component login service types
            case 4097:
            case 4098:
            case 4099:
            case 4100:
            case 4102:
            case 4105:
            	response = validateAndCreateComponentLogin(loginRequest, count, lockTime);
                break;

            // No session has been created yet, so null is passed and there is nothing to stop.
            default:
            	stopSessionAndSendError(null, TSMException.Code.SESSION_CREATE_FAIL, "Unsupported service type");
                break;
        }
        
        // Adds the heartbeat interval and the license values from configuration to the response of
        // either path.
        if(response != null) 
        {
            response.setHeartbeatInterval(configurator.getConfigInt("tsm.ws.heartbeat.interval"));
            response.setLicenseFeatureID(configurator.getConfigLong("tsm.license.feature"));
            response.setLicenseCap(configurator.getConfig("tsm.license.capability"));
        }        
        return response;
    }
    
    /**
     * Config-manager login that first logs out every other config-manager session, then logs this
     * user in normally. It throws unless the ID is non-blank, the service is
     * CONFIG_MANAGER_SERVICE, the user exists and the user's group passes checkUseConfigManager.
     */
    public LoginResponse exclusiveCMLogIn(CreateSessionModel loginRequest, AtomicReference<Long> count, AtomicReference<Long> lockTime) 
    {
    	
        UserORM userOrm = checkUserIsInAdminGroup(loginRequest.getId(), loginRequest.getService());      
        long userPermission = userOrm.getPermission();
        // The last flag marks the token as a user login, the same value logInSession passes for
        // users.
        SmSessionToken token = new SmSessionToken(loginRequest.getId(), loginRequest.getPassword(),
        		loginRequest.getService(), userPermission, true, userRepository, 
        		serverRepository, componentRepository);
        
        // 1) Create temporary session for checking all access information about admin
        Session shiroSession = createSession(token, loginRequest, count, lockTime);
        logOutOtherCMSessions(shiroSession, userOrm.getName(), userOrm.getGuid());  // 2) Check all
        sessionDAO.delete(shiroSession);  // 3) Delete temporary session
        
        return createSession(loginRequest, count, lockTime);  // 4) Create admin session like logIn successfully.
    }

    /**
     * Only sessions whose type is 268435457, the type validateAndCreateUserLogin gives user
     * logins, are logged out here. A null or component session info is ignored.
     */
    public void deleteSession(SessionInformation sessionInfo) 
	{
        if(sessionInfo != null) 
        {
            String userUID = sessionInfo.getUid();

            if(sessionInfo.getType() == 268435457L) 
            {
                // logout returns the Shiro start time, which is needed for the event parameters
                // because the session is gone afterwards.
                Date createTime = logout(sessionInfo.getSessionID());
                long nowMillis = System.currentTimeMillis();
                if(sessionInfo.getService() != ServiceType.SCHEDULE_BACKUP_SERVICE
                		&& sessionInfo.getService() != ServiceType.FEDERATION_SERVICE) 
                {   // DC Schedule Backup Service & VMB Federation is not send a event
					// Both parameters are in milliseconds. For example, a start of 1,000,000 and a
					// now of 1,600,000 send logInTime 1000000 and sessionAliveTime 600000.
					List<EventMessage.Parameter> parameters = Arrays.asList(new EventMessage.Parameter(LOG_IN_TIMESTEMP,
							String.valueOf(createTime.getTime())), new EventMessage.Parameter(
							SESSION_ALIVE_DURATION_IN_MILLISECOND, String.valueOf(nowMillis - createTime.getTime())));
					sendEvent(userUID, sessionInfo.getName(), sessionInfo.getService(), sessionInfo.getPguid(), parameters);
                }
            }
		}
	}

    /**
     * Rebuilds a Subject bound to the stored session ID and logs it out, which ends that session.
     * Any failure, including an unknown ID, comes back wrapped in TSMException.
     */
    public Date logout(String sessionId) 
    {
    	try
    	{
	        Subject subject = new Subject.Builder().sessionId(sessionId).buildSubject();
	        
	        if (subject == null)
	        {
	            throw new TSMException(HttpStatus.UNAUTHORIZED, "Cannot find the session[" + sessionId + "]");
	        }
	        // Read before logout, because logout stops the session.
	        Date createDateTime = subject.getSession().getStartTimestamp();
	        subject.logout();
	        return createDateTime;
    	}
    	catch(Exception e)
    	{
    		throw new TSMException(e);
    	}
    }
 
    /**
     * Guards for exclusiveCMLogIn, checked in order: blank ID, wrong service, unknown user, then a
     * group without config-manager rights. Each one throws UNAUTHORIZED.
     */
    private UserORM checkUserIsInAdminGroup(String loginID, int loginServiceType) 
    {
    	if(loginID.trim().equals("")) 
    	{
    		String message = "exclusiveCMLogIn - Login ID is blank string";
    		logger.debug(message);
			throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_ID_ERROR);
    	}
    	if(loginServiceType != ServiceType.CONFIG_MANAGER_SERVICE) 
    	{
			String message = "exclusiveCMLogIn - this client doesn't have authority for this request - laginServiceType is "+loginServiceType;
			logger.info(message);
			throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.NO_AUTHORITY);
		}
    	
        UserORM userOrm = userRepository.findByName(loginID);
        if(userOrm == null) 
        {
        	String message = "exclusiveCMLogIn - Get login id(" + loginID + ") information fail ";
			logger.info(message);
			throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_ID_ERROR);
        }
		// Looked up by the user's parentGuid, so a user record always names its group by GUID.
		UserGroupORM userGroup = usergroupRepository.findOne(userOrm.getParentGuid());

		if(!userGroup.checkUseConfigManager()) 
		{
			throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.NO_AUTHORITY);
		}
		return userOrm;
    }

	/**
	 * Publishes a login event through Spring's ApplicationEventPublisher, tagged with the new
	 * session ID.
	 */
	private void sendLogInEvent(String loginID, int loginServiceType, String userUID, String parentUID, String sessionId) 
    {
		// The event time is in epoch seconds, not milliseconds.
		EventMessage eventMessage = new EventMessage(UUID.randomUUID().toString(), 0, EventConstant.EVENT_SOURCE.EST_USER.toString(),
    			EventConstant.EVENT_USER.LT_CONSOLE_LOGIN.getType(), loginServiceType, 1,
    			EventConstant.EVENT_SOURCE.EST_USER.getType(), userUID, parentUID, System.currentTimeMillis() / 1000, 0L);
    	eventMessage.setUserUID(userUID);
    	eventMessage.setUserID(loginID);
    	eventMessage.setSessionID(sessionId);
    	eventMessage.setResultKeyword(EventConstant.EVENT_USER.LT_CONSOLE_LOGIN.toString());
    	eventMessage.setResultDescription(EventConstant.EVENT_USER.LT_CONSOLE_LOGIN.toString());
    	publisher.publishEvent(eventMessage);
	}
    
    /**
     * Ends every config-manager session except loginUserSession and sends each owner a
     * forced-disconnect message naming the user who took over.
     */
    private void logOutOtherCMSessions(Session loginUserSession, String loginUserId, String loginUserGuid) 
    {
    	Collection<Session> activeSessions = this.getShiroSessions();
    	
		for(Session session : activeSessions) 
		{
	    	if(session == loginUserSession) 
	    		continue; // not delete myself session, it will be deleted after checking authority
	    	// Sessions with no sessionInfo attribute have not finished logInSession or were made
	    	// elsewhere, so they are skipped.
	    	SessionInformation sessionInfo = (SessionInformation) session.getAttribute("sessionInfo");
	    	if(sessionInfo == null)
	    		continue;
	    	if(sessionInfo.getService() == ServiceType.CONFIG_MANAGER_SERVICE) 
	    	{
	    		String deletedUserGuid = sessionInfo.getUid();
	    		// Only sessions whose user still exists in the repository are ended.
	    		UserORM deleteUserObject = userRepository.findOne(deletedUserGuid);
	    		if(deleteUserObject == null) // protect while converting user's admin-mode to user-mode 
	    			continue;
	    		// deleteSession ends the session only when its type is the user-login type. The MQ
	    		// command below is sent either way.
	    		deleteSession(sessionInfo);
	    		sendLogOutCommandAndEvent(loginUserId, loginUserGuid, deletedUserGuid);
			}
    	}
    }    
    
	/**
	 * Sends the forced-disconnect command that names the initiating user. Only the client whose
	 * CMS_UID selector matches deletedUserGuid receives it.
	 */
	private void sendLogOutCommandAndEvent(String loginUserId, String loginUserGuid, String deletedUserGuid) 
	{
        MQMessage message = new MQMessage();
        message.setMesgType("MsgForcedDisconnect");
        MsgForcedDisconnect mqMessage = new MsgForcedDisconnect();
        mqMessage.setUid(loginUserGuid);
        mqMessage.setName(loginUserId);
        message.setMessage(mqMessage);
        Map<String, Object> selector = new HashMap<>();
        // The MQ selector picks the receiving client by the target user's GUID.
        selector.put("CMS_UID", deletedUserGuid);
        mqService.sendJSON(IMqService.TOPIC.MGMT_TOPIC, message, selector);
	}

	/**
	 * Ends every session of the user whose GUID equals uid, on all services, and tells each client
	 * that the commander forced the disconnect.
	 */
	public void sessionForceLogout(SessionInformation commander, String uid) 
	{
		Collection<Session> sessions = this.getShiroSessions();
        if (null != sessions) 
        {
            for (Session session : sessions) 
            {
    	    	SessionInformation sessionInformation = (SessionInformation) session.getAttribute("sessionInfo");
    	    	// Every session of that user matches, so one call can end several sessions.
    	    	if(sessionInformation != null && sessionInformation.getUid().equals(uid)) 
    	    	{    	    		
    	    		logger.warn("Logout the session manually (forced logout) for user " + sessionInformation.getLoginID());
	        		UserORM deleteUserObject = userRepository.findOne(sessionInformation.getUid());
	        		if(deleteUserObject == null) // protect while converting user's admin-mode to user-mode 
	        			continue;
	        		deleteSession(sessionInformation);
	        		sendLogOutCommandAndEvent(commander.getLoginID(), commander.getUid(), sessionInformation.getUid());
    	    	}
            }
        }
	}
	
	/**
	 * Live view from the DAO; every scan in this class goes through it.
	 */
	public Collection<Session> getShiroSessions() 
	{
		return sessionDAO.getActiveSessions();
	}
	
	/**
	 * Leaves out sessions that have no sessionInfo attribute.
	 */
	public Collection<SessionInformation> getSessionInfos() 
	{
		return sessionDAO.getActiveSessions().stream()
		.filter(session -> session.getAttribute("sessionInfo") != null)
		.map(session -> (SessionInformation)session.getAttribute("sessionInfo"))
		.collect(Collectors.toList());
	}
	
	/**
	 * Authenticates the token on a fresh Shiro Subject and returns its session with the 2-minute
	 * timeout set. A wrong password goes to setPasswordMissCount, which always throws. Any other
	 * authentication failure throws NO_AUTHORITY, so a session is returned only after a successful
	 * or already-present login.
	 */
	private Session createSession(SmSessionToken token, CreateSessionModel loginRequest, 
			AtomicReference<Long> referenceMissCount, AtomicReference<Long> referenceLockTime) 
	{
		// SimplePrincipalCollection takes a principal and a realm name, in that order.
		PrincipalCollection principals = new SimplePrincipalCollection("username", token.getUsername());
		Subject user = new Subject.Builder().principals(principals).buildSubject();
		
		try
		{
	        // A Subject built from principals alone may not be authenticated, so login runs with
	        // the token's credentials.
	        if (!user.isAuthenticated())
	            user.login(token);
		}catch(AuthenticationException e) 
		{
			if(e instanceof IncorrectCredentialsException) 
			{
				setPasswordMissCount(loginRequest, referenceMissCount, referenceLockTime);
			}
			else
			{
				throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.NO_AUTHORITY);
			}
		}
		
        // getSession() creates the Shiro session if none exists yet. Its ID is what the caller
        // returns as the session ID.
        Session session = user.getSession();
        session.setTimeout(SESSION_TIMEOUT_MILLS);
        return session;
	}
	
	/**
	 * Component login. The request ID is taken as a GUID and looked up first as a Server, then as
	 * a ComponentV2. The session parent GUID defaults to the configured sm_guid, and a component
	 * that belongs to a server uses that server's GUID instead.
	 */
	private LoginResponse validateAndCreateComponentLogin(CreateSessionModel loginRequest, 
			AtomicReference<Long> referenceMissCount, AtomicReference<Long> referenceLockTime) 
	{
		String userGroupGuid = null;
		String pGuid = configurator.getConfig("sm_guid");
		String guid = loginRequest.getId();
		int objectType = 0;
		
		// A server match skips the component lookup. objectType and the display name come from
		// whichever record is found.
		Server server = serverRepository.findOne(guid);	
		
		if(server != null) 
		{	
			SvmComponent svmComponent = server.getSvmComponent();
			objectType = server.getType().intValue();
			loginRequest.setName(server.getName());
			if(svmComponent != null) 
			{
				userGroupGuid = svmComponent.getUserGroupGuid();
			}
		}
		else
		{
			ComponentV2 component = componentRepository.findOne(guid);
			
		    if(component != null) 
			{	
		    	// Components without a server keep the configured sm_guid as their parent.
		    	if(component.getServer() != null)
		    		pGuid = component.getServer().getGuid();	
				objectType = component.getType().intValue();
				loginRequest.setName(component.getName());
				SvmComponent svmComponent = component.getSvmComponent();
				if(svmComponent != null) 
				{
					userGroupGuid = svmComponent.getUserGroupGuid();
				}
			}
		    else
		    {
		    	// Unknown GUIDs throw here, so the code below always has a record.
		    	stopSessionAndSendError(null, TSMException.Code.COMPONENT_NOT_CERTIFY, "COMPONENT LOGIN FAIL : COMPOENT INFORMATION DOES NOT EXIST");
		    }
		}
		
		// Components log in with the fixed COMPONENT_PERMISSION and isUser false, so the user
		// checks and the miss-count rules of the user path are not applied here.
		Session shiroSession = logInSession(loginRequest, COMPONENT_PERMISSION, objectType, guid, pGuid,
				referenceMissCount, referenceLockTime, false);
		
		// Sent only after authentication succeeds, so failed component logins publish nothing.
		sendComponentActiveNoti(loginRequest);
		
		// userGroupGuid is null when the record has no SvmComponent. The password period is always
		// 0 for components.
		return createResponse(guid, userGroupGuid, 0, shiroSession.getId().toString());
		
	}
	
	/**
	 * Authenticates, then stores the attribute map on the session. The attributes must come after
	 * createSession because SessionInformation needs the new session ID.
	 */
	private Session logInSession(CreateSessionModel loginRequest, long permission, int objectType, String guid, 
			String pGuid, AtomicReference<Long> referenceMissCount, AtomicReference<Long> referenceLockTime, 
			boolean isUser) 
	{
		SmSessionToken token = new SmSessionToken(loginRequest.getId(), loginRequest.getPassword(), loginRequest.getService(), 
				permission, isUser, userRepository, serverRepository, componentRepository);
	    Session shiroSession = createSession(token, loginRequest, referenceMissCount, referenceLockTime);
		
		// objectType becomes SessionInformation's type, which later code compares against the
		// user-login type.
		Map<String, Object> att = createSessionInfo(loginRequest, objectType, loginRequest.getService(), guid, pGuid,
				shiroSession.getId().toString(), isUser);		
			
		att.forEach((k, v) -> {                
            shiroSession.setAttribute(k, v);
        });
		
		return shiroSession;
	}
	
	/**
	 * Publishes a DBUpdateMsg on the DB-update topic for the component that just logged in, keyed
	 * by its request ID and service.
	 */
	private void sendComponentActiveNoti(CreateSessionModel loginRequest) 
	{
		MQMessage mqMessage = new MQMessage();
		mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(loginRequest.getId(), null, loginRequest.getService(),
                32, loginRequest.getId());
		mqMessage.setMessage(updateMessage);
		mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
	}
	
	/**
	 * User login. The order matters: authentication first, so a wrong password counts a miss
	 * before other checks; then duplicate login, service permission, lockout, password expiry and
	 * the config-manager policy. Each check stops the new session before throwing. Miss count and
	 * lock time are reset only when all of them pass.
	 */
	private LoginResponse validateAndCreateUserLogin(CreateSessionModel loginRequest, 
			AtomicReference<Long> referenceMissCount, AtomicReference<Long> referenceLockTime) 
	{
		int loginServiceType = loginRequest.getService();
		String encryptedLoginPassword = loginRequest.getPassword();
		
		// The name comes from the stored record because the request ID may differ from it only in
		// how it was looked up.
		UserORM loginUser = userRepository.findByName(loginRequest.getId());
		if (loginUser == null)
	    {
	    	stopSessionAndSendError(null, TSMException.Code.LOGIN_ID_ERROR, "CreateSession - Get login id(" + loginRequest.getId() + ") information fail ");
	    }
		loginRequest.setName(loginUser.getName());
		
		// May throw before any session exists, and may replace the stored password for LDAP users.
		forLdapUser(loginRequest, encryptedLoginPassword, loginUser);
	
        // 268435457 is the session type that deleteSession, checkConfigManPolicy and
        // validateSessions use to find user sessions.
        Session currentShiroSession = logInSession(loginRequest, loginUser.getPermission(), 
        		268435457, loginUser.getGuid(), loginUser.getParentGuid(),
				referenceMissCount, referenceLockTime, true);
		
        checkDuplicateLogin(currentShiroSession, loginRequest.getIp(), loginRequest.getId(), loginServiceType);
        
        isPossibleLoginByServiceType(currentShiroSession, loginRequest, loginServiceType, loginUser.getParentGuid());
        
        // Runs after a successful password check, so a locked account is refused even when the
        // right password is given.
        calculateRemainLockTime(currentShiroSession, referenceMissCount, referenceLockTime, loginUser);

        // Returns the days left before a password change is required. An expired password throws
        // instead.
        int remainDaysForChangePW = checkPasswordExpired(currentShiroSession, referenceMissCount, referenceLockTime, loginUser);
  
		if (loginServiceType == ServiceType.CONFIG_MANAGER_SERVICE) 
		{
			// Control multi user login and admin user duplicate login
			checkConfigManPolicy(currentShiroSession, loginUser);
		}
		
		// The empty branch leaves the scheduler and federation services without a login event, the
		// same services deleteSession skips for logout events.
		if (loginServiceType == ServiceType.SCHEDULE_BACKUP_SERVICE
				|| loginServiceType == ServiceType.FEDERATION_SERVICE) 
		{ // DC scheduler & VMB federation is not sent event.
			;
		} 
        else 
        {
			sendLogInEvent(loginRequest.getId(), loginServiceType, loginUser.getGuid(), loginUser.getParentGuid(),
					currentShiroSession.getId().toString());
		}
        
        // These resets are made on the loaded user record after a fully successful login.
        loginUser.setPasswordMissCount(0L);
        loginUser.setLockedTime(0L);
        
        return createResponse(loginUser.getGuid(), loginUser.getParentGuid(), remainDaysForChangePW,
        		currentShiroSession.getId().toString());
	}

	/**
	 * For users whose type is 2, the decrypted request password must be non-empty and must bind to
	 * a configured LDAP server. The stored password is then replaced with the encrypted request
	 * password.
	 */
	private void forLdapUser(CreateSessionModel loginRequest, String encryptedLoginPassword, UserORM userOrm) {

        if(userOrm.getUserType()==2) 
        {
        	if(crypto.decrypt(encryptedLoginPassword).equals("")) 
        	{
        		stopSessionAndSendError(null, TSMException.Code.LOGIN_PASSWORD_ERROR, "CreateSession - " +
						"Ldap Unit's Password is empty string");
        	}else{
        		checkLdapUserLogin(loginRequest);
        		userOrm.setPassword(encryptedLoginPassword);
        	}
        }
	}

	/**
	 * Works in whole days from passwordUpdateTime in epoch seconds. Period 90 and changed 30 days
	 * ago returns 60. Changed exactly 90 days ago returns 0 without error. Changed 100 days ago
	 * throws NEED_PASSWORD_UPDATE. A period of 0 or user type 2 skips expiry and returns 0.
	 */
	private int checkPasswordExpired(Session currentShiroSession, AtomicReference<Long> referenceMissCount, 
			AtomicReference<Long> referenceLockTime, UserORM user) 
	{
		int PW_EXPIRED_DAYS = configurator.getConfigInt("tsm.user.password.changeperiod");
		int remainDaysForChangePW = 0;
		long currentTime = System.currentTimeMillis() / 1000;
		// Integer division drops the partial day, so 89.9 days counts as 89.
		int pwChangedDaysAgo = (int) ((currentTime - user.getPasswordUpdateTime()) / 86400); //86400 - 1days
		
		if( (PW_EXPIRED_DAYS != 0) && ( user.getUserType() != 2) ) 
		{
		    if(pwChangedDaysAgo > PW_EXPIRED_DAYS) 
		    {
		        stopSessionAndSendError(currentShiroSession, TSMException.Code.NEED_PASSWORD_UPDATE, "Please change your password");
		    } 
		    else if(pwChangedDaysAgo < 0) 
		    {
		    	// A future update time, which makes the day count negative, is reset to now. The
		    	// return value still uses the old count: -2 with period 90 returns 92.
		    	user.setPasswordUpdateTime(currentTime); 
		    }
		    
			// Reached only when pwChangedDaysAgo is not above the period, because the branch above
			// throws in that case.
			remainDaysForChangePW = PW_EXPIRED_DAYS - pwChangedDaysAgo;

			if((pwChangedDaysAgo >= PW_EXPIRED_DAYS))
				remainDaysForChangePW = 0;
		}
		else
		{
			// A record with no update time gets one now, so expiry counts from this first login if
			// the period is turned on later.
			if(user.getPasswordUpdateTime() == 0) 
				user.setPasswordUpdateTime(System.currentTimeMillis() / 1000);
		}
		
		return remainDaysForChangePW;
	}

	/**
	 * Throws USER_ALREADY_LOCKED while isLocked holds. It first fills the out-parameters with the
	 * miss count and the seconds of lock left.
	 */
	private void calculateRemainLockTime(Session shiroSession, AtomicReference<Long> referenceMissCount, 
			AtomicReference<Long> referenceLockTime, UserORM user) 
	{
		if(isLocked(user)) 
		{ // still within the lock period
			long LOGIN_LOCK_TIME_SEC = configurator.getConfigInt("tsm.user.lock.time");
			long remainTimeSec = calcRemainLockTimeSec(user.getLockedTime());
			// With lock time 300 and a lock taken 100 s ago, the caller receives the user's miss
			// count and 300 - 100 = 200.
			referenceMissCount.set(user.getPasswordMissCount());
			referenceLockTime.set(LOGIN_LOCK_TIME_SEC - remainTimeSec);
			
			logger.info("[SESSION] remain {}sec @Locked DateTime({})", remainTimeSec, new Date(user.getLockedTime()));
			
			stopSessionAndSendError(shiroSession, TSMException.Code.USER_ALREADY_LOCKED, 
				"Current user account is locked. Remained " +remainTimeSec+ "sec @Locked DateTime("+new Date(user.getLockedTime())+")");			
		}
	}

	/** Whether the password-miss rule still locks the user. */
	public boolean isLocked(UserORM user) 
	{
		// Both limits come from configuration on each call. With limit 5, lock time 300, 5 misses
		// and a lock 100 s ago, 100 <= 300 means locked. A lockedTime of 0 makes the elapsed value
		// the whole epoch-second count, so such a user is never reported locked.
		return user.getPasswordMissCount() >= configurator.getConfigInt("tsm.user.password.misscount")
				&& calcRemainLockTimeSec(user.getLockedTime()) <= configurator.getConfigInt("tsm.user.lock.time");
	}

	/**
	 * Returns the seconds elapsed from the given epoch-second timestamp to now.
	 */
	private long calcRemainLockTimeSec(long laskLockedTimestamp) 
	{
		return (System.currentTimeMillis() / 1000) - laskLockedTimestamp;
	}

	/**
	 * Looks up the user's group and requires every bit of the service's permission mask in the
	 * group permission. It throws, and stops the session, when the group is missing or a bit is
	 * absent. The group permission is returned.
	 */
	private long isPossibleLoginByServiceType(Session shiroSession, CreateSessionModel loginRequest, 
			int loginServiceType, String parentUID) 
	{
		UserGroupORM usergroupOrm = usergroupRepository.findOne(parentUID);
		
		if(usergroupOrm == null)
		{
			 String message = "CreateSession - Get UserGroup information fail ";
			 logger.debug(message);
			 stopSessionAndSendError(shiroSession, TSMException.Code.DB_SELECT_FAIL, message);
		}
		
		long permission = usergroupOrm.getPermission();
		long loginServiceTypePermission = getLoginServiceTypePermission(loginServiceType);
		
		// Console needs 0x10000000. A group permission of 0x10010000 passes, and 0x00010000 fails.
		if((permission & loginServiceTypePermission) != loginServiceTypePermission) 
		{
			String message = "CreateSession - This ID(" + loginRequest.getId() + ") Can not Login use Current Client ";
			logger.debug(message);
			stopSessionAndSendError(shiroSession, TSMException.Code.NO_AUTHORITY, message);
		}
		
		return permission;
	}

	/**
	 * Builds the attributes that other methods read back: sessionInfo throughout, serviceType and
	 * session-remote-address in checkDuplicateLogin, and isUserLogin and userLoginGuid in
	 * validateSessions.
	 */
	private Map<String, Object> createSessionInfo(CreateSessionModel loginRequest, int sessionType, 
			int loginServiceType, String guid, String pGuid, String sessionId, boolean isUser) 
	{
		SessionInformation sessionInfo = new SessionInformation(sessionId, 
				sessionType, loginRequest.getId(), guid, pGuid, 
				loginRequest.getIp(), loginServiceType, loginRequest.getName());
		
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("sessionInfo", sessionInfo);
		attributes.put("serviceType", loginServiceType);
		attributes.put("session-remote-address", loginRequest.getIp());
		attributes.put("isUserLogin", isUser);
		attributes.put("userLoginId", loginRequest.getId());
		attributes.put("userLoginGuid", guid);
		// Stores the decrypted request password under secretKey.
		attributes.put("secretKey", crypto.decrypt(loginRequest.getPassword()));
		
		return attributes;
	}
	
	/**
	 * passwordChangePeriod carries the remaining days from checkPasswordExpired for users and 0
	 * for components.
	 */
	private LoginResponse createResponse(String userUID, String userGroupGuid, long passwordChangePeriodValue, String sessionId) 
	{
		LoginResponse response = new LoginResponse();

	    response.setSessionId(sessionId);
	    response.setUid(userUID);
	    response.setUserGroupUID(userGroupGuid);
	    response.setPasswordChangePeriod(passwordChangePeriodValue);
		
		return response;
	}
	
	/**
	 * Compares the new config-manager login with each other user's config-manager session. The
	 * same group is refused as a duplicate. If the new user's group is the admin group, the
	 * earlier session's client is sent a forced disconnect. If only the earlier user's group is
	 * the admin group, the new login is refused and the error names that user.
	 */
	private void checkConfigManPolicy(Session currentUserSession, UserORM loginUser) 
	{ 
		UserGroupORM loginUserGroup = usergroupRepository.findOne(loginUser.getParentGuid());
		
		Collection<Session> listOfSessionOrm = getShiroSessions();
		for(Session shiroSession : listOfSessionOrm) 
		{
			SessionInformation session = (SessionInformation)shiroSession.getAttribute("sessionInfo");
			if(session == null)
				continue;
		    if(shiroSession.getId() == currentUserSession.getId()) 
		    {
                continue;
            }
			// Sessions on other services, component sessions and the same user's own sessions are
			// skipped, so repeat logins by one user are left to checkDuplicateLogin.
			if(session.getService() != ServiceType.CONFIG_MANAGER_SERVICE
					|| session.getType() != 268435457L
					|| session.getUid().equals(loginUser.getGuid()))
			{
				continue;
			}
			
			UserORM previousLoginUser = userRepository.findOne(session.getUid());
		  
		    UserGroupORM previousLoginUserGroup = usergroupRepository
		        .findOne(previousLoginUser.getParentGuid());
	
		    if(loginUserGroup.getGuid().equals(previousLoginUser.getParentGuid())) 
		    { // Controlling duplication or not
		    	stopSessionAndSendError(currentUserSession, TSMException.Code.DUPLICATE_CONFIGMANAGER_LOGIN, null);
		        logout(currentUserSession.getId().toString()); // stops the session when logged in the same time by same user.
		    } 
		    else if(loginUserGroup.isAdminUserGroup()) 
		    { // ADMIG_ADMIN
		    	// Only an MQ message to the earlier client; the earlier Shiro session itself is
		    	// not ended here.
		    	disconnectSession(session.getUid(), loginUser.getName(), loginUser.getGuid());
		    }
		    else if(previousLoginUserGroup.isAdminUserGroup()) 
		    { // USER_ADMIN
		    	// The previous user's name becomes the error message.
		    	stopSessionAndSendError(currentUserSession, TSMException.Code.ADMINISTRATOR_USE_CONFIGMANAGER, previousLoginUser.getName());
		    }
		}
	}
	
	/**
	 * Sends a forced-disconnect command to the client whose CMS_UID is sessionUserUID, naming
	 * userId and userUID as the user who displaced it.
	 */
	private void disconnectSession(String sessionUserUID, String userId, String userUID) 
	{
        Map<String, Object> selector = new HashMap<>();
        selector.put("CMS_UID", sessionUserUID);

        MQMessage message = new MQMessage();
        message.setMesgType("MsgForcedDisconnect");
        MsgForcedDisconnect mqMessage = new MsgForcedDisconnect();
        mqMessage.setUid(userUID);
        mqMessage.setName(userId);
        message.setMessage(mqMessage);
        mqService.sendJSON(IMqService.TOPIC.MGMT_TOPIC, message, selector);
	}
	
	/**
	 * Called on a wrong password; every branch throws. After increaseMissCount, with limit 5:
	 * reaching exactly 5 stamps lockedTime now and throws USER_LOCK. Above 5 with the lock older
	 * than the lock time, it restarts at count 1, unlocked. Above 5 with the lock still running,
	 * lockedTime is stamped now again, extending the lock. Other counts throw
	 * LOGIN_PASSWORD_ERROR.
	 */
	private void setPasswordMissCount(CreateSessionModel loginRequest, 
			AtomicReference<Long> referenceMissCount, AtomicReference<Long> referenceLockTime) 
	{		
		UserORM userOrm = userRepository.findByName(loginRequest.getId());

		if(userOrm == null) 
		{
			throw new TSMException(TSMException.Code.DB_SELECT_FAIL);
		}
		long userPermission = userOrm.getPermission();
		long lockedTime = userOrm.getLockedTime();
		long serviceType = loginRequest.getService();
		
		long pwMissCountLimit = configurator.getConfigInt("tsm.user.password.misscount");
	    long userLockTime = configurator.getConfigInt("tsm.user.lock.time");
	    
        long currentTime = System.currentTimeMillis() / 1000;  // convert from ms to sec
        // Increments and persists the count before the checks below, so the persisted count
        // includes this failure.
        long missCount = increaseMissCount(referenceMissCount, referenceLockTime, 
        		serviceType, pwMissCountLimit, userLockTime, loginRequest.getId());

        // The scheduler service, a limit of 0 and a user permission of 0 never lock and only
        // report a wrong password.
        if((serviceType != ServiceType.SCHEDULE_BACKUP_SERVICE)&&
        		(pwMissCountLimit != 0)&&
				(userPermission != 0)) 
        {
            if(missCount == pwMissCountLimit) 
            {
            	logger.debug(" User locked due to excessive number of invalid attempts.");
            	userOrm.setLockedTime(currentTime);       
                userRepository.flush();
                throw new TSMException(TSMException.Code.USER_LOCK);
            } 
            else if(missCount > pwMissCountLimit) 
            {
            	logger.debug(" User is already locked due to excessive number of invalid attempts.");
                if(lockedTime != 0) 
                {
                    long diff = currentTime - lockedTime;
                    // Example with lock time 300 s: locked at 1000 and now at 1400 gives diff 400
                    // >= 300, so the account is unlocked.
                    if(diff >= userLockTime) 
                    {	
                    	userOrm.setPasswordMissCount(1L);
                        userOrm.setLockedTime(0L);
                        throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_PASSWORD_ERROR);
                    } 
                    else 
                    { // (diff < userLockTime)
                    	// Every failed attempt during the lock moves the lock start to now.
                    	userOrm.setLockedTime(currentTime);
                        throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.USER_ALREADY_LOCKED);
                    }
                } 
                else 
                {
                	logger.debug("Password was incorrect.");
                    throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_PASSWORD_ERROR);
                }
            } 
            else 
            {
            	logger.warn("Password was incorrect.");
            	throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_PASSWORD_ERROR);
            }
        } 
        else 
        {
        	if(serviceType == ServiceType.SCHEDULE_BACKUP_SERVICE)
        		logger.warn("Password was incorrect.");
        	else
        		logger.debug("Password was incorrect.");
            throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.LOGIN_PASSWORD_ERROR);
        }
	}

	/**
	 * Reloads the user by name and adds one miss unless the service is the scheduler or the limit
	 * is 0. It stores the result, flushes it at once, and copies the count and the configured lock
	 * time into the caller's references.
	 */
	private long increaseMissCount(AtomicReference<Long> referenceMissCount, AtomicReference<Long> referenceLockTime, 
			long serviceType, long pwMissCountLimit, long userLockTime, String userId) 
	{
		UserORM user = userRepository.findByName(userId);
		long missCount = user.getPasswordMissCount();
		if(serviceType != ServiceType.SCHEDULE_BACKUP_SERVICE) 
		{
			if(pwMissCountLimit != 0)
				missCount += 1;
		}
		user.setPasswordMissCount(missCount);	
		
		referenceMissCount.set(missCount);
		referenceLockTime.set(userLockTime);
		
		// Flushing here writes the new count before the caller throws.
		userRepository.save(user);
		userRepository.flush();
		return missCount;
	}

	/**
	 * Finds this login ID's other sessions on the same service. For mobile, any such session
	 * refuses the new login. For dashboard, only one from the same IP refuses it. For every other
	 * service, only one from a different IP refuses it, so a reconnect from the same address is
	 * allowed.
	 */
	private void checkDuplicateLogin(Session currentShiroSession, String remoteAddr, String loginID, 
			int loginServiceType) 
	{	
		// The current session is excluded by comparing ID strings. serviceType is compared as a
		// string because it is stored as an Integer attribute.
		List<Session> sessions = getShiroSessions().stream()
				.filter(session -> (session != null) 
						&& (!session.getId().toString().equals(currentShiroSession.getId().toString()))
						&& (session.getAttribute("serviceType") != null) 
						&& (session.getAttribute("serviceType").toString().equals(String.valueOf(loginServiceType))) 
						&& (session.getAttribute("sessionInfo") != null) 
						&& (session.getAttribute("sessionInfo") instanceof SessionInformation)
				).filter(session -> ((SessionInformation) session.getAttribute("sessionInfo")).getLoginID().equals(loginID))
				.collect(Collectors.toList());

		if(sessions != null) 
		{			
			for (Session session : sessions) 
			{
				String storedRemoteAddr = session.getAttribute("session-remote-address").toString();
				if(storedRemoteAddr == null)
					continue;
				
				switch(loginServiceType) 
				{
					// Mobile allows one session per login ID whatever the address.
					case ServiceType.MOBILE_SERVICE:
						stopSessionAndSendError(currentShiroSession, TSMException.Code.DUPLICATE_LOGIN, 
								"Service Type["+loginServiceType+"]- Duplicate login " + 
										"(LogIn_IP : "+remoteAddr+" / DB_IP : "+storedRemoteAddr+")");
						break;
					// Dashboard refuses a second login only from the same address, so the same ID
					// may be open from several machines.
					case ServiceType.DASHBOARD_SERVICE: 
					    if(storedRemoteAddr.equals(remoteAddr)) 
			            {
	                        stopSessionAndSendError(currentShiroSession, TSMException.Code.DUPLICATE_LOGIN, 
	                        		"Service Type["+loginServiceType+"]- Duplicate login " + 
	        								"(LogIn_IP : "+remoteAddr+" / DB_IP : "+storedRemoteAddr+")");
	                    }
                        break;
					default:
						if(!storedRemoteAddr.equals(remoteAddr)) 
						{
			                stopSessionAndSendError(currentShiroSession, TSMException.Code.DUPLICATE_LOGIN, 
			                		"Service Type["+loginServiceType+"]- Duplicate login " + 
											"(LogIn_IP : "+remoteAddr+" / DB_IP : "+storedRemoteAddr+")");
			            }
						break;
				}
			}
		}
	}
	
	/**
	 * Common failure exit: it stops the given session when there is one, then always throws
	 * UNAUTHORIZED with the code and a message, or a default message when the message is null.
	 */
	private void stopSessionAndSendError(Session currentShiroSession, TSMException.Code tmsCode, String message) 
	{
		if(currentShiroSession != null)
			currentShiroSession.stop();
		
		if(message == null)
			message = "Error of Session Authentication";

		throw new TSMException(HttpStatus.UNAUTHORIZED, tmsCode, message); 
	}

	/**
	 * Maps a service code to the permission bit that isPossibleLoginByServiceType requires in the
	 * user group. Codes without a case, including codes that never reach here, fall back to
	 * 0x10000000, the bit several services share.
	 */
	private long getLoginServiceTypePermission(int serviceType) 
	{
		long permission;
		switch (serviceType) 
		{
			case ServiceType.DASHBOARD_SERVICE: 
				permission = 0x00000800L; // DPERM_BIT_TENANCY
				break;
		    case ServiceType.CONSOLE_SERVICE:
		        permission = 0x10000000L; //PERMISSION_ACCESS_DESKTOP 
		        break;
		    case ServiceType.SCHEDULE_BACKUP_SERVICE:
		        permission = 0x04000000L; //PERMISSION_ACCESS_DC_SCHEDULER
		        break;
		    case ServiceType.WEB_CONSOLE_SERVICE:
		        permission = 0x20000000L; //PERMISSION_ACCESS_WEB
		        break;
		    case ServiceType.CONFIG_MANAGER_SERVICE:
		        permission = 0x00010000L; //PERMISSION_ACCESS_ADMIN
		        break;
		    case ServiceType.VMM_SERVICE:
		        permission = 0x08000000L; // PERMISSION_ACCESS_VMMODULE
		        break;
		    case ServiceType.DMS_SERVICE:
		        permission = 0x10000000L; //PERMISSION_ACCESS_DESKTOP 
		        break;
		    case ServiceType.MOBILE_SERVICE:
		        permission = 0x40000000L; //DPERM_BIT_ACCESS_MOBILE 
		        break;
		    case ServiceType.FEDERATION_SERVICE:
		        permission = 0x10000000L; //PERMISSION_ACCESS_DESKTOP
		        break;
		    case ServiceType.ON_GUARD_SERVICE:
		        permission = 0x10000000L; //PERMISSION_ACCESS_DESKTOP
		        break;
		    case ServiceType.OTSBACKUP_SERVICE:
		        permission = 0x10000000L; //PERMISSION_ACCESS_DESKTOP
		        break;		        
		    default:
		        permission = 0x10000000L; //PERMISSION_ACCESS_DESKTOP 
		        break;
		}
		
		return permission;
	}  
	
	/**
	 * Publishes the logout event; parameters carries the login time and session duration built by
	 * deleteSession.
	 */
	private void sendEvent(String userUID, String loginID, int serviceType, String pguid, List<EventMessage.Parameter> parameters)
	{	
		EventMessage eventMessage = new EventMessage(UUID.randomUUID().toString(), 0, EventConstant.EVENT_SOURCE.EST_USER.toString(),
				EventConstant.EVENT_USER.LT_CONSOLE_LOGOUT.getType(), serviceType, 1, 
				EventConstant.EVENT_SOURCE.EST_USER.getType(), userUID, pguid,System.currentTimeMillis() / 1000, 0L);

		eventMessage.setUserUID(userUID);
		eventMessage.setUserID(loginID);
		eventMessage.setResultKeyword(EventConstant.EVENT_USER.LT_CONSOLE_LOGOUT.toString());
		eventMessage.setResultDescription(EventConstant.EVENT_USER.LT_CONSOLE_LOGOUT.toString());
		eventMessage.setParameter(parameters);
		
		publisher.publishEvent(eventMessage);
	}
	/**
	 * Logs out every active session, whatever its type or service.
	 */
	public void logoutAll()
	{
		Collection<Session> sessions = this.getShiroSessions();
		
		for (Session session : sessions) 
		{
			if(session != null)
				this.logout(session.getId().toString());
		}
	}
	
	/**
	 * touch() updates each session's last-access time, which restarts its 2-minute idle timeout.
	 */
	public void touchAllSessions() 
    {  
        Collection<Session> sessions = this.getShiroSessions();
        if (null != sessions) 
        {
            sessions.forEach(session -> {
                session.touch();
            });
        }
	}

	/**
	 * Tries each configured LDAP server with the request credentials and returns at the first one
	 * that yields a context. If every attempt fails, the last NamingException becomes
	 * LOGIN_PASSWORD_ERROR; if no attempt threw but none produced a context, a failure is thrown
	 * as well. A null or empty server list returns without any check.
	 */
	private void checkLdapUserLogin(CreateSessionModel loginRequest)
	{ 
		try
		{
	    	List<LdapORM> listOfLdapOrm = ldapRepository.findAll();
	    	NamingException lastError = null;
			if(listOfLdapOrm != null) 
			{ 
				for(LdapORM ldapOrm : listOfLdapOrm) 
				{ 
			        LdapORM loginLdap = new LdapORM();
			        loginLdap.setUserName(loginRequest.getId());
			        loginLdap.setPassword(loginRequest.getPassword());
			        loginLdap.setHost(ldapOrm.getHost());
			        loginLdap.setPort(ldapOrm.getPort());
			        LDAPConnectCheck ldapconnect = new LDAPConnectCheck();
			        LdapContext context;
			        try
			        {
			        	// A server that throws is remembered and skipped, so later servers still
			        	// get a try.
			        	context = ldapconnect.ConnectToLdap(loginLdap);
			        }
			        catch(NamingException e)
			        {
			        	lastError = e;
			        	continue;
			        }
			        // A null context counts as a failure for this server without recording an
			        // error.
			        if(context == null)
		        	{
		                continue;
		
		            } 
		        	else
		        	{
		                try 
		                {
		                    context.close();
		                } 
		                catch (Throwable e) 
		                {
		                    logger.error("[LDAP] Context close Error {}", e.getMessage());
		                }
		                // The context is only a bind test. It is closed before returning, and a
		                // close error is logged but does not fail the login.
		                return;
		            }
				}
				// This throw is caught just below and converted, so callers only see TSMException.
				if(lastError != null)
					throw lastError;
				if(!listOfLdapOrm.isEmpty())
					throw new TSMException("Authenticate for LDAP user is fail", TSMException.Code.LOGIN_PASSWORD_ERROR);
			}
		}
		catch(NamingException e)
		{
			// The NamingException message becomes the TSMException message.
			throw new TSMException(e.getMessage(), TSMException.Code.LOGIN_PASSWORD_ERROR);
		}
	}
    
    /**
     * Runs on each DeleteResource event published in the application and logs out user sessions
     * whose user appears among the deleted resources.
     */
    @EventListener
    public void validateSessions(DeleteResource deleteResources) 
    {    
    	List<DeleteResource.Resource> resources = deleteResources.getResources();
    	
		// Keeps the GUIDs of resources with the user-login type only.
		List<String> userGuids = resources.stream()
		.filter(r -> r.getType() == 268435457L)
		.map(r -> r.getGuid())
		.collect(Collectors.toList());
		
		// Matches on the isUserLogin and userLoginGuid attributes set in createSessionInfo, so
		// component sessions are never picked.
		List<Session> invalidUserSessions = this.getShiroSessions().stream()
		.filter(session -> (session != null)
				&&(session.getAttribute("isUserLogin") != null)
				&&((Boolean)session.getAttribute("isUserLogin")) == true
				&&(userGuids.contains(session.getAttribute("userLoginGuid")))
		).collect(Collectors.toList());
		
		for(Session invalidSession: invalidUserSessions) 
		{
			if(invalidSession != null) 
			{
				this.logout(invalidSession.getId().toString());
			}
		}
	}

	/**
	 * When the scheduler restarts, every session is touched so none times out during the restart.
	 */
	@EventListener
	public void handleRestartSchedulerEvent(RestartSchedulerEvent event) 
	{
		this.touchAllSessions();
	}
}
