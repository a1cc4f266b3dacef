/*
 * Manages federation requests kept in the federation-request repository, and applies their effects
 * on the system record and on a per-request synchronization user. saveRequest handles incoming
 * requests: new ones (id 0) are validated, then stored as approved with a generated sync user when
 * a session is given, or stored without approval otherwise; known ones are re-read and answered
 * with their status. Once the sync user exists, that answer also carries its credentials and the
 * MQ broker address. The session-based updateRequest approves, edits or deletes a stored request,
 * and deletion also removes the sync user and site. Loaded entities are changed in place without
 * explicit saves, so their changes rely on the class-level transaction.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.FederationRequestORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.FederationRequest;
import com.allemex.tsm.model.federation.FederationResponse;
import com.allemex.tsm.model.federation.FederationSite;
import com.allemex.tsm.model.smdomain.User;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.FederationRequestRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.repository.UserGroupRepository;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.common.Cryptography;
import com.allemex.tsm.service.event.federation.FedEventFilterService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class RequestService {
    private static final Logger logger = LoggerFactory.getLogger(RequestService.class.getName());
    private final FedEventFilterService fedEventFilterService;
    private final ConfigShareService configurator;
    private final UserRepository userRepository;
    private final FederationRequestRepository federationRequestRepository;
    private final SystemRepository systemRepository;
    private final DomainRepository domainRepository;
    private final UserGroupRepository usergroupRepository;
    /**
     * Created per instance rather than injected, and used only by encryptPassword.
     */
    private Cryptography crypto = new Cryptography();

    @Autowired
    public RequestService(UserRepository userRepository,
            ConfigShareService configurator, SystemRepository systemRepository,
            FedEventFilterService fedEventFilterService,
            FederationRequestRepository federationRequestRepository,
            DomainRepository domainRepository,
            UserGroupRepository usergroupRepository) {
        this.userRepository = userRepository;
        this.configurator = configurator;
        this.systemRepository = systemRepository;
        this.fedEventFilterService = fedEventFilterService;
        this.federationRequestRepository = federationRequestRepository;
        this.domainRepository = domainRepository;
        this.usergroupRepository = usergroupRepository;

    }

    /**
     * The session's uid must resolve to a stored user, otherwise the call fails with 401. The
     * approver id is set before branching so both paths record it; status -1 selects deletion and
     * any other status selects the private update.
     */
    public void updateRequest(FederationRequest request,
            SessionInformation session) {
        UserORM user = userRepository.findOne(session.getUid());
        if (user != null) {
            request.setApproverid((session.getLoginID()));
            if (request.getStatus() == -1) {
                deleteRequest(request);
            } else {
                updateRequest(request);
            }
        } else {
            throw new TSMException(HttpStatus.UNAUTHORIZED);
        }

    }

    /**
     * Deletion only marks rows with status -1, so this list also contains deleted requests.
     */
    public List<FederationRequest> getRequestInfo() {
        List<FederationRequest> list = new ArrayList<>();
        List<FederationRequestORM> listOfFederationsRequestOrm = federationRequestRepository
                .findAll();
        for (FederationRequestORM federationRequestOrm : listOfFederationsRequestOrm) {
            FederationRequest federationRequest = convert(
                    federationRequestOrm);
            list.add(federationRequest);
        }
        return list;
    }

    /**
     * An unknown id does not fail here; convert turns the missing row into an empty
     * FederationRequest with default field values.
     */
    public FederationRequest getRequestById(long id) {
        FederationRequestORM federationRequestOrm = federationRequestRepository
                .findOne(id);
        return convert(federationRequestOrm);
    }

    public FederationRequest getRequestByUuid(String guid) {
        FederationRequestORM federationRequestOrm = federationRequestRepository
                .findByUuid(guid);
        return convert(federationRequestOrm);
    }

    /**
     * The user is found by the request's uuid, which is the uuid given to the sync user at
     * creation. So credentials and MQ address are filled in only after approval has created that
     * user; before that the caller gets only id, status and GUIDs.
     */
    private FederationResponse getResponseForRequest(
            FederationRequest requestTemp, String localIp) {
        FederationResponse response = new FederationResponse();
        User user = getUserDetails(requestTemp.getUuid());
        response.setRequestId(requestTemp.getId());
        response.setStatus(requestTemp.getStatus());
        response.setDomainGuid(domainRepository.findByType(0x00001000L).getGuid());
        SsmSystem localSystem = systemRepository
                .findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
        response.setGuid(localSystem.getGuid());
        if (user != null) {
            response.setMqInfo(getMqBrokerInfo(localIp));
            response.setUserName(user.getName());
            response.setPassword(user.getPassword());
            response.setGuid(localSystem.getGuid());
        }
        return response;
    }

    /**
     * Public deletion by id. The sync user is looked up by name, which equals the request uuid at
     * creation, and the system record is found by the configured "sm_guid". An unknown id changes
     * nothing.
     */
    public void deleteRequest(long id) {
        FederationRequestORM federationRequestOrm = federationRequestRepository
                .findOne(id);
        if (federationRequestOrm != null) {
            String uuid = federationRequestOrm.getUuid();
            UserORM userOrm = userRepository.findByName(uuid);
            if (userOrm != null) {
                userRepository.delete(userOrm);
            }
            SsmSystem ssmSystem = systemRepository.findByGuid(configurator.getConfig("sm_guid"));
            // only the approved request's deletion ends this system's federation
            if (Long.valueOf(id).equals(ssmSystem.getRequestedId())) {
                // Example: deleting request 7 while requestedId is 7 sets status -1 and
                // requestedId 0; boxing the id means a null requestedId compares as unequal
                // instead of throwing.
                ssmSystem.setStatus(-1L);
                ssmSystem.setRequestedId(0L);
            }
            // The row is kept and only marked -1, so the request stays visible to getRequestInfo.
            federationRequestOrm.setStatus(-1);
            fedEventFilterService.removeSite(federationRequestOrm.getUuid());
        }
    }

    /**
     * A request id of 0 means a new request, and any other id means a poll on a stored one.
     */
    public FederationResponse saveRequest(FederationRequest request,
            SessionInformation session, String localIp) {
    	
    	if(request.getId() == 0) {
    		 // A non-null result means the request was refused and already stored with status 2,
    		 // so it is returned as is.
    		 FederationResponse responseTemp = validateRequest(request);
             if (responseTemp != null) {
                 return responseTemp;
             }
             // With a session the request is approved immediately; without one it is stored and
             // waits for an admin update.
             return (session != null)
                    ? getResponseForWithAdmin(request, session, localIp)
                    : getResponseForWithoutAdmin(request);
    	} else {
    		FederationRequestORM federationRequestOrm = federationRequestRepository
                    .findOne(request.getId());
    		// The poll must name an existing row and repeat that row's uuid; the null check runs
    		// before equals so a missing uuid fails with INVALID_VALUE instead of a
    		// NullPointerException.
    		if (federationRequestOrm == null || request.getUuid() == null
    		        || !request.getUuid().equals(federationRequestOrm.getUuid())) {
                throw new TSMException(TSMException.Code.INVALID_VALUE);
            }
    		
    		return getResponseForRequest(convert(federationRequestOrm), localIp);
    	}
        
    }

    /**
     * Unlike getRequestById, an unknown id is rejected here with 400 and the id in the message.
     */
    public FederationResponse getRequest(long requestId, String localIp) {
        FederationRequestORM federationRequestOrm = federationRequestRepository
                .findOne(requestId);
        if (federationRequestOrm != null) {
            return getResponseForRequest(convert(federationRequestOrm), localIp);
        } else {
            throw new TSMException(HttpStatus.BAD_REQUEST, "Wrong requestId[" + requestId + "]");
        }
    }

    /**
     * Returns null instead of throwing when a user already has the request uuid as its name; both
     * callers turn null into DUPLICATE_NAME. The parent GUID is copied from the user named
     * "admin", so that user must exist.
     */
    private UserORM createSynchronizationUserDetails(FederationRequest request, String syncUserPwd) {
        String encPwd = encryptPassword(syncUserPwd);
        Long permission = 0L;
        UserORM userOrm = userRepository.findByName(request.getUuid());
        if (userOrm != null) {
            String message = "CreateUser - Can not create Same User ID";
            logger.error(message);
            return null;
        } else {
            UserORM user = new UserORM();
            // The fields are set on the instance returned by save, after saving, so they are
            // persisted only through the surrounding transaction.
            user = userRepository.save(user);
            user.setAddress("");
            user.setDeleted(false);
            user.setDescription("");
            user.setEmail("");
            user.setLockedTime(0L);
            user.setName(request.getUuid());
            user.setNameExt("");
            user.setParentGuid(
                    userRepository.findByName("admin").getParentGuid());
            // The stored password is the Cryptography result for the random sync password, not the
            // plain value.
            user.setPassword(encPwd);
            user.setPasswordMissCount(0L);
            user.setPasswordUpdateTime(System.currentTimeMillis() / 1000);
            user.setPermission(permission);
            user.setPhone("");
            user.setType(0x10000001);
            user.setUserType(0);
            user.setUuid(request.getUuid());
            return user;
        }
    }

    /**
     * True when this repository already holds a system whose GUID equals the requester's uuid.
     */
    private boolean iscyclic(String uuid) {
        SsmSystem ssmSystem = systemRepository.findByGuid(uuid);
        return (ssmSystem != null) ? true : false;
    }

    /**
     * Builds "ip:port", for example localIp "h" with tsm.mq.port "9000" gives "h:9000"; it stays
     * empty when no configurator is set.
     */
    private String getMqBrokerInfo(String localIp) {
        String brokerInfo = "";
        if (configurator != null) {
            brokerInfo = localIp + ":" + configurator.getConfig("tsm.mq.port");
        }
        return brokerInfo;
    }

    /**
     * Federated means status 1 on the first system under the fixed parent GUID, the value that
     * approval writes.
     */
    private boolean isFederated() {

        SsmSystem ssmSystem = systemRepository
                .findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
        return (ssmSystem.getStatus() == 1) ? true : false;
    }

    private User getUserDetails(String uuid) {
        UserORM userOrm = userRepository.findByUuid(uuid);
        return Conversion.convert(userOrm);
    }

    private String encryptPassword(String encPwd) {
        return crypto.encrypt(encPwd);
    }

    /**
     * The uuid is taken from the stored row, so a uuid sent by the client is ignored. Only status
     * 1 triggers the checks and side effects; any other status just updates the three fields
     * below.
     */
    private void updateRequest(FederationRequest request) {
        FederationRequestORM federationRequestOrm = federationRequestRepository
                .findOne(request.getId());
        FederationRequest requestTemp = convert(federationRequestOrm);
        // convert never returns null, so the stored entity itself must be checked
        if (federationRequestOrm != null) {
            request.setUuid(requestTemp.getUuid());
            if (request.getStatus() == 1) {
                if (isFederated()) {
                    throw new TSMException(
                            TSMException.Code.FEDERATION_ALREADY_FEDERATED);
                } else {
                    if (iscyclic(requestTemp.getUuid())) {
                        throw new TSMException(
                                TSMException.Code.FEDERATION_CYCLIC_DEPENDENCY);
                    } else {
                        // Approval marks the system with status 1 and this request id before
                        // creating the user. TSMException is thrown from methods without a throws
                        // clause, so it is unchecked, and a duplicate name therefore rolls these
                        // changes back under the class-level @Transactional.
                        String syncUserPwd = UUID.randomUUID().toString();
                        SsmSystem ssmSystem = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
                        ssmSystem.setStatus((long) request.getStatus());
                        ssmSystem.setRequestedId(request.getId());
                        UserORM user = createSynchronizationUserDetails(request,
                                syncUserPwd);
                        if (user == null) {
                            throw new TSMException(
                                    TSMException.Code.DUPLICATE_NAME);
                        }
                    }
                }
            }
            // Only status, note and approver id change; every other stored field keeps its value.
            federationRequestOrm.setStatus(request.getStatus());
            federationRequestOrm.setNote(request.getNote());
            federationRequestOrm.setApproverid(request.getApproverid());
        } else {
            throw new TSMException(TSMException.Code.INVALID_VALUE,
                    "INVALID_REQUEST_ID");
        }
    }

    /**
     * The sync user is found by uuid here. The stored row takes the caller's status, normally -1.
     */
    private void deleteRequest(FederationRequest request) {
        FederationRequestORM federationRequestOrm = federationRequestRepository
                .findOne(request.getId());
        if (federationRequestOrm != null) {
            String uuid = federationRequestOrm.getUuid();
            UserORM userOrm = userRepository.findByUuid(uuid);
            if (userOrm != null) {
                userRepository.delete(userOrm);
            }
            federationRequestOrm.setStatus(request.getStatus());
            federationRequestOrm.setNote(request.getNote());
            federationRequestOrm.setApproverid(request.getApproverid());
            FederationRequest requestTemp = convert(federationRequestOrm);
            // The id is cleared only after the stored id has been read, so the comparison below
            // still uses the real id. Example: row 5 with requestedId 5 gives the system the
            // caller's status and requestedId 0.
            request.setId(0L);
            SsmSystem ssmSystem = systemRepository
                    .findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
            if (Long.valueOf(federationRequestOrm.getId()).equals(ssmSystem.getRequestedId())) {
                ssmSystem.setStatus((long) request.getStatus());
                ssmSystem.setRequestedId(request.getId());
            }
            if (requestTemp != null) {
                fedEventFilterService.removeSite(requestTemp.getUuid());
            }
        }
    }

    /**
     * The request is stored as sent, but the response always reports status 0 and carries no
     * credentials. The id is read from the same instance that was passed to save.
     */
    private FederationResponse getResponseForWithoutAdmin(
            FederationRequest request) {
        FederationResponse response = new FederationResponse();
        FederationRequestORM federationRequestOrm = convert(
                request);
        federationRequestRepository.save(federationRequestOrm);
        long id = federationRequestOrm.getId();
        response.setRequestId(id);
        SsmSystem ssmSystem = systemRepository
                .findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
        response.setGuid(ssmSystem.getGuid());
        response.setStatus(0);
        response.setDomainGuid(domainRepository.findByType(0x00001000L).getGuid());
        return response;
    }

    /**
     * A duplicate sync user returns a response holding only the note, with nothing stored.
     * Otherwise the request is saved as approved and the system record points at its new id, so
     * later isFederated calls return true.
     */
    private FederationResponse getResponseForWithAdmin(
            FederationRequest request, SessionInformation session,
            String localIp) {
        FederationResponse response = new FederationResponse();
        String syncUserPwd = UUID.randomUUID().toString();
        UserORM user = createSynchronizationUserDetails(request, syncUserPwd);
        if (user == null) {
            response.setNote("DUPLICATE_NAME");
            return response;
        } else {
            request.setStatus(1);
            request.setApproverid(session.getLoginID());
            FederationRequestORM federationRequestOrm = convert(
                    request);
            federationRequestRepository.save(federationRequestOrm);
            long id = federationRequestOrm.getId();
            SsmSystem ssmSystem = systemRepository
                    .findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
            ssmSystem.setStatus((long) request.getStatus());
            ssmSystem.setRequestedId(id);
            response.setRequestId(id);
            if (user != null) {
                response.setUserName(user.getName());
                response.setPassword(user.getPassword());
            }
            response.setStatus(request.getStatus());
            response.setMqInfo(getMqBrokerInfo(localIp));
            response.setGuid(ssmSystem.getGuid());
            response.setDomainGuid(domainRepository.findByType(0x00001000L).getGuid());
            return response;
        }
    }

    private String getLocalSystemGuid() {
        SsmSystem ssmSystem = systemRepository
                .findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
        FederationSite federationSite = Conversion.convert(ssmSystem);
        if (federationSite != null && federationSite.getGuid() != null) {
            return federationSite.getGuid();
        } else {
            logger.debug(
                    "[Exception] Failed to get local system guid. Creating sync user operation failed.");
            throw new TSMException("Failed to create synchronization user!!");
        }
    }

    /**
     * Returns null when the request may proceed. Each refusal still stores the request with status
     * 2, and the federated check runs first, so a cyclic request on a federated system reports
     * FEDERATION_ALREADY_FEDERATED.
     */
    private FederationResponse validateRequest(FederationRequest request) {
        FederationResponse response = null;
        if (isFederated()) {
            response = new FederationResponse();
            request.setStatus(2);
            FederationRequestORM federationRequestOrm = convert(
                    request);
            federationRequestRepository.save(federationRequestOrm);
            long id = federationRequestOrm.getId();
            response.setRequestId(id);
            response.setNote("FEDERATION_ALREADY_FEDERATED");
        } else if (iscyclic(request.getUuid())) {
            response = new FederationResponse();
            request.setStatus(2);
            FederationRequestORM federationRequestOrm = convert(
                    request);
            federationRequestRepository.save(federationRequestOrm);
            long id = federationRequestOrm.getId();
            response.setRequestId(id);
            response.setNote("FEDERATION_CYCLIC_DEPENDENCY");
        }
        return response;
    }

    /**
     * Never returns null: a null entity gives a FederationRequest with default values, which is
     * why callers check the entity instead of the result.
     */
    private FederationRequest convert(
            FederationRequestORM federationRequestOrm) {
        FederationRequest federationRequest = new FederationRequest();
        if (federationRequestOrm != null) {
            federationRequest.setApproverid(federationRequestOrm.getApproverid());
            federationRequest.setCreatedtime(federationRequestOrm.getCreatedtime());
            federationRequest.setId(federationRequestOrm.getId());
            federationRequest.setIp(federationRequestOrm.getIp());
            federationRequest.setMqinfo(federationRequestOrm.getMqinfo());
            federationRequest.setName(federationRequestOrm.getName());
            federationRequest.setNote(federationRequestOrm.getNote());
            federationRequest.setPassword(federationRequestOrm.getPassword());
            federationRequest
                    .setRequestorid(federationRequestOrm.getRequestorid());
            federationRequest.setStatus(federationRequestOrm.getStatus());
            federationRequest.setUpdatedtime(federationRequestOrm.getUpdatedtime());
            federationRequest.setUsername(federationRequestOrm.getUsername());
            federationRequest.setUuid(federationRequestOrm.getUuid());
        }
        return federationRequest;
    }

    /**
     * The id is copied as is, so requests coming from saveRequest's new-request branch carry id 0
     * into the entity.
     */
    private FederationRequestORM convert(
            FederationRequest federationRequest) {
        FederationRequestORM federationRequestOrm = new FederationRequestORM();
        federationRequestOrm.setApproverid(federationRequest.getApproverid());
        federationRequestOrm.setCreatedtime(federationRequest.getCreatedtime());
        federationRequestOrm.setId(federationRequest.getId());
        federationRequestOrm.setIp(federationRequest.getIp());
        federationRequestOrm.setMqinfo(federationRequest.getMqinfo());
        federationRequestOrm.setName(federationRequest.getName());
        federationRequestOrm.setNote(federationRequest.getNote());
        federationRequestOrm.setPassword(federationRequest.getPassword());
        federationRequestOrm.setRequestorid(federationRequest.getRequestorid());
        federationRequestOrm.setStatus(federationRequest.getStatus());
        federationRequestOrm.setUpdatedtime(federationRequest.getUpdatedtime());
        federationRequestOrm.setUsername(federationRequest.getUsername());
        federationRequestOrm.setUuid(federationRequest.getUuid());
        return federationRequestOrm;
    }
}
