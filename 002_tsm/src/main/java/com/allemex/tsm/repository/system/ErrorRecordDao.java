/*
 * Declares the SQL and operations for a PostgreSQL table that logs failed web service calls as a
 * status code, a URI and a check time; callers check for the table, create it when it is missing,
 * then insert rows.
 */
package com.allemex.tsm.repository.system;

import java.sql.SQLException;

public interface ErrorRecordDao {

    String CHECK_WEBSERVICEERROR_TABLE = "select count(*) from pg_tables where tablename='recorderror'";
    String CREATE_WEBSERVICEERROR_TABLE = "create table recorderror (" +
            "error_status bigint, " +
            "error_uri character varying(64), " +
            "check_time timestamp without time zone)";
    String INSERT_WEBSERVICEERROR_INFO = "insert into recorderror " +
            "(error_status, error_uri, check_time) values(?,?,?)";

    boolean checkWebServiceErrorTableExist() throws SQLException,Exception;

    void createWebServiceErrorTable() throws SQLException,Exception;

    void insertWebServiceErrorInfo(int errorStatus, String errorUri) throws SQLException,Exception;

}
