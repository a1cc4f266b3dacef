/*
 * Logs in to and out of a remote site through its /V1/Session endpoint, using a signed
 * Authorization header. loginToSite has sendLoginRequest open a POST connection. That connection
 * decrypts the stored password, signs the path and a seconds timestamp with SignEnDecoder,
 * Base64-encodes "0:" plus the signature, and writes a JSON body. parsingSessionId then returns
 * the session id on 200 or throws a TSMException built from the error body. logoutFromSite signs
 * the same way with the session id before the colon and sends a DELETE. The useHttps flag picks
 * the scheme for both calls.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.model.common.CreateSessionModel;
import com.allemex.tsm.model.common.LoginResponse;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.authority.SignEnDecoder;
import com.allemex.tsm.service.common.Cryptography;
import com.allemex.tsm.service.common.JacksonJSONMarshaller;
import com.allemex.tsm.web.TSMResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.shiro.codec.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class WebClientService {

	private static final Logger logger = LoggerFactory.getLogger("sm.webclient");
	protected final Cryptography crypto = new Cryptography();
	protected final SignEnDecoder authHeader = new SignEnDecoder();

	/**
	 * Package-private switch; while false every URL built here starts with http.
	 */
	boolean useHttps = false;
	private String getHttpProtocol(){
		return (useHttps) ? "https" : "http";
	}
	
	String loginToSite(String userId, String encryptedPassword, String hostIp, String port )
	{
		// The returned connection already carries the written body; asking for its response code
		// waits for the reply.
		HttpURLConnection httpConnection = sendLoginRequest(userId, encryptedPassword, hostIp, port);

		try {
			logger.info("LonginToSite Received status code: "+httpConnection.getResponseCode());
			return parsingSessionId(httpConnection);
		} catch (IOException e) {
			// IOExceptions from reading the status or body are wrapped here, while TSMExceptions
			// thrown by parsingSessionId pass through unchanged.
			logger.error("[loginToSite] IOException {}", e.getMessage());
			throw new TSMException(e);
		}
	}

	private String parsingSessionId(HttpURLConnection httpConnection) throws IOException {
		switch (httpConnection.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				// Parse the session id from the login response.
				String sessionId = null;
				// Only a 200 reply is read from the normal input stream; lines are joined without
				// separators, which keeps JSON intact.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(),"UTF-8"))) {
					StringBuilder response = new StringBuilder();
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					logger.debug("Data:  " + response);
					LoginResponse loginResObj = JacksonJSONMarshaller.marshalling(response.toString(), LoginResponse.class);
					// If parsing yields null the method returns a null session id instead of
					// throwing; any exception in reading or parsing becomes SESSION_CREATE_FAIL.
					if(loginResObj != null){
						sessionId = loginResObj.getSessionId();
					}
				}
				catch(Exception e)
				{
					logger.error(e.getMessage());
					throw new TSMException(TSMException.Code.SESSION_CREATE_FAIL);
				}
				return sessionId;
			default:
				StringBuilder response = new StringBuilder();
				// Any other status is read from the error stream; an IOException here propagates
				// to loginToSite.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getErrorStream(),"UTF-8"))) {
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
				}
				logger.debug("Data:  " + response);
				TSMResponse resObj = JacksonJSONMarshaller.marshalling(response.toString(), TSMResponse.class);
				if (resObj != null) {
					// Code TSM-ERROR-000 maps to the HTTP status itself; otherwise the description
					// must equal a TSMException.Code constant name, since Code.valueOf throws
					// IllegalArgumentException for other text.
					if(resObj.getCode().equals("TSM-ERROR-000")){
						throw new TSMException(HttpStatus.valueOf(httpConnection.getResponseCode()));
					}else {
						throw new TSMException(TSMException.Code.valueOf(resObj.getDescription()));
					}
				}
				// Reached only when the error body parses to null.
				throw new TSMException(TSMException.Code.SESSION_CREATE_FAIL);
		}
	}

	private HttpURLConnection sendLoginRequest(String userId, String encryptedPassword, String hostIp, String port) {

		HttpURLConnection httpConnection;

		try {
			URL url = new URL(getHttpProtocol() + "://" + hostIp + ":" + port + "/V1/Session");
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);
			httpConnection.setRequestMethod("POST");
			// One seconds value is both signed and sent in x-ssm-date, so both headers must use
			// this variable.
			long time = System.currentTimeMillis() / 1000;
			// The password is decrypted only to compute the signature; the JSON body still
			// receives the encrypted form.
			httpConnection.setRequestProperty("Authorization", "TSM "+createTsmHeader(crypto.decrypt(encryptedPassword),time));
			httpConnection.setRequestProperty("x-ssm-date",Long.toString(time));
		} catch (IOException e) {
			throw new TSMException(TSMException.Code.FEDERATION_CONNECTION_HOST_FAIL,e.getMessage());
		}

		httpConnection.setUseCaches(false);
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true);
		httpConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
		String json = createLoginBody(userId, encryptedPassword);

		httpConnection.setRequestProperty("Content-Length", "" + json.length());
		// Writing and flushing the body here is what sends the request; the writer is closed by
		// try-with-resources.
		try (OutputStreamWriter requestStream = new OutputStreamWriter(httpConnection.getOutputStream(), "utf-8")) {
			logger.info("Making request to federated site");
			requestStream.write(json);
			requestStream.flush();

		} catch (IOException e) {
			throw new TSMException(TSMException.Code.FEDERATION_CONNECTION_HOST_FAIL,e.getMessage());
		}

		return httpConnection;
	}

	/**
	 * Returns Base64 of "0:" plus the signature; a signature of "abc" gives "MDphYmM=".
	 */
	private String createTsmHeader(String pwd, long time) throws UnsupportedEncodingException{

		String tsmHeader;

		//First, encode Auth header
		try {
			String result = authHeader.encrypt("/V1/Session", Long.toString(time), pwd);
			// The "0" sits where logoutFromSite puts the session id.
			tsmHeader = encodeUTF("0" + ":" + result);
		} catch (InvalidKeyException |NoSuchAlgorithmException e) {
			throw new TSMException(TSMException.Code.ENCODING_ERROR,e.getMessage());
		}

		return tsmHeader;
	}

	private String createLoginBody(String username, String encryptedPassword) {
		CreateSessionModel body = new CreateSessionModel();				
		body.setId(username);
		body.setPassword(encryptedPassword);
		// Every login body carries service 9.
		body.setService(9);
		return JacksonJSONMarshaller.unmarshalling(body);
	}


	String encodeUTF(String value) throws UnsupportedEncodingException {
		return Base64.encodeToString(value.getBytes("UTF-8"));
	}



	/**
	 * Signs the request like login but with the session id before the colon, sends a DELETE with
	 * no body, and treats any status other than 200 as failure.
	 */
	void logoutFromSite(String sessionId,String encryptPassword, String host, String port){

		try {
			String tsmAuthHeader;
			long time;

			//First, encode Auth header
			try {
				time = System.currentTimeMillis() / 1000;
				String result = authHeader.encrypt("/V1/Session", Long.toString(time), crypto.decrypt(encryptPassword));
				tsmAuthHeader = encodeUTF(sessionId + ":" + result);
			} catch (InvalidKeyException | NoSuchAlgorithmException e) {
				throw new TSMException(TSMException.Code.ENCODING_ERROR,e.getMessage());
			}

			String url = getHttpProtocol()+"://"+host+":"+port+"/V1/Session";
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setUseCaches(false);
			con.setDoInput(true);

			// add request header
			con.setRequestMethod("DELETE");
			con.setRequestProperty("Content-type", "application/json; charset=utf-8");

			con.setRequestProperty("x-ssm-date",Long.toString(time));
			con.setRequestProperty("Authorization", "TSM "+tsmAuthHeader);

			// Reading the response code sends the DELETE.
			int responseCode = con.getResponseCode();

			logger.info("Log out Status code: " + responseCode);

			if (responseCode != HttpURLConnection.HTTP_OK) {//Error Detected. the log-out failed.
				StringBuilder response = new StringBuilder();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"))) {
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
				}
				logger.debug("Data:  " + response);
				TSMResponse resObj = JacksonJSONMarshaller.marshalling(response.toString(), TSMResponse.class);
				if (resObj != null) {
					if(resObj.getCode().equals("TSM-ERROR-000")){
						throw new TSMException(HttpStatus.valueOf(responseCode));
					}else {
						throw new TSMException(TSMException.Code.valueOf(resObj.getDescription()));
					}
				}
				// Used when the error body parses to null.
				throw new TSMException(HttpStatus.UNAUTHORIZED);
			}
			logger.debug("log-out from " + url + ". @" + sessionId);
		}
		catch(Exception e)
		{
			// Every exception from this method, including the TSMExceptions thrown above, is
			// wrapped in a new TSMException.
			throw new TSMException(e);
		}
	}

	public String sendRequest(HttpMethod method, String webUrl, String body) throws IOException {
		return null;
	}

	public String sendRequestUnAuthenticated() {
		return null;
	}
}
