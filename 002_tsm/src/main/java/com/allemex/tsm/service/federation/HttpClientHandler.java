package com.allemex.tsm.service.federation;

import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.common.CreateSessionModel;
import com.allemex.tsm.model.common.LoginResponse;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.federation.FederationRequest;
import com.allemex.tsm.model.federation.FederationResponse;
import com.allemex.tsm.service.authority.SignEnDecoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.shiro.codec.Base64;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class HttpClientHandler {
	private RestTemplate restTemplate;
	private final SignEnDecoder encoder;

	/**
	 * Package-private, so only code in this package can create a handler; the encoder is built
	 * here and never replaced, while the RestTemplate can be swapped through the setter.
	 */
	HttpClientHandler(RestTemplate restTemplate) {
		this.encoder = new SignEnDecoder();
		this.restTemplate = restTemplate;
	}

	/**
	 * The body is a CreateSessionModel with service fixed at 9, posted to /V1/Session. The
	 * signature uses session id "0" because no session exists before this call, and the result is
	 * the session id from the LoginResponse body.
	 */
	public String loginToSite(String userId, String encryptedPassword,
			String hostIp, String port) {

		String url = "/V1/Session";

		CreateSessionModel login = new CreateSessionModel();
		login.setId(userId);
		login.setPassword(encryptedPassword);
		login.setService(9);

		// Set the Header
		HttpHeaders headers = generatedHeaders(encryptedPassword, url, "0");
		HttpEntity<Object> request = new HttpEntity<Object>(login, headers);

		// Request - Login to Federation Server
		LoginResponse session = restTemplate.postForObject("http://" + hostIp + ":" + port + url,
				request, LoginResponse.class);
		
		return session.getSessionId();
	}

	/**
	 * No custom headers are added here, so this request carries no Authorization or x-ssm-date.
	 * The id field comes from the target site's requested id, while the name field holds the local
	 * site name.
	 */
	public FederationResponse postFederationInquiry(String hostIp, String port,
			SsmSystem targetSite, String localSystemGuid, String localSystemIpPort, 
			String localSystemSiteName, String loginUserId) {
		
		String url = "/v2/federation/inquiry";

		FederationRequest requestBody = new FederationRequest();
		// set federation request from local system
		requestBody.setUuid(localSystemGuid);
		requestBody.setIp(localSystemIpPort);
		requestBody.setRequestorid(loginUserId);
		// set requested site information from target site
		requestBody.setId(targetSite.getRequestedId());
		requestBody.setName(localSystemSiteName);
		
		// request user information of the target system to the local system
		requestBody.setUsername(targetSite.getUserName());
		requestBody.setPassword(targetSite.getPassword());
		
		HttpEntity<Object> request = new HttpEntity<Object>(requestBody);

		FederationResponse session = restTemplate.postForObject("http://" + hostIp + ":" + port + url,
				request, FederationResponse.class);
		return session;
	}

	/**
	 * Both x-ssm-date and the signature use the same whole-seconds value, for example 12345678 ms
	 * becomes 12345. The header is "TSM " + Base64(sessionId + ":" + signature). Key, algorithm
	 * and charset exceptions are rethrown as TSMException ENCODING_ERROR.
	 */
	private HttpHeaders generatedHeaders(String encryptedPassword, String url, String sessionId) {

		long currentTime = System.currentTimeMillis() / 1000L;
		HttpHeaders headers = new HttpHeaders();
		headers.set("x-ssm-date", Long.toString(currentTime));
		headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

		try {
        	String authHeader = sessionId + ":" + encoder.encrypt(url, Long.toString(currentTime), encryptedPassword);
        	headers.set("Authorization", "TSM " + Base64.encodeToString(authHeader.getBytes("UTF-8")));
        	return headers;
		} catch (InvalidKeyException | UnsupportedEncodingException |NoSuchAlgorithmException e) {
        	throw new TSMException(TSMException.Code.ENCODING_ERROR, e.getMessage());
        }
	}
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}
	
	public SignEnDecoder getEncoder() {
		return this.encoder;
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
}
