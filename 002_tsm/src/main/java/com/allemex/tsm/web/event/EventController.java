/*
 * Accepts events over HTTP, hands them to the event processor, and handles confirmation of an
 * event that was already logged. Both POST routes go through processing, which resets each event's
 * notified flag and status before the processor sees it, so any values the client sent for those
 * two fields are ignored. The PUT route checks the event and stamps it with the caller's login id
 * and uid from the request's session attribute. It then lets the log service record the
 * confirmation and publishes the returned announcement on the management topic before replying.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.configuration.StopWatch;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.event.EventMessageList;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.model.mq.MsgCMSLogConfirmAnnouncement;
import com.allemex.tsm.service.event.EventProcessor;
import com.allemex.tsm.service.log.LogService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller class for handling Event API requests.
 */



@RestController
@Api(tags = "EventAction")

public class EventController {
    private static final Logger logger= LoggerFactory.getLogger(EventController.class.getName());

    private final EventProcessor eventProcessor;

    private final LogService logService;


    private final IMqService mqService;



    @Autowired
    public EventController(final LogService logService, final EventProcessor eventProcessor,
                           final IMqService mqService) {
        this.logService = logService;
        this.eventProcessor = eventProcessor;
        this.mqService = mqService;
    }



    /**
     * Post Event object to TSM system
     */

    @RequestMapping(path = "/V1/Workflow/Event", method = RequestMethod.POST, consumes= "application/json")
    public void postEvent(@RequestBody EventMessage event){
        processing(event);
    }


    /**
     * Post Event object list to TSM system
     */
    @RequestMapping(path = "/V1/Workflow/Event/List", method = RequestMethod.POST, consumes= "application/json")
    public void postEventList(@RequestBody EventMessageList eventList){
        // Events are processed one at a time in list order, and the request returns only after
        // every element has been handed to the processor.
        eventList.getEventMessage().forEach(this::processing);
    }


    private void processing(EventMessage event){
        // Times the hand-off at debug level; stop is reached only when eventProcessing returns
        // normally.
        StopWatch stopWatch = new StopWatch("Arrage event in processor", StopWatch.LEVEL.debug);
        event.setNotified(false);
        event.setStatus(EventMessage.CMS_NEW);
        eventProcessor.eventProcessing(event);
        stopWatch.stop();

    }


    @RequestMapping (path = "/V1/Workflow/Event", method = RequestMethod.PUT)
    public EventMessage putEvent(HttpServletRequest servletRequest, @RequestBody EventMessage event){

        // A null body, id or sourceID is rejected with 400 before the session is read or anything
        // is converted.
        if(event == null || event.getId() == null || event.getSourceID() == null){
            logger.error("Confirmed Event object is null");
            throw new TSMException(HttpStatus.BAD_REQUEST);
        }
        SessionInformation sessionInfo = (SessionInformation) servletRequest.getAttribute("sessionInfo");
        String loginUserId = "";
        String loginUserUid = "";
        // Without a session attribute, the confirmation is still recorded, but with an empty user
        // id and uid instead of failing.
        if (sessionInfo != null) {
            loginUserId = sessionInfo.getLoginID();
            loginUserUid = sessionInfo.getUid();
        }



       // Times are converted with convertTimeToMillisecond before the log service sees the event
       // and converted back with convertTimeToSecond only on the value returned to the caller.
       event.convertTimeToMillisecond();
        int msgOpCode = event.getOperation();

        // Only operation 163 is accepted and every other code ends in 400, so supporting another
        // operation means adding a case here.
        switch (msgOpCode){
            // log confirm
            case 163:
                event.setUserID(loginUserId);
                event.setUserUID(loginUserUid);
                event = logService.logConfirm(event);
                // The announcement comes from the event returned by logConfirm, not from the
                // request body.
                sendNotification(event.getEventNotification());
                return event.convertTimeToSecond();
            default:
                logger.error("[FAIL] PUT@V1/Workflow/Event : Unknown Message code");
                throw new TSMException(HttpStatus.BAD_REQUEST);
        }


    }

    private  void sendNotification(MsgCMSLogConfirmAnnouncement msg){
        MQMessage message = new MQMessage();
        message.setMesgType("MsgCMSLogConfirmAnnouncement");
        message.setMessage(msg);
        // The selector built from the announcement's log type, uid and device UID is sent
        // alongside the JSON message on the management topic.
        Map<String, Object> selector = mqService.findMqMsgSelector(msg.getLogType(), msg.getUid(), msg.getDeviceUID());
        mqService.sendJSON(IMqService.TOPIC.MGMT_TOPIC, message, selector);

    }



}
