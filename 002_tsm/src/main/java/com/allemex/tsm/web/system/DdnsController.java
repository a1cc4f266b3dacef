/*
 * Lets clients read the dynamic DNS state and switch it on or off through DdnsService; the PUT
 * handler chooses to enable or disable from the type parameter.
 */
package com.allemex.tsm.web.system;

import com.allemex.tsm.model.system.ddns.DdnsStatus;
import com.allemex.tsm.service.ddns.DdnsService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Management")
public class DdnsController {
    private final DdnsService ddnsService;

    private static final String DDNS_ON = "on";
    private static final String DDNS_OFF = "off";
    private static final int DDNS_SUCCESS = 200;

    @Autowired
    public DdnsController(DdnsService ddnsService){
        this.ddnsService =  ddnsService;
    }

    @RequestMapping(path = "/v1/ddns", method = RequestMethod.GET)
    public DdnsStatus getDdnsStatus() {
        return ddnsService.getDdnsStatus();
    }

    @RequestMapping(path = "/v1/ddns", method = RequestMethod.PUT)
    public DdnsStatus updateDdnsStatus(@RequestParam("type")String type, @RequestParam("ddnsid")String ddnsid){
        // Matching is exact and case-sensitive, so "ON" or any other value falls through and
        // returns null; ddnsid is required by the binding even when switching off, but only
        // enabling uses it.
        if (type.equals(DDNS_ON)){
            return ddnsService.enableDdns(ddnsid);
        }
        else if (type.equals(DDNS_OFF)){
            return ddnsService.disableDdns();
        }
        return null;
    }

}
