/*
 * Message body for an announcement, holding its date and ID as strings under the keys
 * AnnouncementDate and AnnouncementID. The date is kept as text, and no parsing or format check
 * happens here.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "announcementDate",
        "announcementID"
})
@JsonRootName("MsgAnnouncement")
public class MsgAnnouncement {

    @JsonProperty("AnnouncementDate")
    protected String announcementDate;
    @JsonProperty("AnnouncementID")
    protected String announcementID;

    public String getAnnouncementDate() {
        return announcementDate;
    }

    public void setAnnouncementDate(String value) {
        this.announcementDate = value;
    }

    public String getAnnouncementID() {
        return announcementID;
    }

    public void setAnnouncementID(String value) {
        this.announcementID = value;
    }
}
