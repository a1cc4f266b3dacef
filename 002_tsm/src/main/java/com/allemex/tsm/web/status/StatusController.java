/*
 * Exposes HTTP endpoints for reading and submitting component statuses, each handing its work to
 * one injected service. The type, id and site queries return whatever the status or health-monitor
 * service builds. The series endpoint reshapes a time-keyed trend map from the RRD service into a
 * DashBoardStatus whose columns and points stay aligned in ascending time order. Posted statuses
 * are passed to StatusDataProcessor unchanged.
 */
package com.allemex.tsm.web.status;

import com.allemex.tsm.domain.DashBoardStatus;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.model.status.Statuses;
import com.allemex.tsm.service.monitoring.HealthMonitorService;
import com.allemex.tsm.service.rrd.RrdService;
import com.allemex.tsm.service.status.StatusDataProcessor;
import com.allemex.tsm.service.status.StatusService;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Metric")
public class StatusController {
    private final StatusService statusService;
    /**
     * Holds the RrdService whose findTrend call supplies the trend data for getStatusSeries.
     */
    private final RrdService redisService;
    private final HealthMonitorService healthMonitorService;
    private final StatusDataProcessor statusDataProcessor;

    @Autowired
    public StatusController(RrdService redisService, StatusService statusService, HealthMonitorService healthMonitorService, StatusDataProcessor statusDataProcessor) {
        this.redisService = redisService;
        this.statusService = statusService;
        this.healthMonitorService = healthMonitorService;
        this.statusDataProcessor = statusDataProcessor;
    }

    @RequestMapping(path = "/v2/status/type", method = RequestMethod.GET)
    public Statuses getStatusByType(@RequestParam("type") String typeName, @RequestParam(value = "depth", required = false) String depth) {
        // valueOf needs an exact, case-sensitive match to a ComponentType constant and throws
        // IllegalArgumentException otherwise, so an unknown type fails before the service is
        // called; depth is null when omitted.
        return statusService.getStatusByType(ComponentV2.ComponentType.valueOf(typeName), depth);
    }

    @RequestMapping(path = "/v2/status/id", method = RequestMethod.GET)
    public Statuses getStatusById(@RequestParam("id") String componentGuid, @RequestParam(value = "depth", required = false) String depth) {
        return statusService.getStatusById(componentGuid, depth);
    }

    @RequestMapping(path = "/v2/status/siteId", method = RequestMethod.GET)
    public Statuses getStatusBySiteId(@RequestParam("siteId") String siteId,
                                      @RequestParam("page") Long page,
                                      @RequestParam("pageCount") Long pageCount,
                                      @RequestParam(value = "unitTypeList", required = false) List<Long> unitTypeList,
                                      @RequestParam(value = "status", required = false, defaultValue = "-1") Long status) {

        // An omitted status arrives as -1 from the default value, and an omitted unitTypeList
        // stays null; the paging values are passed on without any checks here.
        return healthMonitorService.getStatusBySiteId(siteId, page, pageCount, unitTypeList, status);
    }

    @RequestMapping(path = "/v2/status/{id}/series", method = RequestMethod.GET)
    public DashBoardStatus getStatusSeries(@PathVariable("id") String id, @RequestParam("filter") String filter, @RequestParam("interval") String interval, @RequestParam("from") long from, @RequestParam("to") long to) {
        // Stays null, so the response has an empty body, when findTrend returns null.
        DashBoardStatus status = null;

        // Only a null interval is replaced; an empty string is passed to findTrend as it is.
        if (interval == null) interval = "1second";// default 1초로 처리

        Map<Long,String> resultList = redisService.findTrend(id, filter, interval, from, to);
        if ( resultList != null) {
            status = new DashBoardStatus();
            status.setId(id);
            // Copying into a TreeMap sorts the entries by timestamp key, whatever order
            // findTrend's map uses, so keys 30, 10, 20 produce the columns "10", "20", "30".
            Map<Long,String> treeMap = new TreeMap<Long,String>(resultList);
            for(Map.Entry<Long,String> entry : treeMap.entrySet()) {
                // Each key becomes a string column and its value becomes the point at the same
                // position, so the two lists stay index-aligned for the client.
                status.getColumns().add(Long.toString((long)entry.getKey()));
                status.getPoints().add(entry.getValue());
            }
        }
        return status;
    }

    @RequestMapping(path = "/v2/status", method = RequestMethod.POST)
    public void postStatus(@RequestBody Statuses statuses){
        // Only the inner list from the request body is processed; nothing is returned, so a
        // successful post gets an empty response.
        statusDataProcessor.process(statuses.getStatuses());
    }
}
