/*
 * Wraps one JDBC connection with two flags, one for an open scope and one for an open transaction,
 * all guarded by the instance lock. A caller begins the scope and may begin a transaction, which
 * turns auto-commit off. It then ends the transaction to commit or aborts it to roll back.
 * endConnectionScope commits any open transaction first. Every end or abort closes the connection,
 * so the object cannot be reused after any of them.
 */
package com.allemex.tsm.connectionscope;

import com.allemex.tsm.model.exception.TSMException;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionScope {

    private Connection connection = null;

    private boolean isConnected = false;
    private boolean isTransaction = false;

    /**
     * Rejects null at once, unlike the no-argument constructor, which keeps whatever
     * DBUtil.connect returns, including null.
     */
    public ConnectionScope(Connection conn) throws TSMException {
        if (conn == null) {
            throw new TSMException(TSMException.Code.DATABASE_CONNECTION_FAIL);
        }
        connection = conn;
    }

    public ConnectionScope() throws TSMException {
        connection = DBUtil.connect();
    }

    public synchronized Connection getConnection() {
        return connection;
    }

    /**
     * Only sets the flag, because the connection already exists from construction.
     */
    public synchronized void beginConnectionScope() {
        isConnected = true;
    }

    public synchronized void endConnectionScope() throws TSMException {
        try {
            if (isTransaction == true) {
                endTransaction(); // set isTransaction to false
            }
            isConnected = false;
        } finally {
            close(connection);
        }
    }

    public synchronized void beginTransaction() throws TSMException {
        try {
            // Turning auto-commit off is what lets endTransaction commit and rollback take effect;
            // with auto-commit on, both skip their work.
            connection.setAutoCommit(false);
            isTransaction = true;
        } catch (SQLException e) {
            // connection is closed? or auto commit set fail
            throw new TSMException("Connection Set AutoCommit Fail", TSMException.Code.SQL_ERROR);
        }
    }

    public synchronized void abortTransaction() throws TSMException {
        try {
            // The flag is cleared before the rollback, so a failed rollback still leaves no
            // transaction marked, and the connection is closed either way.
            isTransaction = false;
            rollback(connection);
        } finally {
            close(connection);
        }
    }

    public synchronized void endTransaction() throws TSMException {
        try {
            isTransaction = false;
            // Commits only when auto-commit is off, since otherwise each statement was already
            // committed. On a commit failure it rolls back before raising SQL_ERROR.
            if (connection.getAutoCommit() == false) {
                connection.commit();
            }
        } catch (SQLException e) {
            rollback(connection);
            throw new TSMException("Connection Commit Fail", TSMException.Code.SQL_ERROR);
        } finally {
            close(connection);
        }
    }

    public synchronized boolean getTransaction() throws TSMException {
        return isTransaction;
    }

    public synchronized boolean getConnected() throws TSMException {
        return isConnected;
    }

    /**
     * Also clears isConnected, so getConnected reports false after any end or abort.
     */
    private synchronized void close(Connection conn) throws TSMException {
        isConnected = false;
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                throw new TSMException("Connection Close Fail", TSMException.Code.SQL_ERROR);
            }
        }
    }

    private synchronized void rollback(Connection conn) throws TSMException {
        try {
            // Skipped for auto-commit connections, where nothing is pending to undo.
            if (conn != null && conn.getAutoCommit() == false)
                conn.rollback();
        } catch (SQLException e) {
            throw new TSMException("Connection Rollback Fail", TSMException.Code.SQL_ERROR);
        }
    }
}
