/*
 * Manages the domain's SSL certificate: download, upload, turning the SSL policy on or off, and
 * reading its status. Download asks DomainService for the certificate file using a secret key held
 * in the Shiro session, then streams the file as an octet-stream attachment. Upload passes the
 * multipart content and the key password to the service and maps failures to 400 or 422. A policy
 * change stores the new status and then publishes one database-update message that carries the
 * domain UID and the requester's UID.
 */
package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.smdomain.DomainService;

import io.swagger.annotations.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.session.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Certificate REST controller.
 */
@RestController
@Api(tags = "Domain")
@MultipartConfig
public class CertificateController {

    /**
     * The logger is named after the class's fully qualified name.
     */
    private final static Logger logger = LoggerFactory.getLogger(CertificateController.class.getName());

    private final DomainService domainService;

    private final IMqService mq;

    @Autowired
    public CertificateController(DomainService domainService, IMqService mq) {
        this.domainService = domainService;
        this.mq = mq;
    }

    /**
     * Administrator can download certificate from TSM web page.
     *
     * @param response Capture the response
     * @throws IOException can't read input stream or write output stream.
     */
    @RequestMapping(value = "/V1/Domain/certificate", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public void getCertificate(HttpServletRequest servletRequest,
                               HttpServletResponse response) throws IOException {
        // The Shiro session is read from the "shiroSession" request attribute, and its "secretKey"
        // value goes to the service to locate the file.
        Session session = (Session) servletRequest.getAttribute("shiroSession");
        String secretKey = (String) session.getAttribute("secretKey");
        File certFile = domainService.getCertificate(secretKey);

        // If the service returns null, this method writes no headers or body.
        if (certFile != null) {
            // The header marks the body as an attachment named after the file's own name on disk.
            response.addHeader("Content-disposition", "attachment;filename=" + certFile.getName());
            response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
            // Try-with-resources closes the file stream even when copying fails. The servlet
            // output stream is left open for the container, and flushBuffer then commits the
            // written bytes.
            try (FileInputStream certInput = new FileInputStream(certFile)) {
                IOUtils.copy(certInput, response.getOutputStream());
            }
            response.flushBuffer();
        }
    }

    /**
     * Administrator can upload certificate from TSM web page.
     */
    @RequestMapping(value = "/V1/Domain/certificate", method = RequestMethod.POST)
    public void uploadCertificate(@RequestPart("file") MultipartFile file, @RequestParam(value = "keypassword")  String keypass) {
        // Try-with-resources closes the multipart stream after the service has read it.
        try (InputStream fileContent = file.getInputStream()) {
            domainService.uploadCertificate(fileContent, keypass);
        } catch(IOException e) {
            throw new TSMException(HttpStatus.BAD_REQUEST, e);
        } catch(Exception e) {
            throw new TSMException(HttpStatus.UNPROCESSABLE_ENTITY, e);
        }
    }

    /**
     * Api function for Update SSL Policies
     */
    @RequestMapping(value = "/V1/Domain/certificate", method = RequestMethod.PUT)
    public void updateSslPolicy(HttpServletRequest servletRequest, @RequestParam(value = "enable") int sslStatus) {
        // Without session information the requester UID stays null, and the message sent below
        // then carries null as its origin.
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String requesterUID = null;
        if (sessionInfo != null) {
            requesterUID = sessionInfo.getUid();
        }
        // The status is stored before the message is built, so an exception here stops the method
        // and nothing is published.
        domainService.updateSSLPolicy(sslStatus);

        logger.info("[SSL] Only SSL Policy status changed. So don't need to restart JVM or refresh jetty bundle");
        notifyWebServerRefresh(requesterUID);
    }

    /**
     * Api function for Get SSL Status
     *
     * @return SSL status
     */
    @RequestMapping(value = "/V1/Domain/certificate/status", method = RequestMethod.GET)
    public String getSslStatus() {
        // Returns the service's status string as the response body.
        return domainService.getSslStatus();
    }

    /**
     * Builds one DBUpdateMsg marked OPERATOR_SSL_UPDATED, with the current domain's UID (fetched
     * again on each call) as the updated unit, type 4096 and the requester as origin. It wraps the
     * message as "DBUpdateMsg" and sends it in a fixed-size one-element list.
     */
    private void notifyWebServerRefresh(String requesterGuid) {
        DBUpdateMsg msg = new DBUpdateMsg();
        msg.setCrudOperation(DBUpdateMsg.OPERATOR_SSL_UPDATED);
        msg.setUpdatedUnit(domainService.getDomainInformation().getUid());
        msg.setType(4096L);
        msg.setFromWhere(requesterGuid);

        MQMessage mqMsg = new MQMessage();
        mqMsg.setMesgType("DBUpdateMsg");
        mqMsg.setMessage(msg);

        mq.sendDatabaseUpdateMsg(Arrays.asList(mqMsg), null);
    }
}
