/*
 * Writes a batch of log messages with plain JDBC batch inserts on whichever thread runs it. First
 * it inserts the message rows, then the parameter and related-event child rows keyed by each
 * message's guid. Child rows are written only for messages whose insert reported affected rows. A
 * missing guid is generated and stored on the message before its row is written, so the child rows
 * carry the same key. The run is timed and its throughput logged.
 */
package com.allemex.tsm.service.log;

import com.allemex.tsm.configuration.StopWatch;
import com.allemex.tsm.domain.LogMessage;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class LoggingThread implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger("sm.performance");
    private final JdbcTemplate jdbcTemplate;
    /**
     * Read by index inside the batch setter, and its size sets the batch size, so it must not
     * change while run executes.
     */
    private final List<LogMessage> logs;

    public LoggingThread(JdbcTemplate jdbcTemplate, List<LogMessage> logs) {
        this.jdbcTemplate = jdbcTemplate;
        this.logs = logs;
    }

    /**
     * 27 columns and 27 placeholders; insertLogs sets parameters 1 to 27 in this same column
     * order, so both must change together.
     */
    private static final String INSERT_LOG_MESSAGE = "" +
            "INSERT INTO ssm_log_message(" +
            "guid" +
            ", confirm_date_time" +
            ", confirm_time" +
            ", detection_date_time" +
            ", detection_time" +
            ", log_category" +
            ", log_explanation" +
            ", log_sub_type" +
            ", log_type" +
            ", occurrence_time" +

            ", status" +
            ", registered_date_time" +
            ", source_group" +
            ", source_group_name" +
            ", source_ip_address" +
            ", source_name" +
            ", sourcepname" +
            ", source_parent_system_uuid" +
            ", source_pid" +
            ", source_system_uuid" +
            ", source_type_name" +
            ", source_uid" +
            ", user_description" +
            ", user_group_uid" +
            ", user_id" +
            ", user_keyword" +
            ", user_uid" +

            ")" +
            "VALUES (" +
            "?, ?, ?, ?, ?" +
            "        ,?, ?, ?, ?, ?" +
            "        ,?" +
            "        ,?, ?, ?, ?" +
            "        ,?, ?, ?, ?" +
            "        ,?, ?, ?" +
            "        ,?" +
            "        ,?, ?, ?, ?"+
            ");";

    /**
     * One row per message parameter, linked by the message guid.
     */
    private static final String INSERT_LOG_PARAMS = "" +
            "INSERT INTO ssm_log_message_parameter(" +
            "        log_message_guid" +
            ", parameter_key" +
            ", parameter" +
            ")" +
            "VALUES (" +
            "?, ?, ?" +
            ");";

    /**
     * One row per related event guid, linked to the message guid.
     */
    private static final String INSERT_LOG_RELATED_EVENT = "" +
            "INSERT INTO ssm_log_message_related_event(" +
            "        log_message_guid" +
            ", related_event" +
            ")" +
            "VALUES (" +
            "?, ?" +
            ");";

    @Override
    public void run() {

        StopWatch stopWatch = new StopWatch("LoggingThread", StopWatch.LEVEL.info);

        List<LogMessage> insertedLogs = insertLogs();

        // Child inserts are skipped when no message row was inserted.
        if (insertedLogs.size() > 0) {

            insertParams(insertedLogs);
            insertRelatedEvents(insertedLogs);
        }

        stopWatch.stop(logs.size());

        // Throughput uses every message in the batch, not only those counted as inserted.
        logger.warn("logging TPS {}", logs.size() / (stopWatch.stop(logs.size()) / 1000.0));
    }

    private List<LogMessage> insertLogs() {

        // The setter is called once for each index from 0 to logs.size() minus 1, and the result
        // array lines up with those indexes.
        int[] results = jdbcTemplate.batchUpdate(INSERT_LOG_MESSAGE, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {

                LogMessage log = logs.get(i);
                // The guid is written back onto the message so that insertParams and
                // insertRelatedEvents use the same key as the message row.
                String guid = log.getGuid() != null ? log.getGuid() : UUID.randomUUID().toString();
                log.setGuid(guid);

                ps.setString(1, log.getGuid());
                // Each time is stored twice, as a timestamp column and as the raw long value.
                ps.setTimestamp(2, new Timestamp(log.getConfirmTime()), Calendar.getInstance());
                ps.setLong(3, log.getConfirmTime());
                ps.setTimestamp(4, new Timestamp(log.getDetectionTime()), Calendar.getInstance());
                ps.setLong(5, log.getDetectionTime());

                ps.setInt(6, log.getLogCategory());
                // Null strings are stored as empty strings in all the text columns.
                ps.setString(7, getString(log.getLogExplanation()));
                ps.setInt(8, log.getLogSubType());
                ps.setInt(9, log.getLogType());
                ps.setLong(10, log.getOccurrenceTime());

                ps.setInt(11, log.getStatus());
                // The registration time is the moment this row is filled in, not a value taken
                // from the message.
                ps.setTimestamp(12, new Timestamp(System.currentTimeMillis()), Calendar.getInstance());
                ps.setString(13, getString(log.getSourceGroup()));
                ps.setString(14, getString(log.getSourceGroupName()));
                ps.setString(15, getString(log.getSourceIpAddress()));

                ps.setString(16, getString(log.getSourceName()));
                ps.setString(17, getString(log.getSourcePName()));
                ps.setString(18, getString(log.getSourceParentSystemUuid()));
                ps.setString(19, getString(log.getSourcePid()));
                ps.setString(20, getString(log.getSourceSystemUuid()));

                ps.setString(21, getString(log.getSourceTypeName()));
                ps.setString(22, getString(log.getSourceUid()));
                ps.setString(23, getString(log.getUserDescription()));
                ps.setString(24, getString(log.getUserGroupUid()));
                ps.setString(25, getString(log.getUserId()));

                ps.setString(26, getString(log.getUserKeyword()));
                ps.setString(27, getString(log.getUserUid()));
            }

            private Date getDate(java.util.Date date) {
                return new Date(date != null ? date.getTime(): 0);
            }

            private String getString(String value) {
                return value != null ? value : "";
            }

            @Override
            public int getBatchSize() {
                return logs.size();
            }
        });

        // keep only the messages whose insert affected a row
        List<LogMessage> insertedLogs = new ArrayList<>();
        for ( int i=0; i<results.length; i++ ) {

            // JDBC's SUCCESS_NO_INFO (-2) is nonzero, so a driver that does not report counts
            // still has the message treated as inserted.
            if ( results[i] != 0 ) {
                insertedLogs.add(logs.get(i));
            }
        }

        return insertedLogs;
    }

    /**
     * Builds one (message guid, related guid) pair for each non-null related guid. For example,
     * message A with related [B, null, C] gives (A,B) and (A,C).
     */
    private void insertRelatedEvents(List<LogMessage> insertedLogs) {

        List<List<String>> relatedLogs = new ArrayList<>();
        for ( LogMessage insertedLog : insertedLogs ) {

            for ( String guid : insertedLog.getRelatedEvent()) {

                if ( guid != null ) {
                    relatedLogs.add(Arrays.asList(insertedLog.getGuid(), guid));
                }
            }
        }

        // No batch is sent when there are no pairs.
        if ( relatedLogs.size() > 0 ) {

            jdbcTemplate.batchUpdate(INSERT_LOG_RELATED_EVENT, new BatchPreparedStatementSetter() {

                @Override
                public void setValues(java.sql.PreparedStatement ps, int i) throws SQLException {

                    List<String> relatedLog = relatedLogs.get(i);
                    ps.setString(1, relatedLog.get(0));
                    ps.setString(2, relatedLog.get(1));
                }

                @Override
                public int getBatchSize() {
                    return relatedLogs.size();
                }
            });
        }
    }

    /**
     * Entries with a null key or value are dropped. For example, {k1=v1, k2=null} on message A
     * yields only (A, k1, v1).
     */
    private void insertParams(List<LogMessage> insertedLogs) {

        List<List<String>> params = new ArrayList<>();
        for ( LogMessage insertedLog : insertedLogs ) {

            for ( Map.Entry<String, String> entry : insertedLog.getParameter().entrySet() ) {

                if ( entry.getKey() != null && entry.getValue() != null ) {

                    params.add(Arrays.asList(insertedLog.getGuid(), entry.getKey(), entry.getValue()));
                }
            }
        }

        // No batch is sent when nothing is left after filtering.
        if ( params.size() > 0 ) {

            jdbcTemplate.batchUpdate(INSERT_LOG_PARAMS, new BatchPreparedStatementSetter() {

                @Override
                public void setValues(java.sql.PreparedStatement ps, int i) throws SQLException {

                    List<String> param = params.get(i);
                    ps.setString(1, param.get(0));
                    ps.setString(2, param.get(1));
                    ps.setString(3, param.get(2));

                }

                @Override
                public int getBatchSize() {
                    return params.size();
                }
            });

        }
    }
}
