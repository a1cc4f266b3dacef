/*
 * Accepts a component usage report by POST and checks it before storing it with the caller's
 * session identity through HealthMonitorService. A null body, or a null application or machine
 * part, raises a TSMException with its own code. These checks run before the session lookup, so a
 * malformed report fails the same way whether or not a session is present. A missing session
 * raises an UNAUTHORIZED TSMException instead of storing.
 */
package com.allemex.tsm.web.monitoring;

import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.monitoring.ComponentMonitoringModel;
import com.allemex.tsm.service.monitoring.HealthMonitorService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Metric")
public class MonitoringComponentController {
    private final HealthMonitorService monitoringService;

    @Autowired
    public MonitoringComponentController(final HealthMonitorService monitoringService) {
        this.monitoringService = monitoringService;
    }

    @RequestMapping(path = "/V1/monitoring/status/component", method = RequestMethod.POST)
    public void postComponentMonitoring(HttpServletRequest servletRequest, @RequestBody ComponentMonitoringModel request) {
        if (request == null)
            throw new TSMException("ComponentMonitoringModel object is null", TSMException.Code.MONITORING_REQUEST_NULL);

        // Both the application part and the machine part use the same error code. Only the message
        // text tells them apart.
        if (request.getApplication() == null)
            throw new TSMException("ComponentMonitoringModel object has null value for {Application Usage}", TSMException.Code.MONITORING_COMPONENT_MODEL_NULL);

        if (request.getMachine() == null)
            throw new TSMException("ComponentMonitoringModel object has null value for {Machine Usage}", TSMException.Code.MONITORING_COMPONENT_MODEL_NULL);

        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        if (sessionInfo != null) {
            // The service receives the session's fields one by one rather than the session object.
            monitoringService.insertComponentMonitoringData(request
                    , sessionInfo.getSessionID()
                    , sessionInfo.getLoginID()
                    , sessionInfo.getType()
                    , sessionInfo.getUid()
                    , sessionInfo.getAddress()
                    , sessionInfo.getService());
        } else
            throw new TSMException(HttpStatus.UNAUTHORIZED, TSMException.Code.SESSION_CHECK_FAIL, "No session information");
    }

}
