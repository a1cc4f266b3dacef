/*
 * Reads and records storage (RAID) health of media servers through HealthMonitorService. The GET
 * endpoints return either every server's status or the status for one uid. The POST stores one
 * report together with the caller's session.
 */
package com.allemex.tsm.web.monitoring;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.storage.MediaServerRaidInfo;
import com.allemex.tsm.model.storage.MediaServerRaidInfoList;
import com.allemex.tsm.service.monitoring.HealthMonitorService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Metric")
public class MonitoringStorageController {
    private final HealthMonitorService monitoringService;

    @Autowired
    public MonitoringStorageController(final HealthMonitorService monitoringService) {
        this.monitoringService = monitoringService;
    }

    @RequestMapping(path = "/V1/monitoring/status/storage", method = RequestMethod.GET)
    public MediaServerRaidInfoList getStoreageHealthCheck() {
        return monitoringService.getStorageStatus();
    }

    @RequestMapping(path = "/V1/monitoring/status/storage", method = RequestMethod.POST)
    public ResponseEntity insertStoreageHealthCheck(HttpServletRequest request, @RequestBody MediaServerRaidInfo raidInfo) {
        // The attribute is passed to the service as it is and may be null. Whatever the service
        // does with it decides how a missing session is handled.
        SessionInformation sessionInfo = (SessionInformation) request.getAttribute("sessionInfo");
        monitoringService.insertStorageStatus(raidInfo, sessionInfo);
        // A successful insert answers 200 with an empty body. Any exception from the service
        // propagates instead.
        return ResponseEntity.ok().build();
    }
    
    @RequestMapping(path = "/V1/monitoring/status/storage/{uid}", method = RequestMethod.GET)
    public MediaServerRaidInfo getStoreage(@PathVariable("uid") final String uid) {
        return monitoringService.getStorageStatus(uid);
    }
    
}
