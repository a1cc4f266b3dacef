/*
 * Adds, lists, fetches, updates and deletes federated sites, which are stored as systems in the
 * system repository, along with their sync-job records. Adding a site, or moving a child to a new
 * address, contacts the remote site over HTTP in one of two ways. One logs in with the site's
 * account and posts a signed federation request (requestApiCallWithAdmin). The other posts an
 * unauthenticated inquiry (postFederationInquiry). Both serialize a FederationRequest, send it
 * through sendWebRequest and pass the reply through checkResponse. Follow-up work runs on separate
 * threads: request or inquiry jobs after adding, and a delete-site job and asynchronous MQ sends
 * after deleting. addSite, updateSite and registerFederationSite treat the first system stored
 * under the fixed root parent GUID as the local site.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.FederationSyncORM;
import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.FederationRequest;
import com.allemex.tsm.model.federation.FederationResponse;
import com.allemex.tsm.model.federation.FederationSite;
import com.allemex.tsm.model.federation.SyncJob;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.FederationSyncRepository;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.scheduler.SchedulerService;
import com.allemex.tsm.service.site.SiteService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * Every public method runs inside a Spring transaction. updateLocalSite, updateChildSystemInfo and
 * updateChildSystemNetwork only change fields on loaded entities and never call save.
 */
@Transactional
@Component
public class FederationSiteService extends WebClientService {
	private final Logger logger = LoggerFactory.getLogger("sm.federation.site");

	/**
	 * Returned by deleteSite when every step finishes without throwing.
	 */
	private static final String SUCCESS = "Success";
	/**
	 * Returned by both updateSite paths, including updateLocalSite when the GUID matches no stored
	 * system.
	 */
	private static final String UPDATE_MESSAGE = "successfully updated";
	private final IMqService mqService;
	private final ConfigShareService configurator;
	private final FederationService federationService;
	private final SchedulerService schedulerService;
	private final FederationSyncRepository federationSyncRepository;
	private final FederationJobManager federationJobManager;
	private final EventProcessor eventProcessor;
	private final SystemRepository systemRepository;
	private final SiteService siteService;
	private final ServerService serverService;
	private final RestTemplate restTemplate;

	@Autowired
	public FederationSiteService(ConfigShareService configurator, IMqService mqService,
			FederationSyncRepository federationSyncRepository, final FederationService federationService,
			FederationJobManager federationJobManager, SystemRepository systemRepository,
			SchedulerService schedulerService, EventProcessor eventProcessor, SiteService siteService,
			ServerService serverService, RestTemplate restTemplate) {
		this.configurator = configurator;
		this.mqService = mqService;
		this.federationSyncRepository = federationSyncRepository;
		this.federationService = federationService;
		this.federationJobManager = federationJobManager;
		this.systemRepository = systemRepository;
		this.schedulerService = schedulerService;
		this.eventProcessor = eventProcessor;
		this.siteService = siteService;
		this.serverService = serverService;
		this.restTemplate = restTemplate;
	}

	/**
	 * Registers a remote site as a child of the local site. The target IP must not belong to this
	 * host, and the IP/port pair must not already be stored; both checks throw TSMException before
	 * any network call. A non-empty user name and password select the admin request path, which
	 * copies status, MQ info and credentials from the reply. Otherwise an inquiry is posted and
	 * status is set to 0. The site is saved, a background job thread is started, and the saved
	 * entity is returned without waiting for that thread.
	 */
	public SsmSystem addSite(SsmSystem targetSystem, SessionInformation sessionInfo, String localIp) {
		verifySystemIP(targetSystem.getIp());
		checkDuplicatedSite(targetSystem);

		// An empty result makes get(0) throw IndexOutOfBoundsException, so a local system must
		// already exist.
		SsmSystem localSystem = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
		if (hasAccountInfo(targetSystem)) {
			FederationResponse response = requestApiCallWithAdmin(targetSystem, localSystem.getGuid(),
					localSystem.getIp() + ":" + localSystem.getPort(), localSystem.getSiteName());
			// checkResponse throws for any reply carrying a note, so the fields below are only
			// copied from replies without one.
			checkResponse(response);
			targetSystem.setRequestedId(response.getRequestId());
			targetSystem.setStatus(response.getStatus());
			targetSystem.setGuid(response.getGuid());
			targetSystem.setDomainGuid(response.getDomainGuid());
			targetSystem.setMqInfo(response.getMqInfo());
			targetSystem.setUserName(response.getUserName());
			targetSystem.setPassword(response.getPassword());
			SsmSystem registeredSystem = registerFederationSite(targetSystem);
			// The job runs on a plain thread, outside this method's transaction, and receives this
			// service and its collaborators directly.
			Runnable requestJob = new FederationRequestJob(registeredSystem, this, federationService, mqService,
					configurator, sessionInfo, localIp, systemRepository, federationJobManager, eventProcessor);
			Thread thread = new Thread(requestJob);
			thread.start();
			return registeredSystem;
		}
		FederationResponse response = requestApiCallWithoutAdmin(targetSystem, localSystem.getGuid(),
				localSystem.getIp() + ":" + localSystem.getPort(), localSystem.getSiteName(), sessionInfo.getLoginID());
		checkResponse(response);
		targetSystem.setRequestedId(response.getRequestId());
		targetSystem.setGuid(response.getGuid());
		// The inquiry path stores status 0. deleteSite later runs the logout job only for status 1
		// and the pending-request MQ cleanup only for non-zero status.
		targetSystem.setStatus(0L);
		targetSystem.setDomainGuid(response.getDomainGuid());
		SsmSystem registeredSystem = registerFederationSite(targetSystem);
		Runnable inqueryJob = new FederationInqueryJob(registeredSystem, this, federationService, mqService,
				configurator, schedulerService, systemRepository, federationJobManager, eventProcessor);
		Thread thread = new Thread(inqueryJob);
		thread.start();
		return registeredSystem;
	}

	/***
	 * Returns the list of all the federated sites. If the site has a sync job
	 * associated, map that to Sync Job and attach it to the site.
	 * 
	 * @return Returns the list of all the federated sites and their sync jobs.
	 */
	public List<FederationSite> getFederationSites(String localIP) {
		List<FederationSite> list = new ArrayList<>();
		FederationSyncORM federationSyncOrm;
		// Each stored system becomes one FederationSite; a null repository result yields an empty
		// list.
		List<SsmSystem> ssmSystems = systemRepository.findAll();
		if (ssmSystems != null) {
			for (SsmSystem ssmSystem : ssmSystems) {
				FederationSite site = Conversion.convert(ssmSystem);

				// One sync-record lookup per site. convert returns null when there is no record,
				// and the site's sync job is then left unset.
				federationSyncOrm = federationSyncRepository.findBySiteuid(site.getGuid());
				SyncJob syncJob = convert(federationSyncOrm);
				if (syncJob != null) {
					site.setSyncJob(syncJob);
				}
				// Only the local site gets its IP and MQ info rebuilt from the caller's localIP. A
				// null localIP keeps the stored values.
				if (localIP != null && ConfigShareService.LOCAL_SM_PGUID.equals(site.getParentguid())) {
					setLocalSiteIPInfo(localIP, site);
				}
				list.add(site);
			}
		}
		return list;
	}

	/**
	 * Unlike getFederationSites, this sets the sync job unconditionally, even to null, and
	 * rebuilds the local site's IP info without checking localIP.
	 */
	public FederationSite getfederationSiteById(String uid, String localIP) {
		SsmSystem ssmSystem = systemRepository.findByGuid(uid);
		FederationSite site = Conversion.convert(ssmSystem);

		FederationSyncORM federationSyncOrm = federationSyncRepository.findBySiteuid(site.getGuid());
		SyncJob syncJob = convert(federationSyncOrm);
		site.setSyncJob(syncJob);
		//set local site only information
		if (ConfigShareService.LOCAL_SM_PGUID.equals(site.getParentguid())) {
			setLocalSiteIPInfo(localIP, site);
		}
		return site;
	}

	/**
	 * Updates either the local site or a direct child of it. The local site only gets its name and
	 * description changed. For a child, a changed IP or port is first confirmed with the remote
	 * site; then name, description and sync job are copied, and a supplied sync job has its
	 * schedule modified. A GUID that is neither the local site nor a child of it throws
	 * FEDERATION_INVALID_CHILD_UPADTE.
	 */
	public String updateSite(FederationSite federationSiteNew, SessionInformation sessionInfo) {
		SsmSystem localSystem = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0);
		if (localSystem.getGuid().equals(federationSiteNew.getGuid())) {
			return updateLocalSite(federationSiteNew);
		}
		// Checks if the site to be updated is valid direct child site.
		SsmSystem federationSiteInDB = systemRepository.findByGuidAndParentGuid(federationSiteNew.getGuid(),
				localSystem.getGuid());
		if (federationSiteInDB == null) {
			throw new TSMException(TSMException.Code.FEDERATION_INVALID_CHILD_UPADTE);
		}

		// The child's stored address is checked against this host's interfaces. The new address is
		// checked by the remote inquiry in updateChildSystemNetwork.
		verifySystemIP(federationSiteInDB.getIp());
		// update network information
		if (!federationSiteInDB.getIp().equals(federationSiteNew.getIp())
				|| !federationSiteInDB.getPort().equals(federationSiteNew.getPort())) {
			// Runs only when IP or port differ; for example, keeping the IP but changing the port
			// string from "8080" to "8081" triggers it.
			updateChildSystemNetwork(federationSiteNew, sessionInfo, localSystem, federationSiteInDB);
		}

		// update Site name and description.
		updateChildSystemInfo(federationSiteNew, federationSiteInDB);

		// Modifies the schedule job in case there is change in sync timer
		if (federationSiteNew.getSyncJob() != null) {
			federationJobManager.modifyDataSyncJob(federationSiteNew.getSyncJob());
		}
		return UPDATE_MESSAGE;
	}

	/**
	 * Moves a child to a new address only after the new address answers as the same site. It logs
	 * in there with the stored credentials, posts an inquiry, and requires the reply's request ID
	 * and GUID to match the stored ones. It then drops the child's MQ broker connection, stores
	 * the new IP and port, and schedules a one-shot FederationConsumerJob for the broker URL from
	 * the reply. A null session from the login, or a mismatch, throws
	 * FEDERATION_INVALID_CHILD_UPADTE.
	 */
	private void updateChildSystemNetwork(FederationSite federationSiteNew, SessionInformation sessionInfo,
			SsmSystem localSystem, SsmSystem federationSiteInDB) {
		String sessionId = loginToSite(federationSiteInDB.getUserName(), federationSiteInDB.getPassword(),
				federationSiteNew.getIp(), federationSiteNew.getPort());
		if (sessionId != null) {
			logger.info("[Info] Child information updated.Deleting federation consumer and recreating");

			FederationResponse response;
			try {
				response = requestApiCallWithoutAdmin(federationSiteNew.getIp(),
						federationSiteNew.getPort(), federationSiteInDB, localSystem.getGuid(),
						localSystem.getIp() + ":" + localSystem.getPort(), localSystem.getSiteName(),
						sessionInfo.getLoginID());
			} finally {
				// Logout runs whether or not the inquiry succeeds, so the session opened above is
				// closed on both paths.
				logoutFromSite(sessionId, federationSiteInDB.getPassword(), federationSiteNew.getIp(),
						federationSiteNew.getPort());
			}

			if ((federationSiteInDB.getRequestedId() != response.getRequestId())
					|| !federationSiteInDB.getGuid().equals(response.getGuid())) {
				logger.info(
						"[Info] Try to update federationSite network information. The network information is the other system. IP : {}",
						federationSiteNew.getIp());
				throw new TSMException(TSMException.Code.FEDERATION_INVALID_CHILD_UPADTE);
			}

			// stop the job for the child in case the mq connectivity info has changed
			mqService.disconnectBroker(federationSiteInDB.getGuid());

			federationSiteInDB.setIp(federationSiteNew.getIp());
			federationSiteInDB.setPort(federationSiteNew.getPort());

			String mqBrokerUrl = response.getMqInfo();
			logger.info("[Info] Child information updated.Received mq info from child - {}", mqBrokerUrl);
			HashMap<String, Object> mqConsumerJobMap = new HashMap<>(4);
			// Job data for the consumer: the event processor under the enum key, plus the MQ
			// service, broker URL and site GUID under literal keys.
			mqConsumerJobMap.put(FederationConsumerJob.FEDERATION_CONSUMER_JOB.ONE.getKey(), eventProcessor);
			mqConsumerJobMap.put("mqServiceKey", mqService);
			mqConsumerJobMap.put("mqBrokerUrlKey", mqBrokerUrl);
			mqConsumerJobMap.put("siteUidKey", federationSiteInDB.getGuid());
			logger.info("[Info] Starting job to create consumer for broker : {}", mqBrokerUrl);
			federationJobManager.createAndRunJobNow_Once(federationSiteInDB.getGuid(), FederationConsumerJob.class,
					mqConsumerJobMap);
			logger.info("[Info] Child information updated.Job started to connect to child site - {}",
					federationSiteInDB.getGuid());
			// Stored after the job is scheduled, on the same entity whose IP and port were changed
			// above.
			federationSiteInDB.setMqInfo(response.getMqInfo());
		} else {
			throw new TSMException(TSMException.Code.FEDERATION_INVALID_CHILD_UPADTE);
		}
	}

	/**
	 * Copies name, description and sync job onto the stored child; IP, port, credentials and MQ
	 * info are left untouched.
	 */
	private void updateChildSystemInfo(FederationSite federationSite, SsmSystem validChildSystem) {
		validChildSystem.setSiteName(federationSite.getSiteName());
		validChildSystem.setDescription(federationSite.getDescription());
		validChildSystem.setSyncJob(federationSite.getSyncJob());
	}

	/**
	 * Removes a site and everything under it, in this order. First its sync job, then each child
	 * system with its federation units, then the row itself and the site's own federation units.
	 * Last come a background logout job for status 1 and pending-request MQ messages for any
	 * status other than 0. MQ messages gathered along the way are sent together on a new thread
	 * only if the list is non-empty. Deleting the site whose GUID equals the sm_guid config throws
	 * FEDERATION_NOT_DIRECTLY_FEDERATED.
	 */
	public String deleteSite(String systemGuid, String userGuid) {
		if (configurator.getConfig("sm_guid").equals(systemGuid)) {
			throw new TSMException(TSMException.Code.FEDERATION_NOT_DIRECTLY_FEDERATED);
		}

		List<MQMessage> asyncMqMsgList = new ArrayList<>();

		SsmSystem ssmSystem = systemRepository.findByGuid(systemGuid);

		// delete Site Sync Job
		federationService.deleteJob(systemGuid);

		// delete children systems, zones, and servers
		List<String> childSystemIds = federationService.deleteChildSystem(ssmSystem);
		if (childSystemIds != null && childSystemIds.size() > 0) {
			for (String guid : childSystemIds) {
				federationService.deleteFederationUnit(userGuid, asyncMqMsgList, guid);
			}
		}

		// After this delete, the later calls still work from the in-memory ssmSystem, reading its
		// GUID and status.
		systemRepository.delete(ssmSystem);

		// delete site itself
		federationService.deleteSite(userGuid, asyncMqMsgList, ssmSystem);
		// delete federation Zone/Series/ServerIds
		federationService.deleteFederationUnit(userGuid, asyncMqMsgList, ssmSystem.getGuid());

		// Check and attempt to send logout request for the sessions created for the site.
		if (ssmSystem.getStatus().longValue() == 1L) {
			exeFederationDeleteSiteJob(ssmSystem);
		}

		if (ssmSystem.getStatus().longValue() != 0L) {
			federationService.makeRequestNotPendingMQ(userGuid, asyncMqMsgList, ssmSystem);
		}

		if (asyncMqMsgList.size() > 0) {
			// The sending thread runs independently; deleteSite returns SUCCESS without waiting
			// for it.
			new Thread(new AsyncSendMqMsg(asyncMqMsgList, ssmSystem.getGuid(), mqService)).start();
		}
		return SUCCESS;
	}

	private void exeFederationDeleteSiteJob(SsmSystem ssmSystem) {
		// delete site job
		Runnable siteDeleteThread = new FederationDeleteSiteJob(ssmSystem);
		Thread thread = new Thread(siteDeleteThread);
		thread.start();
	}

	/**
	 * Copies a stored sync record field by field into the API model. Null in gives null out, which
	 * callers treat as no sync job.
	 */
	private SyncJob convert(FederationSyncORM federationSyncOrm) {
		if (federationSyncOrm == null) {
			return null;
		}
		SyncJob job = new SyncJob();
		job.setEnable(federationSyncOrm.isEnable());
		job.setJobid(federationSyncOrm.getJobid());
		job.setJobname(federationSyncOrm.getJobname());
		job.setLastsyncstatus(federationSyncOrm.isLastsyncstatus());
		job.setLastsynctime(federationSyncOrm.getLastsynctime());
		job.setSiteuid(federationSyncOrm.getSiteuid());
		job.setStatus(federationSyncOrm.getStatus());
		job.setTimeinterval(federationSyncOrm.getTimeinterval());
		return job;

	}

	/**
	 * MQ info becomes "ip:port", with the port taken from the tsm.mq.port config; an IP a and
	 * configured port p give "a:p".
	 */
	private void setLocalSiteIPInfo(String localIP, FederationSite site) {
		site.setIp(localIP);
		site.setMqInfo(localIP + ":" + configurator.getConfig("tsm.mq.port"));
	}

	/**
	 * Matches the exact IP and port strings, so the same host on a different port is not a
	 * duplicate.
	 */
	public void checkDuplicatedSite(SsmSystem targetSystem) {
		SsmSystem ssmSystem = systemRepository.findByIpAndPort(targetSystem.getIp(), targetSystem.getPort());
		if (ssmSystem != null) {
			throw new TSMException(TSMException.Code.FEDERATION_DUPLICATE_SITE);
		}
	}

	/**
	 * Both fields must be non-null and non-empty. A user name with an empty password counts as no
	 * account, which sends addSite down the inquiry path.
	 */
	private boolean hasAccountInfo(SsmSystem targetSystem) {
		return targetSystem.getUserName() != null
				&& targetSystem.getPassword() != null
				&& !targetSystem.getUserName().isEmpty()
				&& !targetSystem.getPassword().isEmpty();
	}

	/**
	 * Saves the site in the database as a child of the local site.
	 * @param federationSite
	 * @return the saved site
	 */
	private SsmSystem registerFederationSite(SsmSystem federationSite) {
		// Any parent GUID the caller had set is overwritten with the local system's GUID before
		// saving.
		String localSystemGuid = systemRepository.findByParentGuid("00000000-0000-0000-0000-000000000000").get(0).getGuid();
		federationSite.setParentGuid(localSystemGuid);
		return systemRepository.save(federationSite);
	}

	/**
	 * Throws FEDERATION_CURRENT_SYSTEM_IP when the target string equals any address on any local
	 * interface, loopback included. Matching compares getHostAddress strings exactly, so a
	 * hostname or a differently written address does not match.
	 */
	public void verifySystemIP(String targetIp) {
		Enumeration<NetworkInterface> interfaces;

		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		}
		catch( SocketException exception ) {
			// A failure to list interfaces becomes a 500 error instead of letting the IP pass.
			throw new TSMException( HttpStatus.INTERNAL_SERVER_ERROR );
		}

		// A null enumeration means there are no addresses to compare, so every IP passes.
		if( interfaces != null ) {
			while( interfaces.hasMoreElements() ) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while( addresses.hasMoreElements() ) {
					InetAddress address = addresses.nextElement();
					if( address.getHostAddress().equals( targetIp ) ) {
						throw new TSMException( TSMException.Code.FEDERATION_CURRENT_SYSTEM_IP );
					}
				}
			}
		}
	}

	/**
	 * Changes only the name and description. An unknown GUID changes nothing and still returns the
	 * success message.
	 */
	private String updateLocalSite(FederationSite federationSite) {
		SsmSystem ssmSystem = systemRepository.findByGuid(federationSite.getGuid());
		if (ssmSystem != null) {
			ssmSystem.setSiteName(federationSite.getSiteName());
			ssmSystem.setDescription(federationSite.getDescription());
		}
		return UPDATE_MESSAGE;
	}
	
	FederationSite getMqInfoForSiteId(String uid) {
		SsmSystem ssmSystem = systemRepository.findByGuid(uid);
		return Conversion.convert(ssmSystem);
	}

	/**
	 * Any non-null note is a failure. Four known notes map to specific errors, any other note to
	 * FEDERATION_INVALID_RESPONSE_FED_SITE, and a reply with no note passes.
	 */
	public void checkResponse(FederationResponse response) {
		// Maps the note of the response to the matching exception.
		if (response.getNote() != null) {
			switch (response.getNote()) {
				case "FEDERATION_ALREADY_FEDERATED":
					throw new TSMException(TSMException.Code.FEDERATION_ALREADY_FEDERATED);
				case "FEDERATION_CYCLIC_DEPENDENCY":
					throw new TSMException(TSMException.Code.FEDERATION_CYCLIC_DEPENDENCY);
				case "HTTP_UNAUTHORIZED":
					throw new TSMException(HttpStatus.UNAUTHORIZED);
				case "DUPLICATE_NAME":
					throw new TSMException(TSMException.Code.DUPLICATE_NAME);
				default:
					throw new TSMException(TSMException.Code.FEDERATION_INVALID_RESPONSE_FED_SITE);
			}
		}
	}
    /**
     * Call Add Site API to federation site.
     * This method call only when add federation site.
     * @param federationSite
     * @param localSystemGuid
     * @param localSystemIpPort
     * @param localSystemSiteName
     * @return
     */
	public FederationResponse requestApiCallWithAdmin(SsmSystem federationSite, String localSystemGuid,
			String localSystemIpPort, String localSystemSiteName) {
		try {
			String hostIp = federationSite.getIp();
			String port = federationSite.getPort();

			// The finally block below logs out after this login whether the request succeeds or
			// throws.
			String sessionId = loginToSite(federationSite.getUserName(), federationSite.getPassword(),
					federationSite.getIp(), federationSite.getPort());

			try {
				URL url = new URL("http://" + hostIp + ":" + port + "/v2/federation/requests");
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestMethod("POST");

				// Unix time in seconds; for example, 12345678 ms becomes 12345. The same value
				// signs the header and is sent in x-ssm-date.
				long time = System.currentTimeMillis() / 1000;

				// Adding header to http Connection.
				try {
					// authHeader, crypto and encodeUTF are inherited from WebClientService. The
					// signature covers the request path and the time, keyed with the decrypted
					// stored password, and is joined to the session ID in the Authorization
					// header.
					String result = authHeader.encrypt("/v2/federation/requests", Long.toString(time), crypto.decrypt(federationSite.getPassword()));
					httpConnection.setRequestProperty("Authorization", "TSM " + encodeUTF(sessionId + ":" + result));
				} catch (InvalidKeyException | NoSuchAlgorithmException e) {
					logger.error("InvalidKeyException {}", e.getMessage());
					throw new TSMException(e);
				}

				httpConnection.setUseCaches(false);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setRequestProperty("Content-type", "application/json; charset=utf-8");
				httpConnection.setRequestProperty("x-ssm-date", Long.toString(time));

				// The admin body carries a null requestor ID, while the inquiry path passes the
				// logged-in user's ID.
				String body = makeRequestBody(federationSite, localSystemGuid, localSystemIpPort, localSystemSiteName, null);

				return sendWebRequest(httpConnection, body);
			} finally {
				logoutFromSite(sessionId, federationSite.getPassword(), federationSite.getIp(), federationSite.getPort());
			}
		} catch (IOException e) {
			throw new TSMException(e);
		}
	}

	/**
	 * Call federation inquiry API to federation site.
	 *
	 * @param targetSite
	 * @param localSystemGuid
	 * @param localSystemIpPort
	 * @param localSystemSiteName
	 * @param logInUserId
	 * @return FederationResponse
	 */
	public FederationResponse requestApiCallWithoutAdmin(SsmSystem targetSite, String localSystemGuid,
														 String localSystemIpPort, String localSystemSiteName, String logInUserId) {
		// Targets the site's stored IP and port. The other overload lets updateChildSystemNetwork
		// aim at a new address while still sending the stored site's request ID and credentials.
		return postFederationInquiry(targetSite.getIp(), targetSite.getPort(), targetSite, localSystemGuid,
				localSystemIpPort, localSystemSiteName, logInUserId);
	}

	/**
	 * Call federation inquiry API to federation site with targetIp and targetPort.
	 *
	 * @param targetIp
	 * @param targetPort
	 * @param targetSite
	 * @param localSystemGuid
	 * @param localSystemIpPort
	 * @param localSystemSiteName
	 * @param logInUserId
	 * @return
	 */
	public FederationResponse requestApiCallWithoutAdmin(String targetIp, String targetPort, SsmSystem targetSite,
														 String localSystemGuid, String localSystemIpPort, String localSystemSiteName,
														 String logInUserId) {
		return postFederationInquiry(targetIp, targetPort, targetSite, localSystemGuid,
				localSystemIpPort, localSystemSiteName, logInUserId);
	}

	private FederationResponse postFederationInquiry(String targetIp, String targetPort, SsmSystem targetSite, String localSystemGuid,
													String localSystemIpPort, String localSystemSiteName, String logInUserId) {
		try {
			// Same connection settings as the admin path, but with no login, no Authorization
			// header and no x-ssm-date header.
			URL url = new URL("http://" + targetIp + ":" + targetPort + "/v2/federation/inquiry");
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setUseCaches(false);
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestProperty("Content-type", "application/json; charset=utf-8");

			String body = makeRequestBody(targetSite, localSystemGuid, localSystemIpPort, localSystemSiteName, logInUserId);

			return sendWebRequest(httpConnection, body);
		} catch (IOException e) {
			throw new TSMException(e);
		}
	}

	/**
	 * The identity fields describe the local site (GUID, "ip:port", name), while id, username and
	 * password come from the target record. The marshaller method named unmarshalling is the one
	 * that turns the object into the JSON string here.
	 */
	private String makeRequestBody(SsmSystem targetSystem, String localSystemGuid, String localSystemIpPort,
								   String localSystemSiteName, String loginUserId) {
		FederationRequest request = new FederationRequest();
		request.setUuid(localSystemGuid);
		request.setIp(localSystemIpPort);
		request.setRequestorid(loginUserId);
		request.setId(targetSystem.getRequestedId());
		request.setName(localSystemSiteName);
		request.setUsername(targetSystem.getUserName());
		request.setPassword(targetSystem.getPassword());

		return JacksonJSONMarshaller.unmarshalling(request);
	}

	/**
	 * Writes the body if there is one, then treats only HTTP 200 as success. Any other status,
	 * such as 201 or 401, throws FEDERATION_ADD_SITE_FAILED without reading a body. Line breaks
	 * are dropped while the reply is read, and the joined text is parsed into FederationResponse.
	 */
	private FederationResponse sendWebRequest(HttpURLConnection httpConnection, String body) throws IOException {
		// Write body to connection output stream with UTF-8 encoding.
		if (body != null) {
			httpConnection.setRequestProperty("Content-Length", "" + body.length());
			OutputStreamWriter outStream = new OutputStreamWriter(httpConnection.getOutputStream(), "utf-8");
			outStream.write(body);
			outStream.flush();
			outStream.close();
		}

		int responseCode = httpConnection.getResponseCode();

		if (responseCode == HttpStatus.OK.value()) {
			StringBuilder response = new StringBuilder();
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(httpConnection.getInputStream(), "UTF-8"))) {
				String inputLine;

				// Read the UTF-8 response body line by line
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				logger.debug("Data:  " + response);
			}

			return JacksonJSONMarshaller.marshalling(response.toString(),
					FederationResponse.class);
		} else {
			throw new TSMException(TSMException.Code.FEDERATION_ADD_SITE_FAILED);
		}
	}

}
