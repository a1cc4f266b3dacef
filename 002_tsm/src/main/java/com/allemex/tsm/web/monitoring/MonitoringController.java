/*
 * Offers three monitoring endpoints. A POST hands the posted health list to MonitorDataProcessor.
 * A GET by type reads stored data from HealthMonitorService. A v2 wildcard GET resolves the rest
 * of the request path to a node in the WebApiMonitorService tree.
 */
package com.allemex.tsm.web.monitoring;

import com.allemex.tsm.model.health.HealthMonitoringList;
import com.allemex.tsm.service.monitoring.HealthMonitorService;
import com.allemex.tsm.service.monitoring.MonitorDataProcessor;
import com.allemex.tsm.service.monitoring.WebApiMonitorService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Metric")
public class MonitoringController {

    private final HealthMonitorService monitoringService;
    private final WebApiMonitorService webApiMonitorService;
    private final MonitorDataProcessor monitorDataProcessor;

    @Autowired
    public MonitoringController(final HealthMonitorService monitoringService, final WebApiMonitorService webApiMonitorService, final MonitorDataProcessor monitorDataProcessor) {
        this.monitoringService = monitoringService;
        this.webApiMonitorService = webApiMonitorService;
        this.monitorDataProcessor = monitorDataProcessor;
    }

    @RequestMapping(path = "/V1/monitoring/status", method = RequestMethod.POST)
    public void postHealthMonitoring(@RequestBody HealthMonitoringList healthMonitoringList) {
        monitorDataProcessor.process(healthMonitoringList.getHealthMonitoring());
    }

    @RequestMapping(path = "/V1/monitoring/status/{Type}", method = RequestMethod.GET)
    @ResponseBody
    public HealthMonitoringList getHealthMonitoring(@PathVariable("Type") final long type) {
        return monitoringService.getMonitoringData(type);
    }


    /**
     * The "**" pattern matches any depth under /v2/monitoring/, so the handler parses the path
     * itself.
     */
    @RequestMapping(path = "/v2/monitoring/**", method = RequestMethod.GET)
    @ResponseBody
    public WebApiMonitorService.Node getMonitoring(final HttpServletRequest servletRequest) {
        // getRequestURI returns the raw, undecoded path including any context path, and the prefix
        // is compared against that.
        String pathString = servletRequest.getRequestURI();
        String prefix = "/v2/monitoring/api";
        // The bare prefix with nothing after it returns the root node.
        if(pathString.equals(prefix)) {
            return webApiMonitorService.getRoot();
        }
        else if (pathString.startsWith(prefix)) {
            // The prefix and the following slash are dropped, then the rest is split on "/". For
            // example, "/v2/monitoring/api/a/b" becomes "a/b" and then ["a","b"].
            pathString = pathString.substring(prefix.length() + 1);
            String[] path = pathString.split("/");
            WebApiMonitorService.Node node = webApiMonitorService.find(path);
            return node;
        }
        // Paths under /v2/monitoring that do not start with /api get a null body.
        return null;
    }
} // MonitoringController
