/*
 * Sends a database-update notice through the MQ service whenever a service is injected, either by
 * the constructor or by setMqService. The notice is a list with one "DBUpdateMsg" message per
 * updated value. A null list sends one message with no value. Injection of the service is what
 * triggers the send.
 */
package com.allemex.tsm.service.event.process;

import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.service.mq.IMqService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotiInterestingEvent {

    private static final Logger logger = LoggerFactory.getLogger(NotiInterestingEvent.class.getName());

    private IMqService mqService;

    @Autowired
    public NotiInterestingEvent(IMqService mqService) {
        this.mqService = mqService;
    }
    
    /**
     * Throws TSMException when no MQ service is set, so the notice is never silently dropped.
     */
    private void notiInterestingEvent() {
        if (mqService == null) {
            logger.info("mqService is null so cannot update the interesting event infos");
            throw new TSMException(TSMException.Code.EVENT_ACTION_RULE_ENGINE_MQ_SERVICE);
        }
        // Null means "no specific values": one update message with no value is sent.
        sendUpdateMQMessage(null);
    }

    private void sendUpdateMQMessage(List<String> updatedValue) {
        List<MQMessage> updateMsg = new ArrayList<MQMessage>();
        MQMessage mqMessage = new MQMessage();
        mqMessage.setMesgType("DBUpdateMsg");

        if (updatedValue == null) {
            // The constant 0x10000011L and the 2 are passed to DBUpdateMsg unchanged on both
            // branches. Only the value argument differs between them.
            DBUpdateMsg updateMessage = new DBUpdateMsg(null, null, 0x10000011L, 2, null);
            mqMessage.setMessage(updateMessage);
            updateMsg.add(mqMessage);
        } else {
            for (String value : updatedValue) {
                DBUpdateMsg updateMessage = new DBUpdateMsg(value, null, 0x10000011L, 2, null);
                mqMessage.setMessage(updateMessage);
                updateMsg.add(mqMessage);
            }
        }

        logger.debug("send notification about interesting event type updated");
        mqService.sendDatabaseUpdateMsg(updateMsg, null);
    }

    /**
     * Replacing the service immediately sends the update notice through the new one. A null
     * argument makes notiInterestingEvent throw.
     */
    public void setMqService(IMqService mqService) {
        this.mqService = mqService;
        notiInterestingEvent();
    }
}
