/*
 * Runs the error-table statements from its interface over one JDBC connection taken from a
 * ConnectionScope at construction. Each method prepares its statement, executes it and closes it
 * in a finally block, so statements are released even when execution throws. The connection itself
 * is left open for the scope to manage.
 */
package com.allemex.tsm.repository.system;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.model.common.Common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ErrorRecordDaoImpl implements ErrorRecordDao{

    private Connection conn = null;

    public ErrorRecordDaoImpl(ConnectionScope scope) {
        conn = scope.getConnection();
    }

    @Override
    public boolean checkWebServiceErrorTableExist() throws SQLException,Exception {
        int count = 0;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(CHECK_WEBSERVICEERROR_TABLE);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // PostgreSQL labels an unnamed count(*) column "count"; the value is read as long
                // and narrowed to int.
                count = (int)rs.getLong("count");
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        // Only a count of exactly 1 means present; 0, or a match in several schemas, returns
        // false.
        if (1 == count) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void createWebServiceErrorTable() throws SQLException,Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(CREATE_WEBSERVICEERROR_TABLE);
            pstmt.executeUpdate();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }

    @Override
    public void insertWebServiceErrorInfo(int errorStatus, String errorUri) throws SQLException,Exception {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        // Milliseconds are dropped, e.g. 123456 ms becomes 123000 ms, so stored times fall on
        // whole seconds.
        Timestamp checkTime = new Timestamp((System.currentTimeMillis()/1000) * 1000);
        try {
            pstmt = conn.prepareStatement(INSERT_WEBSERVICEERROR_INFO);
            pstmt.setLong(1, (long)errorStatus);
            pstmt.setString(2, errorUri);
            pstmt.setTimestamp(3, checkTime, null);
            pstmt.executeUpdate();
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
    }
}
