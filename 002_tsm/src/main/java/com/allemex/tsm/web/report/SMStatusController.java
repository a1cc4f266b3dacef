/*
 * Answers a status probe with the SSL setting as the body and the HTTPS port in an sslport header.
 * It does so only when the licence feature flag is non-zero and the domain check passes; otherwise
 * it logs the caller's address and returns with an empty body.
 */
package com.allemex.tsm.web.report;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.service.smdomain.DomainService;

import io.swagger.annotations.Api;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = {"Metric"})
public class SMStatusController {
    private static final Logger logger = LoggerFactory.getLogger(SMStatusController.class.getName());
    private final ConfigShareService configService;
    private final DomainService domainService;

    @Autowired
    public SMStatusController(ConfigShareService configService, DomainService domainService) {
        this.configService = configService;
        this.domainService = domainService;
    }

    @RequestMapping(path = {"/V1/report/status", "/v2/report/status"}, method = RequestMethod.GET)
    public void getStatus(HttpServletRequest servletRequest, HttpServletResponse response)
            throws IOException {

        String sslUse = this.domainService.isSslEnabled();

        String httpsPortStr = this.configService.loadProperty("SMSSLPort");

        // Fallback used when SMSSLPort is not configured; the fallback is then stored under the
        // sslPort property. Both steps run before the licence check, even for requests that get no
        // answer. A non-numeric SMSSLPort throws NumberFormatException.
        int httpsPort = 9991;
        if (httpsPortStr == null) {
            this.configService.writeProperty("sslPort", String.valueOf(httpsPort));
        } else {
            httpsPort = Integer.parseInt(httpsPortStr);
        }

        if (configService.getConfigInt("tsm.license.feature") == 0 || !this.domainService.checkDomain()) {
            logger.info("[REPORT] Response system manager status Unavailable from client{} : License({})",
                        servletRequest.getRemoteAddr(), configService.getConfigInt("tsm.license.feature"));

            // Returning without writing leaves the servlet's default status with an empty body.
            return;
        }

        response.addHeader("sslport", String.valueOf(httpsPort));
        response.setContentType("text/html");
        response.getWriter().write(sslUse);
    }

}
