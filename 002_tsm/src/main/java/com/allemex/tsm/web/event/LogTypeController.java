/*
 * Reads, adds, updates and deletes event types, and announces each change through the MQ service.
 * Reads convert each stored LogType into an EventType through the static mapper, which
 * LogTypeSourceController also calls. Every write first goes to LogTypeService and only then
 * publishes DBUpdateMsg messages that carry the operation code and the affected type ids, so a
 * service call that throws sends no notification.
 */
package com.allemex.tsm.web.event;

import com.allemex.tsm.domain.LogType;
import com.allemex.tsm.model.eventtype.EventType;
import com.allemex.tsm.model.eventtype.EventTypeList;
import com.allemex.tsm.model.eventtype.EventTypeMetaInfo;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.log.LogTypeService;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller to perform the CRUD operations on the types of the events.
 *
 */
@RestController
@Api(tags = "EventAction")
public class LogTypeController {

    private final LogTypeService logTypeService;

    private final IMqService mqService;


    @Autowired
    public LogTypeController(final LogTypeService logTypeService, final IMqService mqService) {
        this.logTypeService = logTypeService;
        this.mqService= mqService;
    }

    @RequestMapping(path = {"/V1/event/types", "/v2/event-config/types"}, method = RequestMethod.GET)
    public EventTypeList getLogType(@RequestParam(name = "value", required = false) Integer id) {
        // Starts empty, so an id that finds no LogType returns an empty EventTypeList instead of
        // an error.
        List<LogType> result = Collections.emptyList();
        // Without the value parameter, system and custom types are returned together; with it, the
        // result holds at most one type.
        if (id == null) {
            result = logTypeService.findSystemAndCustomType();
        }
        else {
            LogType logType = logTypeService.findOne(id);
            if (logType != null)
                result = Collections.singletonList(logType);
        }

        List<EventType> eventTypes = mappingLogTypes(result);
        EventTypeList eventTypeList = new EventTypeList();
        eventTypeList.getEventType().addAll(eventTypes);
        return eventTypeList;
    }

    // db operation 1: add
    @RequestMapping(path = {"/V1/event/types", "/v2/event-config/types"}, method = RequestMethod.POST)
    public EventTypeList postLogType(@RequestBody EventTypeList eventTypeList) {
        List<EventType> result = logTypeService.saveLogTypes(eventTypeList.getEventType());
        // Notifies with the list returned by saveLogTypes rather than the request list, so the ids
        // in the messages and in the response are the ones the service returned after saving.
        sendUpdateNotification(result, 1);
        EventTypeList response = new EventTypeList();
        response.getEventType().addAll(result);
        return response;
    }


    // db operation 2: update
    @RequestMapping(path = {"/V1/event/types", "/v2/event-config/types"}, method = RequestMethod.PUT)
    public void putLogType(@RequestBody EventTypeList eventTypeList, @RequestParam(name = "update_type")String updateType){
        List<EventType> result;
        // A missing or empty list is refused with 400 before any update or notification.
        if (eventTypeList.getEventType() == null || eventTypeList.getEventType().size() == 0) {
            throw new TSMException(HttpStatus.BAD_REQUEST, "No data to update");
        }

        // With update_type=all, a single notification with id 0 is sent instead of one per type;
        // any other value notifies each type returned by update.
        if (updateType != null && updateType.equals("all")) {

            logTypeService.update(eventTypeList.getEventType());
            sendUpdateNotification(0, 2);
        }
         else {
             result = logTypeService.update(eventTypeList.getEventType());
             sendUpdateNotification(result, 2);
        }

    }

    // db operation 4: delete
    @RequestMapping(path = {"/V1/event/types", "/v2/event-config/types"}, method = RequestMethod.DELETE)
    public ResponseEntity<Void> deleteLogType(@RequestParam(name = "value") String ids) {
        // The value parameter is a comma-separated id list with optional spaces around commas: for
        // example, "3, x ,7" splits into 3, x and 7, x fails parsing and is skipped, leaving 3 and
        // 7.
        List<String> idStringList = Arrays.asList(ids.split("\\s*,\\s*"));
        List<Integer> idList = new ArrayList<>();

        int id;
        for (String idStr : idStringList) {
            try {
                id = Integer.parseInt(idStr);
            }
           catch (NumberFormatException e) {
                continue;
            }
            idList.add(id);
        }

        // Each id is deleted and notified separately, so a failure partway leaves earlier ids
        // deleted and announced while later ones are untouched.
        for (int integer : idList) {
            id = integer;
            logTypeService.delete(id);
            sendUpdateNotification(id, 4);
        }


        // Returns 200 even if every id was skipped as non-numeric.
        return ResponseEntity.ok().build();
    }


    private List<EventType> mappingLogTypes(final Iterable<LogType> logTypes) {
        List<EventType> result = new ArrayList<>();

        for (LogType logType : logTypes) {
            EventType type = mappingLogTypes(logType);
            result.add(type);
        }

        return result;
    }

    /**
     * Public and static so that LogTypeSourceController reuses the same field mapping: level
     * becomes type, id becomes value and category becomes source, while the display-related fields
     * go into a separate EventTypeMetaInfo.
     */
    public static EventType mappingLogTypes(final LogType logType) {
        EventType type = new EventType();
        type.setType(logType.getLevel());
        type.setValue(logType.getId());
        type.setName(logType.getName());
        type.setSource(logType.getCategory());
        type.setFilter(logType.getFilter());
        type.setDescription(logType.getDescription());
        type.setExplanation(logType.getExplanation());
        type.setExtkey(logType.getExtkey());

        EventTypeMetaInfo meta = new EventTypeMetaInfo();
        meta.setUnitType(logType.getUnitType());
        meta.setColor(logType.getColor());
        meta.setDisplay(logType.getDisplay());
        meta.setUsedEventAction(logType.getUsedEventAction());
        meta.setPriority(logType.getPriority());
        meta.setRelatedLocation(logType.getRelatedWithLocation());

        type.setEventTypeMetaInfo(meta);

        return type;
    }

    private void sendUpdateNotification(List<EventType> eventTypeList, int dbOperation){
        List<Integer> idList = new ArrayList<>();
        // One MQMessage is built per type id, and all of them are sent together in a single
        // sendDatabaseUpdateMsg call.
        for(EventType type: eventTypeList){
            idList.add(type.getValue());
        }

        List<MQMessage> updateMsg = new ArrayList<>();

        for(int integer:idList){
            long type = integer;
            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");
            // 268435474L: log type db type
            DBUpdateMsg updateMessage = new DBUpdateMsg(String.valueOf(type), String.valueOf(0), 268435474L, dbOperation, String.valueOf(0));
            mqMessage.setMessage(updateMessage);
            updateMsg.add(mqMessage);
        }

        mqService.sendDatabaseUpdateMsg(updateMsg, null);
    }

    /**
     * Single-id variant, used for each delete and for the update-all signal with id 0; it sends a
     * list that holds just one DBUpdateMsg.
     */
    private void sendUpdateNotification( int id, int dbOperation){

        List<MQMessage> updateMsg = new ArrayList<>();

        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");
        DBUpdateMsg updateMessage = new DBUpdateMsg(String.valueOf(id), String.valueOf(0), 268435474L, dbOperation, String.valueOf(0));
        mqMessage.setMessage(updateMessage);
        updateMsg.add(mqMessage);


        mqService.sendDatabaseUpdateMsg(updateMsg, null);
    }
}
