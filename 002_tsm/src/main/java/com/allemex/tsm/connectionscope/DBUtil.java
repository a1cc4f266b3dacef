/*
 * Static holder for the application's DataSource and a few process-wide flags, with helpers that
 * open connections and probe the database. setDataSource must be called before any connect or
 * checkStatus call. Pool failures are logged and show up as a null connection or a false status
 * rather than an exception.
 */
package com.allemex.tsm.connectionscope;

import com.allemex.tsm.model.common.Common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUtil {
    private static final Logger logger = LoggerFactory.getLogger(DBUtil.class.getName());

    private static boolean databaseConnectionStatus = false;

    private static DataSource ds = null;
    private static boolean isReady = false;

    public static boolean isReady() {
        return isReady;
    }

    public static void setReady(boolean val) {
        isReady = val;
    }

    public static void setDataSource(DataSource dataS) {
        ds = dataS;
    }

    public static Connection connect() {
        // stack[0] is getStackTrace and stack[1] is this method, so stack[2] is the caller whose
        // class and method are logged.
        Thread thread = Thread.currentThread();
        StackTraceElement[] stack = thread.getStackTrace();

        logger.debug("[DB_CONNECTION] Get from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());

        // Connections from this overload have auto-commit off, so callers must commit or roll back
        // themselves.
        Connection conn = connect(false);
        if (conn == null) {
            // Builds a trail of every frame as "Class.method - " so the log shows who asked for
            // the connection.
            StringBuilder stackString = new StringBuilder();
            for (StackTraceElement stackElement : stack) {
                stackString.append(stackElement.getClassName() + "." + stackElement.getMethodName() + " - ");
            }

            logger.error("DB connection is null, check the DB from {}", stackString);
        }
        return conn;
    }

    /**
     * Returns null when the pool throws. If getConnection succeeds but setAutoCommit throws, the
     * connection is still returned with its auto-commit setting unchanged.
     */
    public static Connection connect(boolean autoCommit) {
        Connection conn = null;
        try {
            conn = ds.getConnection();
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            logger.error(e.toString());
        }

        return conn;
    }

    public static boolean checkStatus() {
        boolean status = true;

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = connect(false);
        if (conn == null) {
            return false;
        }
        try {
            // A "select 1" round trip counts as healthy; an empty result or any SQLException gives
            // false. The finally block closes the result set, statement and connection on every
            // path, including the return from the catch.
            pstmt = conn.prepareStatement("select 1");
            rs = pstmt.executeQuery();
            if (rs.next() == false) {
                status = false;
            }
            pstmt.close();
            conn.close();
        } catch (SQLException e) {
            logger.error("Check Status Fail");
            return false;
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error(e.toString());
            }
        }

        return status;
    }


    public static DataSource getDS() {
        return ds;
    }

    /**
     * database connection status set
     *
     * @param connStatus
     */
    public static void setDatabaseConnectionStatus(boolean connStatus) {
        DBUtil.databaseConnectionStatus = connStatus;
    }

    /**
     * An instance method reading a static flag, so callers need a DBUtil instance to use it.
     */
    public boolean getDatabaseConnectionStatus() {
        return DBUtil.databaseConnectionStatus;
    }

}
