/*
 * Declares the trigger table's column names and the SQL for reading, deleting, updating and
 * inserting triggers, one at a time, all at once or by owning rule ID. All statements are built
 * from the column constants and bind their parameters by position.
 */
package com.allemex.tsm.repository.rule;

import com.allemex.tsm.model.rule.CEPTrigger;

import java.sql.SQLException;
import java.util.List;

public interface CEPRuleTriggerDAO {
    public final static String TABLE_NAME = "event_action_triggers";
    public final static String WORKFLOW_ID = "event_action_rule_id";
    public final static String ID = "trigger_id";
    public final static String SOURCE = "source";
    public final static String SOURCE_TYPE = "source_type";
    public final static String TYPE = "types";
    public final static String SEQUENCE = "sequence";

    /**
     * Uses *, so rows must be read by column name.
     */
    static final String SQL_SELECT_ALL = "SELECT * FROM "+ TABLE_NAME ;
    static final String SQL_SELECT_BY_ID = "SELECT * FROM "+ TABLE_NAME +
            " WHERE "+ ID +"= ?";
    static final String SQL_SELECT_BY_WORKFLOW_ID = "SELECT * FROM "+ TABLE_NAME +
            " WHERE "+ WORKFLOW_ID + "= ?";
    static final String SQL_DELETE_ALL = "DELETE FROM "+ TABLE_NAME ;
    static final String SQL_DELETE_BY_ID = "DELETE FROM "+ TABLE_NAME +
            " WHERE "+ ID +"= ?";
    static final String SQL_DELETE_BY_WORKFLOW = "DELETE FROM "+ TABLE_NAME +
            " WHERE "+ WORKFLOW_ID + "= ?";
    /**
     * Update binds source, source type, types and sequence, then the trigger ID; the rule ID is
     * left unchanged.
     */
    static final String SQL_UPDATE_BY_ID = "UPDATE "+ TABLE_NAME +
            " SET "+ SOURCE + "=?, "+ SOURCE_TYPE + "=?, "+TYPE+"=?, "+SEQUENCE+"=? WHERE "+ ID +"= ?";
    /**
     * The insert column order puts sequence before types, the reverse of the update, so an
     * implementation must bind the two positions differently: rule ID, trigger ID, source, source
     * type, sequence, types.
     */
    static final String SQL_INSERT = "INSERT INTO "+ TABLE_NAME +
            "("+WORKFLOW_ID+", " + ID +", " + SOURCE + ", " + SOURCE_TYPE + ", " + SEQUENCE + ", " + TYPE +") " +
            "VALUES (?, ?, ?, ?, ?, ?)";

    List<CEPTrigger> selectAll() throws SQLException;

    CEPTrigger select(final String id) throws SQLException;

    public void delete(String id) throws SQLException;

    public void deleteAll() throws SQLException;

    public void deleteByWorkflowID(final String workflowId) throws SQLException;

    public CEPTrigger update(CEPTrigger workflowAct) throws SQLException;

    public void insert(CEPTrigger workflowAct) throws SQLException;

    public List<CEPTrigger> selectByWorkflowID(final String workflowId) throws SQLException;

}
