/*
 * Implements the resource-sample table operations against one JDBC connection obtained from a
 * ConnectionScope when the object is built. Every method prepares one statement from the
 * interface's constants, runs it, reads at most the first row, and closes the result set and
 * statement in a finally block, leaving the connection open. Read methods start from zero, so a
 * missing row or an SQL NULL comes back as 0.
 */
package com.allemex.tsm.repository.system;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.model.common.Common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ResourceDaoImpl implements ResourceDao {

    /**
     * Shared by all methods; it comes from the scope, and none of them closes it.
     */
    private Connection conn = null;

    public ResourceDaoImpl(ConnectionScope scope) {
        conn = scope.getConnection();
    }

    @Override
    public boolean checkResouceTableExist() throws SQLException {
        int count = 0;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(CHECK_RESOURCE_TABLE);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // PostgreSQL labels the count(*) column "count"; a table name found once gives 1
                // and true, none gives 0 and false.
                count = (int)rs.getLong("count");
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        if (1 == count) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void createResouceTable() throws SQLException {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(CREATE_RESOURCE_TABLE);
            pstmt.executeUpdate();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }

    @Override
    public void insertResourceInfo(long pid, long memory, double cpu) throws SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        // Truncated to whole seconds: 123456 ms becomes 123000 ms before it is bound.
        Timestamp checkTime = new Timestamp((System.currentTimeMillis()/1000) * 1000);
        try {
            pstmt = conn.prepareStatement(INSERT_RESOURCE_INFO);
            // Parameter order matches the column list in INSERT_RESOURCE_INFO: pid, memory, cpu,
            // checktime.
            pstmt.setLong(1, pid);
            pstmt.setLong(2, memory);
            pstmt.setDouble(3, cpu);
            // A null Calendar leaves time-zone conversion to the driver's default.
            pstmt.setTimestamp(4, checkTime, null);
            pstmt.executeUpdate();
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
    }

    @Override
    public long getCurrentPid() throws SQLException {
        long pid = 0L;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(SELECT_CURRENT_PID);
            rs = pstmt.executeQuery();
            // With no samples stored the query returns no row and 0 is returned.
            if (rs.next()) {
                pid = rs.getLong("pid");
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return pid;
    }

    @Override
    public double getAverageCpu() throws SQLException {
        double averageCpu = 0.0;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(SELECT_AVERAGE_CPU);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // avg over an empty table still gives one row, holding NULL, which getDouble reads
                // as 0.0.
                averageCpu = rs.getDouble("average_cpu");
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return averageCpu;
    }

    @Override
    public double getAverageMemory() throws SQLException {
        double averageCpu = 0.0;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(SELECT_AVERAGE_MEMORY);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // The rounded memory average is read as double, so a two-decimal value such as
                // 1536.5 is kept, unlike the long used for the maximum.
                averageCpu = rs.getDouble("average_memory");
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return averageCpu;
    }

    @Override
    public double getMaxCpu() throws SQLException {
        double averageCpu = 0.0;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(SELECT_MAX_CPU);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // max returns a single row even when the table is empty; NULL then reads as 0.0.
                averageCpu = rs.getDouble("max_cpu");
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return averageCpu;
    }

    @Override
    public long getMaxMemory() throws SQLException {
        long averageCpu = 0L;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(SELECT_MAX_MEMORY);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // memory is a bigint column, so the maximum is read directly as long.
                averageCpu = rs.getLong("max_memory");
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return averageCpu;
    }

    @Override
    public void deleteResourceInfo() throws SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(DELETE_RESOURCE_INFO);
            // Removes every sample, with no where clause; the table itself stays, so later inserts
            // need no recreate.
            pstmt.executeUpdate();
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }

    }
}
