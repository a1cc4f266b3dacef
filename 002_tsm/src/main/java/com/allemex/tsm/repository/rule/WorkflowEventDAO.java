/*
 * Declares the columns of the table that links events to rule work items, and the SQL over it.
 * Callers can find which work items match an incoming event's type and source, and can load,
 * insert, update or delete a work item's events.
 */
package com.allemex.tsm.repository.rule;

import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.rule.RuleEvent;
import com.allemex.tsm.model.rule.RuleEventList;

import java.sql.SQLException;
import java.util.List;

public interface WorkflowEventDAO {
    public final static String TABLE_NAME = "ssm_event";


    public final static String WORKITEM_ID = "event_action_id";
    public final static String COMPLEX_EVENT_ID = "complex_event_id";
    public final static String SOURCE_ID = "event_source_id";
    public final static String TYPE = "event_type";
    public final static String SEQUENCE = "sequence";

    /**
     * Matches on both event type and source ID and returns the type with each work item ID, so one
     * event can map to several work items.
     */
    static final String SQL_SELECT_WORKFLOW_ID_BY_EVENT = "SELECT " +
            TYPE + ", " +
            WORKITEM_ID +
            " FROM "+ TABLE_NAME +
            " WHERE "+ TYPE+ "=? " +
            "AND "+ SOURCE_ID +"=?";
    static final String SQL_INSERT = "INSERT INTO "+ TABLE_NAME +
            "("+ WORKITEM_ID + ", " + COMPLEX_EVENT_ID + ", " + SOURCE_ID + ", "  + SEQUENCE + ", "  + TYPE + ")  " +
            "VALUES (?, ?, ?, ?, ?)";
    /**
     * Keyed only by the work item ID, so every row of that work item receives the same source,
     * type and sequence.
     */
    static final String SQL_UPDATE = "UPDATE "+ TABLE_NAME +
            " SET "+ SOURCE_ID + "=?, "+ TYPE +"=?, " + SEQUENCE+"=? " +
            " WHERE "+ WORKITEM_ID +"=?";
    static final String SQL_SELECT_ALL = "SELECT * FROM "+ TABLE_NAME +
            " WHERE "+ WORKITEM_ID +" = ? ORDER BY "+SEQUENCE;
    static final String SQL_DELETE_BY_WORKITEM = "DELETE FROM "+ TABLE_NAME +
            " WHERE "+ WORKITEM_ID +"=?";

    long getAll(long workItemId, RuleEventList actions) throws SQLException;

    List<Long> getWorkflowIDByEvent(EventMessage event) throws SQLException;

    void insert(RuleEvent action) throws SQLException;

    void update(RuleEvent action) throws SQLException;

    public long delete(long workItemId) throws SQLException;
}
