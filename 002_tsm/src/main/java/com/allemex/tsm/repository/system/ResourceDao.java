/*
 * Holds the PostgreSQL statements and operations for a table of process resource samples: a pid,
 * memory, CPU use and the time each sample was taken. Callers check for and create the table,
 * insert samples, read the latest pid and summary figures, and clear all rows.
 */
package com.allemex.tsm.repository.system;

import java.sql.SQLException;

public interface ResourceDao {
    String CHECK_RESOURCE_TABLE = "select count(*) from pg_tables where tablename='resources'";

    String CREATE_RESOURCE_TABLE = "create table resources (" +
            "pid bigint, " +
            "memory bigint, " +
            "cpu double precision, " +
            "checktime timestamp without time zone)";

    String INSERT_RESOURCE_INFO = "insert into resources " +
            "(pid, memory, cpu, checktime) values(?,?,?,?)";

    /**
     * The newest row by check time gives the pid of the last sample; an empty table yields no row.
     */
    String SELECT_CURRENT_PID = "select pid from resources order by checktime desc limit 1";

    /**
     * Casting to numeric lets round take a scale of 2, e.g. samples 1.0, 2.0 and 2.5 average to
     * 1.83.
     */
    String SELECT_AVERAGE_CPU = "select round(cast(avg(cpu) as numeric), 2) as average_cpu from resources";
    String SELECT_AVERAGE_MEMORY = "select round(cast(avg(memory) as numeric), 2) as average_memory from resources";

    String SELECT_MAX_CPU = "select max(cpu) as max_cpu from resources";
    String SELECT_MAX_MEMORY = "select max(memory) as max_memory from resources";

    String DELETE_RESOURCE_INFO = "delete from resources";

    boolean checkResouceTableExist() throws SQLException;

    void createResouceTable() throws SQLException;

    long getCurrentPid() throws SQLException;

    double getAverageCpu() throws SQLException;

    double getAverageMemory() throws SQLException;

    double getMaxCpu() throws SQLException;

    long getMaxMemory() throws SQLException;

    void insertResourceInfo(long pid, long memory, double cpu) throws SQLException;

    void deleteResourceInfo() throws SQLException;
}
