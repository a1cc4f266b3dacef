/*
 * Holds one object-update event: two numeric command codes plus up to four nested payloads, a
 * device, a camera, an alarm input and an alarm output, each bound to its own JSON name. Fields
 * are reached by JAXB directly and by plain getters and setters that do no checking, so any
 * payload missing from the message stays null.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 업데이트 객체 이벤트 정보 입니다.
 *
 * MQ 업데이트 객체이벤트 수신 시 장치객체의 여러 속성들과 대응되는 데이터 모델입니다.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "command",
    "subCommand",
    "mqDevice",
    "mqCamera",
    "mqAlarmIn",
    "mqAlarmOut"
})
@JsonRootName("UpdateObjectEvent")
public class UpdateObjectEvent {

    // Command and SubCommand are kept as long, so 64-bit values from the message fit without
    // truncation.
    @JsonProperty("Command")
    protected long command;

    @JsonProperty("SubCommand")
    protected long subCommand;

    // Nothing here requires any of the four payloads to be set; callers must null-check each
    // before use.
    @JsonProperty("MQDevice")
    protected MQDevice mqDevice;

    @JsonProperty("MQCamera")
    protected MQCamera mqCamera;

    @JsonProperty("MQAlarmIn")
    protected MQAlarmIn mqAlarmIn;

    @JsonProperty("MQAlarmOut")
    protected MQAlarmOut mqAlarmOut;

    public long getCommand() {
        return command;
    }


    public void setCommand(long value) {
        this.command = value;
    }


    public long getSubCommand() {
        return subCommand;
    }


    public void setSubCommand(long value) {
        this.subCommand = value;
    }


    public MQDevice getMQDevice() {
        return mqDevice;
    }


    public void setMQDevice(MQDevice value) {
        this.mqDevice = value;
    }


    public MQCamera getMQCamera() {
        return mqCamera;
    }


    public void setMQCamera(MQCamera value) {
        this.mqCamera = value;
    }


    public MQAlarmIn getMQAlarmIn() {
        return mqAlarmIn;
    }


    public void setMQAlarmIn(MQAlarmIn value) {
        this.mqAlarmIn = value;
    }


    public MQAlarmOut getMQAlarmOut() {
        return mqAlarmOut;
    }


    public void setMQAlarmOut(MQAlarmOut value) {
        this.mqAlarmOut = value;
    }

}
