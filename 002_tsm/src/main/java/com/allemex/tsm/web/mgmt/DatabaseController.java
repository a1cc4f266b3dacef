/*
 * REST endpoints that export, import and reinitialise the database, and that kill a process
 * through DatabaseService. Export builds a file through the service and streams it back. Import
 * and initialise each set the shared Common memory-blocked flag before the service call and clear
 * it in a finally block. On success they publish a DBUpdateMsg through sendMqMessage. Each
 * endpoint reads the caller's login and uid from the "sessionInfo" request attribute when that
 * attribute is present.
 */
package com.allemex.tsm.web.mgmt;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.model.common.Common;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mgmt.ImportResult;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mgmt.DatabaseService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The controller class for database down load/upload
 */
@RestController
@Api(tags = { "Management" })
public class DatabaseController {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseController.class.getName());

	private final DatabaseService databaseService;
	private final IMqService mqService;
	// Read only by sendMqMessage, which takes the sender uid from the "tsm.systemManager.uid"
	// setting.
	private final ConfigShareService configService;

	@Autowired
	public DatabaseController(DatabaseService databaseService, IMqService mqService, ConfigShareService configService) {
		this.databaseService = databaseService;
		this.mqService = mqService;
		this.configService = configService;
	}

	// Exports the database to a file and streams it back as a binary download, with Content-Length
	// set to the file's size.
	@RequestMapping(path = "/V1/Management/Database", method = RequestMethod.GET, produces = "application/octet-stream")
	@ResponseBody
	public ResponseEntity<InputStreamResource> getDatabase(HttpServletRequest servletRequest) {

		logger.debug("Export start({})", servletRequest.getRemoteHost());

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");

		String loginID;
		String uid;

		// When there is no session, the export runs as login "admin" with an empty uid, whereas
		// the other endpoints here pass null for both.
		if (sessionInfo != null) {
			loginID = sessionInfo.getLoginID();
			uid = sessionInfo.getUid();

		} else {
			loginID = "admin";
			uid = "";
		}

		// create the DB file for end user download
		String mgIp = databaseService.checkSingleMediaGatewayExists();

		// The media gateway address from the previous call is handed to exportDB, and the returned
		// file is the one sent to the client.
		File file = databaseService.exportDB(uid, loginID, mgIp);

		// The length is read before the stream is opened, so the header matches the file as it
		// stands at this moment.
		long length = file.length();

		FileInputStream fileInputStream;

		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// TSMException is thrown here without a throws clause, so it is unchecked, and a
			// missing export file fails the request rather than returning an empty body.
			throw new TSMException(e);
		}

		// The open stream is wrapped in an InputStreamResource, which Spring reads while it writes
		// the response body.
		return ResponseEntity.ok().contentLength(length).contentType(MediaType.APPLICATION_OCTET_STREAM)
				.body(new InputStreamResource(fileInputStream));
	}

	// Replaces the database with the uploaded backup and returns the service's ImportResult, with
	// no export step first.
	@RequestMapping(path = "/V1/Management/Database", method = RequestMethod.POST)
	@ResponseBody
	public ImportResult updateDatabase(HttpServletRequest servletRequest, @RequestPart("file") MultipartFile file) {

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");

		// Both values stay null without a session and are passed on as null.
		String loginID = null;
		String uid = null;

		if (sessionInfo != null) {
			loginID = sessionInfo.getLoginID();
			uid = sessionInfo.getUid();

		}

		// direcly restore the backup
		ImportResult result;

		// set flag to stop memory reservation, during DB replacement
		Common.setMemBlocked();
		// real DB replay
		try {
			// The flag stays set for the whole importSchema call, including the read of the
			// uploaded stream. The finally block clears it on success, on IOException and on any
			// runtime failure, so a failed import never leaves it set.
			result = databaseService.importSchema(file.getInputStream(), loginID);
		} catch (IOException e) {
			throw new TSMException(e);
		} finally {
			Common.clearMemBlocked();
		}

		// notify other services of the database replacement
		sendMqMessage(16, uid);

		return result;
	}

	// Has no session lookup and returns no body; the only step is the taskKill call for the named
	// executable.
	@RequestMapping(path = "/V1/Management/Database/restart", method = RequestMethod.PUT)
	public void restartDatabase() {

		// kill the system manager process
		databaseService.taskKill("systemanager.exe");
	}

	/**
	 * For database recovery(delete and create new),
	 */
	@RequestMapping(path = "/V1/Management/Database", method = RequestMethod.DELETE)
	public void deleteDatabase(HttpServletRequest servletRequest) {

		logger.debug("Initialize Database start ({})", servletRequest.getRemoteHost());

		SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");

		String loginID = null;
		String uid = null;

		if (sessionInfo != null) {
			loginID = sessionInfo.getLoginID();
			uid = sessionInfo.getUid();
		}

		// set flag to stop memory reservation, during DB replacement
		Common.setMemBlocked();

		try {
			// The login is passed to initDB, possibly as null. The flag is cleared in finally, and
			// notification command 8 below is sent only when initDB does not throw.
			databaseService.initDB(loginID);
		} finally {
			Common.clearMemBlocked();
		}
		// notify other services of the database recovery
		sendMqMessage(8, uid);
	}

	// Builds one DBUpdateMsg with the configured system-manager uid in both of its first two
	// arguments, the fixed value 4096L, the given command and the caller uid, which may be null.
	// It publishes the message as JSON on DBUPDATE_TOPIC with null as the last argument.
	private void sendMqMessage(int commandType, String uid) {

		MQMessage mqMessage = new MQMessage();
		mqMessage.setMesgType("DBUpdateMsg");

		DBUpdateMsg updateMessage = new DBUpdateMsg(configService.getConfig("tsm.systemManager.uid"),
				configService.getConfig("tsm.systemManager.uid"), 4096L, commandType, uid);

		mqMessage.setMessage(updateMessage);

		mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, mqMessage, null);
	}

}
