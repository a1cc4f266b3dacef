/*
 * Maps rows of the rule action table to CEPAction objects and back using JDBC prepared statements.
 * The connection is taken once from the scope at construction and shared by every call. Each
 * method opens its statement, and its result set if it has one, and closes them in a finally block
 * through Common, leaving the connection itself open. Both list queries and the single-row lookup
 * share one row reader, so the column-to-field mapping lives in one place.
 */
package com.allemex.tsm.repository.rule;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.domain.SsmRuleAction;
import com.allemex.tsm.model.common.Common;
import com.allemex.tsm.model.rule.CEPAction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CEPRuleActionDAOImpl implements CEPRuleActionDAO {

    /**
     * Shared by all methods and never closed here; its lifetime belongs to the scope that supplied
     * it.
     */
    Connection conn = null;

   public CEPRuleActionDAOImpl(final ConnectionScope scope) {
        this.conn = scope.getConnection();
    }

    @Override
    public List<CEPAction> selectAll() throws SQLException {
        List<CEPAction> workflowActionList = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement(SQL_SELECT_ALL);
            rs = pstmt.executeQuery();
            workflowActionList = _readWorkflowActionList(rs);
        } finally {
            // The result set is closed before its statement, and both closes run even when the
            // query or the row mapping throws.
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }

        return workflowActionList;
    }

    @Override
    public CEPAction select(final String id) throws SQLException {
        CEPAction workflowAction = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement(SQL_SELECT_BY_ID);
            pstmt.setString(1, id);
            rs = pstmt.executeQuery();
            // Only the first matching row is read; with no match the method returns null rather
            // than throwing.
            if (rs.next()) {
                workflowAction = _readWorkflowAction(rs);
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }

        return workflowAction;
    }

    @Override
    public void delete(final String id) throws SQLException {
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(SQL_DELETE_BY_ID);
            pstmt.setString(1, id);
            // Deleting an ID that has no row affects nothing and raises no error.
            pstmt.execute();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }

    @Override
    public void deleteByWorkflowID(final String id) throws SQLException {
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(SQL_DELETE_BY_WORKFLOW);
            pstmt.setString(1, id);
            pstmt.execute();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }

    @Override
    public void deleteAll() throws SQLException {
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(SQL_DELETE_ALL);
            pstmt.execute();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }

    @Override
    public CEPAction update(final CEPAction cepAction) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(SQL_UPDATE_BY_ID);
            // The action is stored as its toString text, which must match a constant name for the
            // reader's valueOf to load it back.
            pstmt.setString(1, cepAction.getAction().toString());
            pstmt.setLong(2, cepAction.getActuatorType());
            pstmt.setString(3, cepAction.getParameter());
            pstmt.setString(4, cepAction.getId());
            pstmt.execute();
        } finally {
            Common.closePreparedStatement(pstmt);
        }

        // Returns the same object it was given, whether or not any row matched the ID.
        return cepAction;
    }


    @Override
    public void insert(final CEPAction cepAction) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(SQL_INSERT);
            // Binding order follows the column list in SQL_INSERT: rule ID, action ID, action,
            // actuator type, parameter.
            pstmt.setString(1, cepAction.getEventActionRuleId());
            pstmt.setString(2, cepAction.getId());
            pstmt.setString(3, cepAction.getAction().toString());
            pstmt.setLong(4, cepAction.getActuatorType());
            pstmt.setString(5, cepAction.getParameter());
            pstmt.execute();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }

    private List<CEPAction> _readWorkflowActionList(ResultSet rs) throws SQLException {
        // Always returns a list, which is empty when the query yields no rows.
        List<CEPAction> workflowActionList = new ArrayList<CEPAction>();

        while(rs.next()) {
            CEPAction workflowAction = _readWorkflowAction(rs);
            workflowActionList.add(workflowAction);
        }

        return workflowActionList;
    }

    private CEPAction _readWorkflowAction(ResultSet rs) throws SQLException {
        CEPAction workflowAction = new CEPAction();
        workflowAction.setEventActionRuleId(rs.getString(CEPRuleActionDAO.RULE_ID));
        workflowAction.setId(rs.getString(CEPRuleActionDAO.ACTION_ID));
        String actionType = rs.getString(CEPRuleActionDAO.ACTION_NAME);
        // valueOf throws IllegalArgumentException if the stored text is not an SMActionType
        // constant name, and NullPointerException if the column is NULL, so one bad row fails the
        // whole query.
        SsmRuleAction.SMActionType type = SsmRuleAction.SMActionType.valueOf(actionType);
        workflowAction.setAction(type);
        // getLong returns 0 for a NULL actuator type.
        workflowAction.setActuatorType(rs.getLong(ACTUATOR_TYPE));
        workflowAction.setParameter(rs.getString(CEPRuleActionDAO.PARAMETER));
        return workflowAction;
    }

    @Override
    public List<CEPAction> selectByWorkflowID(final String workflowID) throws SQLException {
        List<CEPAction> workflowActionList = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement(SQL_SELECT_BY_WORKFLOW_ID);
            pstmt.setString(1, workflowID);
            rs = pstmt.executeQuery();
            // Returns all actions of one rule, or an empty list when the rule has none.
            workflowActionList = _readWorkflowActionList(rs);
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }

        return workflowActionList;
    }

}
