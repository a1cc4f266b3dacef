/*
 * Declares the table and column names of the rule action table, the SQL built from them, and the
 * lookups, deletes, update and insert an implementation runs against it. Every statement is
 * assembled from the column constants, so renaming a constant changes the SQL text too. Parameters
 * are bound by position, in the order the columns appear in each statement.
 */
package com.allemex.tsm.repository.rule;

import com.allemex.tsm.model.rule.CEPAction;

import java.sql.SQLException;
import java.util.List;

public interface CEPRuleActionDAO {

    public final static String TABLE_NAME = "event_action_actions";
    public final static String RULE_ID = "event_action_rule_id";
    public final static String ACTION_ID = "action_id";
    public final static String ACTION_NAME = "action";
    public final static String ACTUATOR_TYPE = "actuator_type";
    public final static String PARAMETER = "parameter";

    /**
     * Selects every column with *, so readers must fetch values by column name rather than by
     * position.
     */
    static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    static final String SQL_SELECT_BY_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + ACTION_ID + "= ?";
    static final String SQL_SELECT_BY_WORKFLOW_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + RULE_ID + "= ?";
    static final String SQL_DELETE_ALL = "DELETE FROM " + TABLE_NAME;
    static final String SQL_DELETE_BY_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + ACTION_ID + "= ?";
    static final String SQL_DELETE_BY_WORKFLOW = "DELETE FROM " + TABLE_NAME + " WHERE " + RULE_ID + "= ?";
    /**
     * Parameters bind the action, actuator type and parameter, then the action ID in the WHERE
     * clause. The owning rule ID is never changed by an update.
     */
    static final String SQL_UPDATE_BY_ID = "UPDATE "+ TABLE_NAME +
            " SET "+ ACTION_NAME + "=?, "+ ACTUATOR_TYPE +"=?, "+ PARAMETER + "=? WHERE "+ ACTION_ID +"= ?";
    static final String SQL_INSERT = "INSERT INTO "+ TABLE_NAME+
            "(" +
                RULE_ID + ", " +
                ACTION_ID+ ", " +
                ACTION_NAME + ", " +
                ACTUATOR_TYPE + ", " +
                PARAMETER +
            ") " +
            "VALUES (?, ?, ?, ?, ?)";

    List<CEPAction> selectAll() throws SQLException;

    CEPAction select(final String id) throws SQLException;

    public List<CEPAction> selectByWorkflowID(final String workflowId) throws SQLException;

    public void delete(final String id) throws SQLException;

    public void deleteAll() throws SQLException;

    public void deleteByWorkflowID(final String workflowId) throws SQLException;

    public CEPAction update(CEPAction cepAction) throws SQLException;

    public void insert(CEPAction cepAction) throws SQLException;



}
