/*
 * Persists one event log type as a row of ssm_log_type, with its federated system identifiers kept
 * in a separate element table. Besides plain accessors, it derives a four-step severity from the
 * numeric priority. It also converts itself into two other models: an EventType web model with an
 * attached EventTypeMetaInfo for display settings, and a FederationEventFilter for a given system
 * and status. Both converters build fresh objects from the current field values on every call, so
 * they reflect any setter calls made before them.
 */
package com.allemex.tsm.domain;

import com.allemex.tsm.model.eventtype.EventType;
import com.allemex.tsm.model.eventtype.EventTypeMetaInfo;
import com.allemex.tsm.model.federation.event.FederationEventFilter;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ssm_log_type")
public class LogType {
    /**
     * Level codes for the level column; the values run 0, 1, 3 with no 2, and getLogTypeWebModel
     * passes the stored level to EventType.setType unchanged.
     */
    public static final int LEVEL_INTERNAL = 0;
    public static final int LEVEL_CUSTOM = 1;
    public static final int LEVEL_AUDIT = 3;

    @Id
    private int id;

    @Column(nullable = false)
    private int category;
    @Column(nullable = false)
    private int level;
    /**
     * Non-null and unique in the table, so the database rejects a second log type saved with an
     * existing extkey.
     */
    @Column(nullable = false, unique = true)
    private String extkey;

    private String name;
    private String explanation;
    private String description;


    /**
     * New instances start at FILTER_USE (1); the value is copied unchanged into the web model's
     * filter.
     */
    private int filter = FILTER_USE;
    public static final int FILTER_NOT_USE = 0;
    public static final int FILTER_USE = 1;
    public static final int FILTER_WHEN_EVENT_ACTION = 2;

    private String color = "white";
    private int display = 1;
    private int usedEventAction;
    private int unitType;
    /**
     * The default priority of 5 maps to Medium in getSeverity, since 5 is not below 3 but is below
     * 6.
     */
    private int priority = 5;
    /**
     * Held as a Boolean wrapper, so setFederated(null) stores null; new instances start at false.
     */
    private Boolean federated = false;

    public Boolean isFederated() {
        return federated;
    }

    public void setFederated(Boolean federated) {
        this.federated = federated;
    }

    /**
     * Returns the same live set as getFederatedSystemUid, so changes made through it change the
     * entity's collection.
     */
    public Set<String> getFederatedSystemUuid() {
        return federatedSystemUid;
    }

    public void setFederatedSystemUid(Set<String> federatedSystemUid) {
        this.federatedSystemUid = federatedSystemUid;
    }

    /**
     * getSeverity checks these values from Low upward and uses each one as an exclusive upper
     * bound; Critical's value is never compared, and Critical is the fallback.
     */
    public enum SEVERITY_NAME {
        Critical(Integer.MAX_VALUE),
        High(10),
        Medium(6),
        Low(3);

        int value;

        int getValue() {
            return value;
        }

        SEVERITY_NAME(int value) {
            this.value = value;
        }
    }

    /**
     * Priority below 3 gives Low, 3 to 5 gives Medium, 6 to 9 gives High, and 10 or more gives
     * Critical. For example, 6 fails the tests against 3 and 6 and passes value < 10, giving High.
     * Negative priorities fall into Low.
     */
    public SEVERITY_NAME getSeverity() {
        Integer value = this.priority;
        if (value < SEVERITY_NAME.Low.getValue()) {
            return SEVERITY_NAME.Low;
        } else if (value < SEVERITY_NAME.Medium.getValue()) {
            return SEVERITY_NAME.Medium;
        } else if (value < SEVERITY_NAME.High.getValue()) {
            return SEVERITY_NAME.High;
        } else {
            return SEVERITY_NAME.Critical;
        }
    }
    /**
     * Stored in table ssm_log_type_federated_system_guid and fetched eagerly along with the log
     * type; as a Set it holds no duplicate identifiers.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "ssm_log_type_federated_system_guid")
    private Set<String> federatedSystemUid = new HashSet<>();
    private Boolean relatedWithLocation = false;

    /**
     * Maps level to type, id to value and category to source, and copies name, filter,
     * description, explanation and extkey directly. Unit type, color, display, used event action,
     * priority and the location flag go into a new EventTypeMetaInfo attached to the result.
     */
    public EventType getLogTypeWebModel() {
        EventType logTypeWebModel = new EventType();
        logTypeWebModel.setType(this.getLevel());
        logTypeWebModel.setValue(this.getId());
        logTypeWebModel.setName(this.getName());
        logTypeWebModel.setSource(this.getCategory());
        logTypeWebModel.setFilter(this.getFilter());
        logTypeWebModel.setDescription(this.getDescription());
        logTypeWebModel.setExplanation(this.getExplanation());
        logTypeWebModel.setExtkey(this.getExtkey());
        EventTypeMetaInfo logTypeMetaInfo = new EventTypeMetaInfo();
        logTypeMetaInfo.setUnitType(this.getUnitType());
        logTypeMetaInfo.setColor(this.getColor());
        logTypeMetaInfo.setDisplay(this.getDisplay());
        logTypeMetaInfo.setUsedEventAction(this.getUsedEventAction());
        logTypeMetaInfo.setPriority(this.getPriority());
        logTypeMetaInfo.setRelatedLocation(this.getRelatedWithLocation());
        logTypeWebModel.setEventTypeMetaInfo(logTypeMetaInfo);

        return logTypeWebModel;
    }

    /**
     * Id becomes the event code and category becomes the source, while systemUuid and status come
     * from the caller; the setters are chained on the new filter.
     */
    public FederationEventFilter getFederationEventFilter(String systemUuid, int status) {
        FederationEventFilter federationEventFilter = new FederationEventFilter();
        federationEventFilter.setStatus(status)
                .setEventCode(this.getId())
                .setName(this.getName())
                .setSource(this.getCategory())
                .setSystemUuid(systemUuid);
        return federationEventFilter;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public int getLevel() {
        return level;
    }

    public String getExtkey() {
        return extkey;
    }

    public String getName() {
        return name;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getDescription() {
        return description;
    }

    public int getFilter() {
        return filter;
    }

    public String getColor() {
        return color;
    }

    public int getDisplay() {
        return display;
    }

    public int getUsedEventAction() {
        return usedEventAction;
    }

    public int getUnitType() {
        return unitType;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the same field as isFederated.
     */
    public Boolean getFederated() {
        return federated;
    }

    public Set<String> getFederatedSystemUid() {
        return federatedSystemUid;
    }

    public Boolean getRelatedWithLocation() {
        return relatedWithLocation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExtkey(String extkey) {
        this.extkey = extkey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setUsedEventAction(int usedEventAction) {
        this.usedEventAction = usedEventAction;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRelatedWithLocation(Boolean relatedWithLocation) {
        this.relatedWithLocation = relatedWithLocation;
    }
}
