/*
 * Logs in to a federated site and sends an HTTP DELETE for the stored request id, signed with the
 * site's session and decrypted password. Any non-200 status or other failure ends in a
 * TSMException. loginToSite, authHeader, crypto and encodeUTF come from WebClientService.
 */
package com.allemex.tsm.service.federation;

import com.allemex.tsm.domain.SsmSystem;
import com.allemex.tsm.model.exception.TSMException;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class FederationDeleteSiteJob extends WebClientService implements Runnable {


    private final Logger logger = LoggerFactory.getLogger("sm.federation.site");
	private SsmSystem federationSite;

	FederationDeleteSiteJob(SsmSystem federationSite){
		this.federationSite = federationSite;
	}

	@Override
	public void run() {
		try {
			String encryptedPassword = federationSite.getPassword();
			String host = federationSite.getIp();
			String port = federationSite.getPort();

			String sessionId = loginToSite(federationSite.getUserName(), encryptedPassword, federationSite.getIp(), federationSite.getPort());

			// The same seconds value is both signed and sent as x-ssm-date, so the receiver can
			// rebuild the signature from the header.
			long time = System.currentTimeMillis() / 1000;
			// The signature covers exactly the path in the URL below, so the two strings must stay
			// identical.
			String result = authHeader.encrypt("/v2/federation/requests/" + federationSite.getRequestedId(), Long.toString(time), crypto.decrypt(
					encryptedPassword));
			// The Authorization value is "TSM " followed by the encoded "sessionId:signature".
			String tsmAuthHeader = encodeUTF(sessionId + ":" + result);

			URL obj = new URL("http://" + host + ":" + port + "/v2/federation/requests/" + federationSite.getRequestedId());
			HttpURLConnection httpConnection = (HttpURLConnection) obj.openConnection();
			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);
			httpConnection.setUseCaches(false);
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);


			httpConnection.setRequestMethod("DELETE");
			httpConnection.setRequestProperty("Content-type", "application/json; charset=utf-8");
			httpConnection.setRequestProperty("x-ssm-date", Long.toString(time));
			httpConnection.setRequestProperty("Authorization", "TSM " + tsmAuthHeader);

			int responseCode;
			try {
				responseCode = httpConnection.getResponseCode();
			} finally {
				httpConnection.disconnect();
			}
			// Other response codes are reported as a failed deletion.
			if (responseCode == HttpStatus.OK.value()) {
				logger.info("Success : Federation Site[{}] deleted", federationSite.getGuid());
			} else {
				logger.info("Federation Site[{}] delete returned status {}", federationSite.getGuid(), responseCode);
				throw new TSMException(TSMException.Code.FEDERATION_DELETE_SITE_FAILED);
			}

		}catch(Exception e) {
			logger.error(e.getMessage());
			logger.info("Communication failed with federated site[{}]", federationSite.getGuid());
			throw new TSMException(TSMException.Code.FEDERATION_DELETE_SITE_FAILED);
		}
		logger.info("Success to delete with federated site[{}]", federationSite.getGuid());
	}

}
