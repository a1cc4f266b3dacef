/*
 * Drives a network siren-light device from a workflow action: the constructor captures the target
 * address, the light and sound words and the collaborators, and doAction turns those words into
 * protocol bytes and sends them through SirenLightController.control. On success it builds an
 * alarm-out EventMessage. If the siren channel record exists, it queues one DBUpdateMsg through
 * the MQ service and publishes the event with Spring's ApplicationEventPublisher. A connection or
 * socket failure and every other non-success result are raised as TSMException with different
 * codes, so a caller sees either a completed action or an exception.
 */
package com.allemex.tsm.service.action.binary;

import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.DBUpdateMsg;
import com.allemex.tsm.model.mq.MQMessage;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;
import com.allemex.tsm.service.mq.IMqService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

public class ActionNetworkSirenLight {

    private static final Logger logger = LoggerFactory.getLogger(ActionNetworkSirenLight.class.getName());

    private ChannelRepositoryV2 channelRepository;

    /**
     * Sound bytes sent to the device: 0 silences it, and 1 to 5 are chosen by the matching SOUNDn
     * words below.
     */
    public static final byte _SOUND_OFF = 0;
    public static final byte _SOUND_1 = 1;
    public static final byte _SOUND_2 = 2;
    public static final byte _SOUND_3 = 3;
    public static final byte _SOUND_4 = 4;
    public static final byte _SOUND_5 = 5;

    /**
     * Light bytes. They must keep the same numbers as SirenLightController's LIGHT_* constants,
     * because that class compares the byte passed in against its own constants.
     */
    public static final byte _LIGHT_OFF = 0;
    public static final byte _LIGHT_ON = 1;
    public static final byte _LIGHT_BLINK = 2;

    /**
     * Words accepted from the caller. They are compared after trim and English lower-casing, so "
     * ON " matches LIGHT_ON.
     */
    public static final String LIGHT_ON = "on";
    public static final String LIGHT_OFF = "off";
    public static final String LIGHT_BLINK = "blink";

    public static final String SOUND_OFF = "off";
    public static final String SOUND1 = "sound1";
    public static final String SOUND2 = "sound2";
    public static final String SOUND3 = "sound3";
    public static final String SOUND4 = "sound4";
    public static final String SOUND5 = "sound5";

    private String light;

    private String sound;

    private String sirenUID;
    private String sirenPID;

    private String address;
    private int port;

    private IMqService mqService;

    private ApplicationEventPublisher publisher;

    /**
     * Outcome codes for a device command. get() gives the numeric value that
     * SirenLightController.close returns, and toString gives the short name.
     */
    public static enum RESULT {
        FAIL(0, "FAIL", "Fail siren-light setting"),
        SUCCESS(1, "SUCCESS", "Success siren-light setting"),
        DATABASE_ERROR(2, "DATABASE_ERROR", "Database error"),
        SOCKET_ERROR(3, "SOCKET_ERROR", "Socket error"),
        NOT_CONNECTED(4, "NOT_CONNECTED", "Cannot Connect"),
        NOT_FOUND_INFORMATION(5, "NOT_FOUND_INFORMATION", "Cannot find information"),
        WRONG_OPERATION_TYPE(6, "WRONG_OPERATION_TYPE", "Wronf operation type");

        private final String description;
        private final String name;
        private final int value;

        RESULT(int type, String name, String description) {
            this.description = description;
            this.name = name;
            this.value = type;
        }

        public String getDescription() {
            return this.description;
        }

        public String getName() {
            return this.name;
        }

        public int get() {
            return this.value;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Blocks construction without collaborators and a target device.
     */
    private ActionNetworkSirenLight() {
        return;
    }

    /**
     * Stores its arguments without checks. lightIN and soundIN must be non-null, since
     * controlSirenLight calls trim on both.
     */
    public ActionNetworkSirenLight(ChannelRepositoryV2 channelRepository,
                                   ApplicationEventPublisher publisher,
                                   IMqService iMqService,
                                   String sirenUID,
                                   String sirenPID,
                                   String address,
                                   int port,
                                   String lightIN,
                                   String soundIN) {

        this.channelRepository = channelRepository;
        this.publisher = publisher;
        this.mqService = iMqService;

        this.sirenUID = sirenUID;
        this.sirenPID = sirenPID;

        this.address = address;
        this.port = port;

        this.light = lightIN;
        this.sound = soundIN;

    }


    /**
     * Action 수행
     */

    @Transactional
    public void doAction() {

        // Returns an event only on SUCCESS and throws for every other RESULT, so the block below
        // runs only after the device accepted the command.
        EventMessage event = controlSirenLight(this.address, this.port);

        if (event != null) {

            getSirenStatus(event);

            // If no channel record exists, the method returns without queuing the update or
            // publishing the event, even though the device command was already sent.
            ChannelV2 channelDB = channelRepository.findOne(sirenUID);
            if (channelDB == null) {
                return;
            }


            // Build Instance State
            List<MQMessage> dbMsg = new ArrayList<MQMessage>();
            MQMessage mqMessage = new MQMessage();
            mqMessage.setMesgType("DBUpdateMsg");

            // Built from the siren UID and PID plus fixed numeric arguments, then wrapped as the
            // single entry of the list sent below.
            DBUpdateMsg updateMessage = new DBUpdateMsg(sirenUID, sirenPID, 8194L, 512, null);

            mqMessage.setMessage(updateMessage);
            dbMsg.add(mqMessage);

            // Send Instance State Message
            mqService.sendDatabaseUpdateMsg(dbMsg, null);

            // Published last, after the database update message has been handed to the MQ service.
            publisher.publishEvent(event);

        }
    }

    /**
     * Gives "1" when the event type is the alarm-out ON type and "0" for any other type.
     */
    private String getSirenStatus(EventMessage eventMessage) {
        int status = 0;
        if (eventMessage.getType() == EventConstant.EVENT_ALARMOUT.LT_ALARMOUT_ON.getType())
            status = 1;
        else
            status = 0;

        return String.valueOf(status);
    }

    private EventMessage controlSirenLight(String address, int port) {

        // eventType starts as ON and switches to OFF when the light word falls to the off branch
        // or the sound word is "off". For example, light "blink" with sound "off" sends light 2
        // and sound 0 as OFF, while light "on" with sound "sound3" sends 1 and 3 as ON.
        int eventType = EventConstant.EVENT_ALARMOUT.LT_ALARMOUT_ON.getType();

        byte lightValue;
        byte soundValue = 0x00;
        if (this.light.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.LIGHT_ON)) {
            lightValue = this._LIGHT_ON;
        } else if (this.light.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.LIGHT_BLINK)) {
            lightValue = this._LIGHT_BLINK;
        } else {
            // Any word other than "on" or "blink", including "off" and typos, turns the light off.
            lightValue = this._LIGHT_OFF;
            eventType = EventConstant.EVENT_ALARMOUT.LT_ALARMOUT_OFF.getType();
        }

        // A sound word matching none of the six leaves soundValue at 0 and does not change
        // eventType.
        if (this.sound.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.SOUND_OFF)) {
            soundValue = this._SOUND_OFF;
            eventType = EventConstant.EVENT_ALARMOUT.LT_ALARMOUT_OFF.getType();
        } else if (this.sound.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.SOUND1)) {
            soundValue = this._SOUND_1;
        } else if (this.sound.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.SOUND2)) {
            soundValue = this._SOUND_2;
        } else if (this.sound.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.SOUND3)) {
            soundValue = this._SOUND_3;
        } else if (this.sound.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.SOUND4)) {
            soundValue = this._SOUND_4;
        } else if (this.sound.trim().toLowerCase(java.util.Locale.ENGLISH).equals(this.SOUND5)) {
            soundValue = this._SOUND_5;
        }


        // A blocking network call: up to 3 s to connect and up to 7 s per read, with up to ten
        // write-and-read rounds.
        RESULT result = SirenLightController.control(this.sirenUID, address, port, lightValue, soundValue);

        logger.info("siren-light action do siren[{}], light[{}], sound[{}], result[{}]", this.sirenUID, this.light, this.sound, result.getDescription());

        // Build Event
        if (result == RESULT.SUCCESS) {
            long time = System.currentTimeMillis();
            // Event with a random UUID id, the alarm-out source name and type, the computed ON/OFF
            // type, the siren ids, and one timestamp used for both time fields.
            EventMessage event = new EventMessage(
                    UUID.randomUUID().toString(),
                    161,
                    EventConstant.EVENT_SOURCE.EST_ALARMOUT.toString(),
                    eventType,
                    0,
                    2,
                    EventConstant.EVENT_SOURCE.EST_ALARMOUT.getType(),
                    this.sirenUID, this.sirenPID, time, time);

            return event;

        } else if (result == RESULT.NOT_CONNECTED || result == RESULT.SOCKET_ERROR) {
            // NOT_CONNECTED and SOCKET_ERROR map to the external-connection code, and the
            // remaining failures map to WORKFLOW_ACTION_FAIL below.
            throw new TSMException(TSMException.Code.WORKFLOW_ACTION_EXTERNAL_CONNECTION_ERROR);

        } else if (result == RESULT.NOT_FOUND_INFORMATION || result == RESULT.FAIL
                || result == RESULT.DATABASE_ERROR || result == RESULT.WRONG_OPERATION_TYPE) {
            throw new TSMException(TSMException.Code.WORKFLOW_ACTION_FAIL);

        }

        // Reached only when result matches none of the listed values.
        return null;
    }

}
