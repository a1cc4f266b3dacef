/*
 * Rule persistence operations that take the connection scope on each call instead of holding a
 * connection, inserting one rule or loading all rules.
 */
package com.allemex.tsm.repository.rule;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.model.rule.CEPRule;

import java.sql.SQLException;
import java.util.List;

public interface CEPRuleDAOService {
    public void insert(final ConnectionScope scope, CEPRule workflow) throws SQLException;

    public List<CEPRule> selectAll(final ConnectionScope scope) throws SQLException;

}
