/*
 * Relays a client-supplied DBUpdateMsg onto the DBUPDATE topic, wrapping it in an MQMessage typed
 * "DBUpdateMsg" the same way the file upload notifications are built.
 */
package com.allemex.tsm.web.system;

import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Etc")
public class SendNotiController {

    @Autowired
    private  IMqService mqService;

    @RequestMapping(path = "/v2/sendnoti/dbupdatemsg", method = RequestMethod.PUT)
    public void sendDbUpdateMsg(@RequestBody DBUpdateMsg updateMsg) {

        // Any exception from building or sending the message, including a null mqService, surfaces
        // as a TSMException with GET_MQSERVICE_FAIL carrying the original message.
        try {
            MQMessage msg = new MQMessage();
            msg.setMesgType("DBUpdateMsg");
            msg.setMessage(updateMsg);
            mqService.sendJSON(IMqService.TOPIC.DBUPDATE_TOPIC, msg, null);
        } catch (Exception e) {
            throw new TSMException(e.getMessage(), TSMException.Code.GET_MQSERVICE_FAIL);
        }
    }
}
