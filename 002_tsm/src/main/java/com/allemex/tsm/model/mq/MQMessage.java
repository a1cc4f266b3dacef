/*
 * Envelope pairing any message body with a type string for JSON output. setType keeps the enum and
 * its string form in step, while the enum itself is marked @JsonIgnore, so only mesgType and
 * message reach the JSON.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class MQMessage {

    private Object message;
    private String mesgType;
    @JsonIgnore
    private MessageType type;

    /**
     * Must not be given null, because it reads the type name at once; DB_UPDATE_MSG sets mesgType
     * to DBUpdateMsg.
     */
    public void setType(MessageType type) {
        this.type = type;
        mesgType = type.getMessageType();
    }

    public Object getMessage() {
        return message;
    }

    public String getMesgType() {
        return mesgType;
    }

    public MessageType getType() {
        return type;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    /**
     * Sets only the string and leaves type untouched, so a message read from JSON has a null type.
     */
    public void setMesgType(String mesgType) {
        this.mesgType = mesgType;
    }

    public enum MessageType {
        DB_UPDATE_MSG("DBUpdateMsg");

        String type;

        MessageType(String type) {
            this.type = type;
        }

        public String getMessageType() {
            return type;
        }
    }
}
