/*
 * Reports the licence state as a plain-text string by reading the integer config value
 * tsm.license.feature and mapping the codes 100, 101 and 102 to one activated message each; any
 * other value gives the not-activated message.
 */
package com.allemex.tsm.web.report;

import com.allemex.tsm.configuration.ConfigShareService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "License")
public class LicenseStatusController {

    private final ConfigShareService configService;

    @Autowired
    public LicenseStatusController(ConfigShareService configService) {
        this.configService = configService;
    }

    @RequestMapping(path = { "/V1/report/license/status", "/v2/report/license/status" }, method = RequestMethod.GET)
    public String getLicenseStatus() {
        int licenseType = configService.getConfigInt("tsm.license.feature");

        // The empty start value never reaches the caller, since every branch of the switch, the
        // default included, assigns a message.
        String licence = "";
        switch (licenseType) {
            case 100:
                licence = "SI License activated";
                break;
            case 101:
                licence = "Promotion License activated";
                break;
            case 102:
                licence = "Enterprise License activated";
                break;
            // Reached by every code outside 100 to 102.
            default:
                licence = "License does not activated";
                break;
        }

        return licence;
    }
}
