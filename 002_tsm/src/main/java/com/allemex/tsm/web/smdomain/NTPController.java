package com.allemex.tsm.web.smdomain;

import com.allemex.tsm.domain.SsmNTP;
import com.allemex.tsm.service.smdomain.DomainService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * NTP related REST controller
 */
@RestController
@Api(tags = "NTP")
public class NTPController {

    private final DomainService domainService;

    @Autowired
    public NTPController(DomainService domainService) {
        this.domainService = domainService;
    }

    /**
     * Api function for Update NTP Information
     *
     * @param servletRequest  Http servlet request
     * @param ntpInfo SsmNTP Information
     */
    @RequestMapping(value = "/v3/ntp", method = RequestMethod.PUT)
    public void updateNTPInfo(HttpServletRequest servletRequest, @RequestBody SsmNTP ntpInfo) {
        // The body is passed to the domain service exactly as received. This controller does no
        // checks of its own.
        domainService.updateNtp(ntpInfo);
    }

    /**
     * APi function for Get NTP Information
     *
     * @return NTP setting Information
     */
    @RequestMapping(value = "/v3/ntp", method = RequestMethod.GET)
    public SsmNTP getNTPInfo() {
        // @RestController writes the returned object as the response body without a separate
        // @ResponseBody.
        return domainService.getNtpInfo();
    }
}
