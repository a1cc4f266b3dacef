/*
 * Writes, pages through and expires log records. A POST binds a LogMessage from request
 * parameters, fills in detection time and user identity from the request's session attribute when
 * present, assigns a fresh random GUID and hands the record to the log service, returning that
 * GUID. The GET pages logs between two timestamps with a capped page size. The DELETE only asks
 * the domain service to reschedule the expiry job with a new age in days.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.service.log.LogService;
import com.allemex.tsm.service.smdomain.DomainService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "EventAction")
public class LogController {

    private final LogService logService;

    private final DomainService domainService;

    private final String datePattern = "yyyy-MM-dd HH:mm:ss ZZ";

    @Autowired
    public LogController(final LogService logService, final DomainService domainService) {
        this.logService = logService;
        this.domainService = domainService;
    }

    @RequestMapping(path = "/v2/log", method = RequestMethod.POST)
    public String save(HttpServletRequest servletRequest, LogMessage logMessage) {
        SessionInformation sessionInfo = (SessionInformation)servletRequest.getAttribute("sessionInfo");
        if(sessionInfo != null){
            // Detection time comes from the server clock and overwrites any value the caller sent;
            // the Date field is built from that same millisecond value, so both fields agree.
            logMessage.setDetectionTime(System.currentTimeMillis());
            logMessage.setDetectionDateTime(new Date(logMessage.getDetectionTime()));
            // user session id type
            if (sessionInfo.getType() == 268435457L) {
                logMessage.setUserId(sessionInfo.getLoginID());
            }
            else {
                logMessage.setUserId("");
            }
            logMessage.setUserUid(sessionInfo.getUid());

        }
        // The GUID is assigned in every case, with or without a session, and is the method's sole
        // return value.
        logMessage.setGuid(UUID.randomUUID().toString());
        logService.logging(logMessage);
        return logMessage.getGuid();
    }

    @ApiOperation(
            value = "getLogs",
            notes = "Retrives logs from startTime to endTime."
    )
    @ApiImplicitParams({
            @ApiImplicitParam(name = "startTime",
                              value = "Start time of searching. Time is logged when event is arrived into SystemManager. " +
                                      "Pattern) "+ datePattern + " ex) 2016-01-02 12:34:56 +09:00",
                              required = true,
                              dataType = "date-time",
                              paramType = "query"),
            @ApiImplicitParam(name = "endTime",
                              value = "End time of searching. Time is logged when event is arrived into SystemManager. " +
                                      "Pattern) "+ datePattern + " ex) 2016-01-02 12:34:56 +09:00",
                              required = true,
                              dataType = "date-time",
                              paramType = "query"),
            @ApiImplicitParam(name = "page",
                              value = "Page number of results that you want to retrive. Default page is 0.",
                              dataType = "integer",
                              paramType = "query"),
            @ApiImplicitParam(name = "size",
                              value = "Number of logs per page. Default size is 100.",
                              dataType = "integer",
                              paramType = "query"),
            @ApiImplicitParam(name = "sort",
                              allowMultiple = true,
                              dataType = "string",
                              paramType = "query",
                              value = "Sorting criterias in the format: property(,asc\\|desc). " +
                              "Default value is detectionTime ascended. " +
                              "Multiple criterias of sorting are supported.")
    })
    @ApiResponses(value = {
            @ApiResponse(code = 400,
                         message = "Size of page is out of range(Page size must be =< 500)")
    })
    @RequestMapping(path = "/v3/logs", method = RequestMethod.GET)
    public Page<LogMessage> getLog(
            @ApiIgnore @PageableDefault(size=100, page=0,
                                        direction = Sort.Direction.ASC, sort = "detectionTime")
            Pageable pageable,
            @RequestParam(value = "startTime")
            @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss ZZ")
            Date fromDate,
            @RequestParam(value = "endTime")
            @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss ZZ")
            Date toDate
    ){
        // Sizes up to and including 500 pass: size=500 is served and size=501 gets 400 with
        // INVALID_VALUE. Without a size parameter, the default of 100 applies, starting at page 0
        // and sorted by detectionTime ascending.
        if (pageable.getPageSize() > 500)
            throw new TSMException(
                    HttpStatus.BAD_REQUEST,
                    TSMException.Code.INVALID_VALUE,
                    "Size of page is out of range(Page size must be =< 500)");

        return logService.getLog(fromDate, toDate, pageable);
    }

    @RequestMapping(path = "/v3/logs", method = RequestMethod.DELETE)
    public void expireLog(int daysAgo) {
        domainService.rescheduleLogExpireJob(daysAgo);
    }

}
