/*
 * Records one logged event in ssm_log_message. It holds category, type and subtype codes, a status
 * value, and occurrence, detection and confirm times. It also names the source device and its
 * group, the acting user, related event ids and a free key/value parameter map. Callers fill it
 * through setters or putParam, the PrePersist callback stamps registeredDateTime, and getWebModel
 * turns a stored row into an EventMessage, scaling millisecond timestamps down to seconds.
 * STATUS_NAME maps each status constant to a display label.
 */
package com.allemex.tsm.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.allemex.tsm.model.event.EventMessage;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * The five indexes name columns, not fields, so renaming detectionTime, occurrenceTime, userId,
 * status or sourceGroup, or changing the naming strategy, has to be matched in these columnList
 * entries.
 */
@Entity
@Table(name = "ssm_log_message", indexes = {
        @Index(name = "ssm_log_detectime_index", columnList = "detectionTime"),
        @Index(name = "ssm_log_occurtime_index", columnList = "occurrenceTime"),
        @Index(name = "ssm_log_userid_index", columnList = "userId"),
        @Index(name = "ssm_log_status_index", columnList = "status"),
        @Index(name = "ssm_log_sourcegroup_index", columnList = "sourceGroup")
})
public class LogMessage {
    @GenericGenerator(name = "SmUuidGenerator", strategy = "com.allemex.tsm.configuration.SmUuidGenerator")
    @GeneratedValue(generator = "SmUuidGenerator")
    @Id
    @ApiModelProperty(value = "Unique id of the log. Data type is UTF-8 encoded GUID.")
    private String guid;

    @ApiModelProperty(value = "2nd category of the log")
    private int logType;
    @ApiModelProperty(value = "3rd category of the log")
    private int logSubType;
    @ApiModelProperty(value = "1st category of the log")
    private int logCategory;
    @ApiModelProperty(value = "Detailed description of the log")
    private String logExplanation;
    // Holds one of the CMS_ constants below; nothing here rejects other values.
    @ApiModelProperty(value = "Status of the log. 1-CMS_LOG, 2-CMS_NEW, 4-CMS_TRANSFER, 16-CMS_CONFIRM, 32-CMS_CLOSE")
    private int status;
    // Stored as given; getWebModel reads 11- to 13-digit values as milliseconds and passes the
    // rest through as seconds.
    @ApiModelProperty(value = "Occurrence time of the log. It is logged when event is occurred at the Device")
    private long occurrenceTime;
    @ApiModelProperty(value = "Detection time. It is logged when event is delivered into SystemManager.")
    private long detectionTime;
    // Not derived from detectionTime; the Date and long forms are set separately, so a caller that
    // sets one must set the other to keep them in step.
    @ApiModelProperty(value = "Detection time. It is encoded as string. ")
    private Date detectionDateTime;
    @ApiModelProperty(value = "Confirm time of the log")
    private long confirmTime;
    @ApiModelProperty(value = "Confirm time of the log. It is encoded as string")
    private Date confirmDateTime;

    @ApiModelProperty(value = "Regisered time of the log. ")
    private Date registeredDateTime;

    @ApiModelProperty(value = "Unique id of the source device. It is expressed with GUID.")
    private String sourceUid;
    @ApiModelProperty(value = "Name of the source device.")
    private String sourceName;
    @ApiModelProperty(value = "Type of the source device.")
    private String sourceTypeName;
    @ApiModelProperty(value = "Ip address of the source device.")
    private String sourceIpAddress;
    @ApiModelProperty(value = "Unique id of the source device's parent device. It is expressed with GUID ")
    private String sourcePid;
    @ApiModelProperty(value = "Name of parent device")
    private String sourcePName;
    @ApiModelProperty(value = "SystemManager's id assigning the source device. ")
    private String sourceSystemUuid;
    @ApiModelProperty(value = "Parent SystemManager's id")
    private String sourceParentSystemUuid;
    @ApiModelProperty(value = "Group or Site guid assigning the source device")
    private String sourceGroup;
    @ApiModelProperty(value = "Group or Site name assigning the source device")
    private String sourceGroupName;

    @ApiModelProperty(value = "User's guid generating event")
    private String userUid;
    // This readable id, not userUid, is what getWebModel sends as the event's userID and what the
    // userId index covers.
    @ApiModelProperty(value = "User's human redable id generating event")
    private String userId;
    @ApiModelProperty(value = "UserGroup's guid of the user")
    private String userGroupUid;
    @ApiModelProperty(value = "Keyword that user write")
    private String userKeyword;
    @ApiModelProperty(value = "Description that user write")
    private String userDescription;

    // Both collections load eagerly, so getWebModel can still read parameter after the entity
    // leaves its session; each lives in its own table keyed by this log's guid.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "ssm_log_message_related_event")
    private List<String> relatedEvent = new ArrayList<String>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "ssm_log_message_parameter")
    private Map<String, String> parameter = new HashMap<String, String>();

    // The status codes are distinct powers of two, and getWebModel copies the stored number
    // unchanged.
    public static final int CMS_LOG = 1;
    public static final int CMS_NEW = 2;
    public static final int CMS_TRANSFER = 4;
    public static final int CMS_CONFIRM = 16;
    public static final int CMS_CLOSE = 32;

    // Public and mutable, filled once by the static block; a status not among the five constants
    // gives null from get.
    public static Map<Integer, String> STATUS_NAME = new HashMap<Integer, String>();
    static {
        STATUS_NAME.put(CMS_LOG, "Log");
        STATUS_NAME.put(CMS_NEW, "New");
        STATUS_NAME.put(CMS_TRANSFER, "Transfered");
        STATUS_NAME.put(CMS_CONFIRM, "Confirmed");
        STATUS_NAME.put(CMS_CLOSE, "Closed");
    }

    // Creates the map first when it is null, for example after setParameter(null), then stores the
    // pair; an existing key is overwritten. Returning this allows chaining such as putParam("a",
    // "1").putParam("b", "2").
    public LogMessage putParam(String key, String value) {
        if (getParameter() == null)
            setParameter(new HashMap<String, String>());

        getParameter().put(key, value);
        return this;
    }

    // JsonIgnore stops Jackson from treating this getter as a webModel property, which would build
    // a new EventMessage on every serialization; Transient keeps JPA from mapping it.
    @JsonIgnore
    @Transient
    public EventMessage getWebModel() {
        // Only the fields set below are copied; source and group names, IP address, system ids,
        // user and group uids, related events and the Date fields are not part of the result.
        EventMessage event = new EventMessage();
        event.setType(getLogType());
        event.setStatus(getStatus());
        // Each time goes through convertTimeToSecond, so a stored 1500000000000 comes out as
        // 1500000000 while 1500000000 passes through.
        event.setDetectionTime(convertTimeToSecond(getDetectionTime()));
        event.setOccurrenceTime(convertTimeToSecond(getOccurrenceTime()));
        event.setConfirmTime(convertTimeToSecond(getConfirmTime()));

        event.setId(getGuid());
        event.setSourceID(getSourceUid());
        event.setSourceParentID(getSourcePid());
        event.setResultDescription(getUserDescription());
        event.setResultKeyword(getUserKeyword());
        event.setUserID(getUserId());
        // Three fields are renamed on the way: logCategory becomes sourceType, logSubType becomes
        // subType and sourceGroup becomes siteId.
        event.setSourceType(getLogCategory());
        event.setSubType(getLogSubType());
        event.setExplanation(getLogExplanation());
        event.setSiteId(getSourceGroup());
        // A null map is skipped, so the event simply has no parameters; otherwise entries are
        // added one by one in the map's iteration order, which a HashMap does not fix.
        if (getParameter() != null) {
			for (Map.Entry<String, String> entry : getParameter().entrySet()) {
				event.addParameter(entry.getKey(), entry.getValue());
			}
		}
        return event;
    }

    @JsonIgnore
    @Transient
    private long convertTimeToSecond(long time) {
        // Values below zero are clamped to 0 rather than passed on.
        if (time < 0) {
            return 0;
        }

        // Zero returns early as 0. Values strictly above ten nines and below thirteen nines, that
        // is 11 to 13 digits, are read as milliseconds and cut to seconds by integer division:
        // 1500000000999 gives 1500000000. A 10-digit value, 9999999999 itself, and anything of 13
        // nines or more are returned unchanged.
        if (time == 0) {
            return time;
        } else if ((time > 9999999999L) && (time < 9999999999999L)) {
            return time/1000;
        }
        return time;
    }

    // Runs before the INSERT is issued, so this timestamp is part of that insert.
    @PrePersist
    private void postPersist() {
        // Only this PrePersist hook sets the field, so later updates keep the first value, and a
        // value passed to setRegisteredDateTime before the first save is replaced.
        this.registeredDateTime = new Date();
    }

    public String getGuid() {
        return guid;
    }

    public int getLogType() {
        return logType;
    }

    public int getLogSubType() {
        return logSubType;
    }

    public int getLogCategory() {
        return logCategory;
    }

    public String getLogExplanation() {
        return logExplanation;
    }

    public int getStatus() {
        return status;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public long getDetectionTime() {
        return detectionTime;
    }

    public Date getDetectionDateTime() {
        return detectionDateTime;
    }

    public long getConfirmTime() {
        return confirmTime;
    }

    public Date getConfirmDateTime() {
        return confirmDateTime;
    }

    public Date getRegisteredDateTime() {
        return registeredDateTime;
    }


    public String getSourceUid() {
        return sourceUid;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public String getSourceIpAddress() {
        return sourceIpAddress;
    }

    public String getSourcePid() {
        return sourcePid;
    }

    public String getSourcePName() {
        return sourcePName;
    }

    public String getSourceSystemUuid() {
        return sourceSystemUuid;
    }

    public String getSourceParentSystemUuid() {
        return sourceParentSystemUuid;
    }

    public String getSourceGroup() {
        return sourceGroup;
    }

    public String getSourceGroupName() {
        return sourceGroupName;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserGroupUid() {
        return userGroupUid;
    }

    public String getUserKeyword() {
        return userKeyword;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public List<String> getRelatedEvent() {
        return relatedEvent;
    }

    // Returns the live map, so callers may put into it directly; it can be null after
    // setParameter(null), which putParam and getWebModel both handle.
    public Map<String, String> getParameter() {
        return parameter;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setLogSubType(int logSubType) {
        this.logSubType = logSubType;
    }

    public void setLogCategory(int logCategory) {
        this.logCategory = logCategory;
    }

    public void setLogExplanation(String logExplanation) {
        this.logExplanation = logExplanation;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOccurrenceTime(long occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }

    public void setDetectionTime(long detectionTime) {
        this.detectionTime = detectionTime;
    }

    public void setDetectionDateTime(Date detectionDateTime) {
        this.detectionDateTime = detectionDateTime;
    }

    public void setConfirmTime(long confirmTime) {
        this.confirmTime = confirmTime;
    }

    public void setConfirmDateTime(Date confirmDateTime) {
        this.confirmDateTime = confirmDateTime;
    }

    public void setRegisteredDateTime(Date registeredDateTime) {
        this.registeredDateTime = registeredDateTime;
    }

    public void setSourceUid(String sourceUid) {
        this.sourceUid = sourceUid;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceTypeName(String sourceTypeName) {
        this.sourceTypeName = sourceTypeName;
    }

    public void setSourceIpAddress(String sourceIpAddress) {
        this.sourceIpAddress = sourceIpAddress;
    }

    public void setSourcePid(String sourcePid) {
        this.sourcePid = sourcePid;
    }

    public void setSourcePName(String sourcePName) {
        this.sourcePName = sourcePName;
    }

    public void setSourceSystemUuid(String sourceSystemUuid) {
        this.sourceSystemUuid = sourceSystemUuid;
    }

    public void setSourceParentSystemUuid(String sourceParentSystemUuid) {
        this.sourceParentSystemUuid = sourceParentSystemUuid;
    }

    public void setSourceGroup(String sourceGroup) {
        this.sourceGroup = sourceGroup;
    }

    public void setSourceGroupName(String sourceGroupName) {
        this.sourceGroupName = sourceGroupName;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserGroupUid(String userGroupUid) {
        this.userGroupUid = userGroupUid;
    }

    public void setUserKeyword(String userKeyword) {
        this.userKeyword = userKeyword;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public void setRelatedEvent(List<String> relatedEvent) {
        this.relatedEvent = relatedEvent;
    }

    public void setParameter(Map<String, String> parameter) {
        this.parameter = parameter;
    }

}
