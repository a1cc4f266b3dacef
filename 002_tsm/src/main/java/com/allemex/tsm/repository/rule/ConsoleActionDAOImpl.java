/*
 * Implements the console action operations over a connection taken from the scope at construction.
 * As written, no method runs SQL: the lookups leave the list untouched, and the insert and delete
 * return 0.
 */
package com.allemex.tsm.repository.rule;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.model.rule.ConsoleAction;

import java.sql.Connection;
import java.util.List;

public class ConsoleActionDAOImpl implements ConsoleActionDAO {

    Connection conn = null;


    public ConsoleActionDAOImpl(final ConnectionScope scope) {
        this.conn = scope.getConnection();
    }

    public static List<ConsoleAction> getAll() {
        return null;
    }

    @Override
    public void getAll(final long workItemId, final List<ConsoleAction> da) {
    }

    @Override
    public long insert(final ConsoleAction da) {
        return 0;
    }

    @Override
    public long delete(final long workItemId) {
        return 0;
    }
}
