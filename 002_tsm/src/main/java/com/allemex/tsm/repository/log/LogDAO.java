package com.allemex.tsm.repository.log;

import com.allemex.tsm.model.event.EventMessage;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 이벤트 관련된 DAO Interface
 *
 */
public interface LogDAO {

    public final static String TABLE_NAME = "event_info";
    public final static String ID = "id";
    public final static String TYPE = "event_type";
    public final static String TYPE_ID = "event_type_id";
    public final static String SUBTYPE = "event_subtype";
    public final static String SOURCE_TYPE = "event_sourcetype";
    public final static String SOURCE_ID = "source_id";
    public final static String SOURCE_PID = "source_pid";
    public final static String TIME_OCCURRENCE = "time_occurrence";
    public final static String TIME_DETECTION = "time_detection";
    public final static String META_INFO = "meta_info";
    public final static String STATUS = "event_status";
    /**
     * This matches the literal event_status=2 used in SQL_COUNT_OF_OPENED_EVENT.
     */
    public final static String STATUS_NEW = "2";
    public final static String USER_UID = "user_uid";
    public final static String USER_ID = "user_id";
    public final static String RESULTKEYWORD = "event_result";
    public final static String RESULT_DESCRIPTION = "description";
    public final static String TIME_STATUS_CHANGE = "time_change";
    public final static String TIME_REGISTER = "time_register";
    public final static String PARAMETER = "param";
    /**
     * This is the same column as TIME_DETECTION, and it is the column the time-window conditions
     * rely on.
     */
    public static final String INDEXED_FIELD = "time_detection";

    /**
     * Shared by every user of this interface. SimpleDateFormat keeps mutable state, so it must not
     * be used from several threads at once.
     */
    public final static DateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    static final String SQL_CREATE_EVENT_INFO_TABLE = "{? = call create_event_info_table(?)}";
    static final String SQL_EXIST_EVENT_BY_ID = "SELECT EXISTS(SELECT 1 FROM event_info WHERE id=?)";
    /**
     * The event is matched by id and by a time_detection window of ±1000 ms around the given time,
     * which lets the time_detection index narrow the search. For example, 1,700,000,000,000
     * matches 1,699,999,999,000 to 1,700,000,001,000. Bind order is status, result, user_uid,
     * user_id, description, time_change, the detection time twice, then id.
     */
    static final String SQL_UPDATE_EVENT_INFO = "UPDATE event_info SET "+STATUS+"=?, "+RESULTKEYWORD+"=?, "+USER_UID+"=?"+", "+USER_ID+"=?, " +
            ""+RESULT_DESCRIPTION+"=?, "+TIME_STATUS_CHANGE+"=?" + " WHERE (time_detection>=(?-1000) AND time_detection<=(?+1000)) AND "+ID+"=?";
    /**
     * param is an hstore column. akeys/avals return its keys and values as two parallel arrays, so
     * readers must use the columns "key" and "value".
     */
    public final static String FILEDS = ID + ", " + TYPE + ", " + TYPE_ID + ", " + SUBTYPE + ", " + SOURCE_TYPE + ", "
            + SOURCE_ID + ", " + SOURCE_PID + ", " + META_INFO+ ", " + TIME_OCCURRENCE+ ", " + TIME_DETECTION + ", "
            + TIME_STATUS_CHANGE + ", " + USER_UID + ", " + USER_ID + ", " + STATUS + ", " + RESULTKEYWORD + ", "
            + RESULT_DESCRIPTION + ", akeys(" + PARAMETER + ") AS key, avals(" + PARAMETER + ") AS value" ;
    /**
     * %s takes a table name through String.format, because identifiers cannot be bound as JDBC
     * parameters.
     */
    static final String SQL_CHECK_TABLE_IS_EMPTY = "SELECT count(*) FROM %s";
    /**
     * Table names are sorted by name, descending. event_info_logging is excluded, and at most 90
     * names are returned.
     */
    static final String SQL_RECENT_EVENT_TABLE_NAME = "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_name LIKE 'event_info_%' AND table_name != 'event_info_logging' ORDER BY table_name DESC LIMIT 90";
    static final String SQL_SELECT_EVENT_INFO_BY_ID = "SELECT "+FILEDS+" FROM event_info WHERE id=?";
    static final String SQL_SELECT_ONE_EVENT_INFO_BY_ID = "SELECT " +FILEDS+
            " FROM event_info WHERE id=? LIMIT 1";
    static final String SQL_SELECT_TOP_EVENT_INFO = "SELECT " +FILEDS+
            " FROM %s WHERE event_sourcetype NOT IN (1000, 2000) ORDER BY time_detection DESC Limit ?";
    static final String SQL_GET_RECENT_EVENT_TABLE_NAME = "{call get_recent_event_table_name(?)}";
    static final String SQL_SELECT_ONE_EVENT_INFO_BY_ID_AND_DETECT_TIME = "SELECT " +FILEDS+
            " FROM event_info WHERE time_detection>=? AND time_detection<? AND id=? LIMIT 1";
    static final String SQL_DROP_EVENT_INFO= "DROP TABLE IF EXISTS %s";
    static final String SQL_CHECK_LEGACY_EVENT_TABLE_EXIST = "SELECT table_name FROM information_schema.tables WHERE table_schema='public' AND table_type='BASE TABLE' AND table_name like 'event_info_legacy'";
    /**
     * The age in days is (now - time_detection) / 86,400,000. Bind the current time in ms first,
     * then the day limit. For example, 259,200,000 ms old equals 3 days.
     */
    static final String SQL_DELETE_EVENT_AT_LEGACY_EVENT_TABLE = "DELETE FROM event_info_legacy WHERE (? - time_detection)/(60*60*24*1000) >= ? ";
    static final String SQL_DELETE_EXPIRED_EVENT_EXACTLY_AT_EVENT_TABLE = "DELETE FROM event_info WHERE time_register < ?";
    static final String SQL_CHECK_LEGACY_EVENT_TABLE_HAS_NO_DATA = "SELECT count(*) AS num FROM event_info_legacy";
    static final String SQL_DROP_LEGACY_EVENT_TABLE = "DROP TABLE event_info_legacy";
    /**
     * Bind the retention span first, then the current time. A row is deleted when time_detection +
     * span < now.
     */
    static final String SQL_DELETE_EXPIRED_EVENT = "DELETE FROM event_info WHERE time_detection+ ? < ?";
    static final String SQL_DELETE_EXPIRED_EVENT_BY_REG_TIME = "DELETE FROM %s WHERE time_register < ?";
    static final String SQL_IS_EXIST_TABLE_WITH_NAME= "SELECT count(*) AS num FROM information_schema.tables WHERE table_schema='public' AND table_type='BASE TABLE' AND table_name = ?";
    /**
     * The table and index names are formatted in, because CLUSTER accepts no bind parameters.
     */
    static final String SQL_CLUSTERING = "CLUSTER VERBOSE %s USING %s";
    static final String SQL_EXIST_USER_ID = "SELECT count(*) AS result FROM \"User\" WHERE \"UserName\" = ?";
    static final String SQL_VACUUM = "vacuum (analyze) event_info";
    static final String SQL_GET_PARENT_UUID = " select uuid from request where status = 1 ";
    static final String SQL_COUNT_OF_OPENED_EVENT = "SELECT event_sourcetype, source_id, COUNT(*) FROM event_info WHERE event_status=2 GROUP BY event_sourcetype,source_id";
    /**
     * This counts yesterday's events by type. The window runs from midnight yesterday (inclusive)
     * to midnight today (exclusive), both converted to epoch milliseconds in the server's time
     * zone.
     */
    static final String SQL_ANALYSIS_YESTERDAY_EVENT_BY_TYPE = "INSERT INTO analysis_event_by_type(date, event_type, count)( SELECT (current_date - integer '1') AS date, event_type, count(*) AS count FROM event_info " +
            "WHERE " +
            "  time_detection < EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp))) * 1000 AND time_detection >= EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp - interval '1day'))) * 1000 " +
            "GROUP BY event_type)";
    /**
     * This uses the same yesterday window as the by-type query, and skips rows where location is
     * 0.
     */
    static final String SQL_ANALYSIS_YESTERDAY_EVENT_BY_LOCATION = "INSERT INTO analysis_event_by_location(date, location, count)( SELECT (current_date - interval '1day') AS date, location, count(*) AS count FROM " +
            "event_info WHERE " +
            " location != 0 AND time_detection < EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp ))) * 1000 AND time_detection >= EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp - interval '1day'))) * 1000 GROUP BY location)";

    /**
     * There are 17 columns but 18 placeholders: the last two feed hstore() to build param. The
     * table name goes in through %s.
     */
    public final static String SQL_INSERT_EVENT_INFO = "INSERT INTO %s (id, event_type, event_type_id, event_subtype, event_sourcetype, source_id, source_pid, meta_info, time_occurrence, time_detection, time_change, user_uid, user_id, event_status, event_result, description, param ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, hstore(?,?))";
    /**
     * Event information 테이블에 대해 vacuum 수행
     *
     *
     * @exception SQLException SQL 예외
     */
    void vacuumTable() throws SQLException;

    /**
     * Event ID와 동일한 Record가 있는지 확인
     *
     * @param id 이벤트 ID
     * @return    해당 이벤트 ID에 대한 존재 여부 true/false
     * @exception SQLException SQL 예외
     */
    boolean existEventInfo(String id) throws SQLException;

    /**
     * 이벤트 정보를 반환
     *
     * @param id 이벤트 ID
     * @return  해당 이벤트 ID에 대한 이벤트 메시지
     * @exception SQLException SQL 예외
     */
    public EventMessage selectOneEventInfo(String id) throws SQLException;

    public EventMessage selectOneEventInfoWithTime(String id, long detectTime) throws SQLException;

    /**
     * Event Information을 DB에 저장
     *
     * @param event 이벤트 정보가 저장되어 있는 오브젝트(EventMessage)
     * @return 이벤트 ID
     * @exception SQLException SQL 예외
     */
    public String insertEvent(EventMessage event) throws SQLException;

    /**
     * Event Information을 DB에 저장하나 입력 파라미터는 이벤트 리스트 형태임.
     *
     * @param list 이벤트 정보 리스트
     * @exception SQLException SQL 예외
     */
    public void insertEventList(List<EventMessage> list) throws SQLException;

    /**
     * 이벤트를 업데이트
     *
     * @param event 업데이트할 이벤트 정보
     * @return 이벤트 메시지
     * @exception SQLException SQL 예외
     */
    public EventMessage updateEvent(EventMessage event) throws SQLException;

    /**
     * 이벤트 정보를 반환
     *
     * @param status 이벤트 상태
     * @return 해당 이벤트 상태의 모든 이벤트 메시지 리스트
     * @exception SQLException SQL 예외
     */
    public List<EventMessage> selectEventInfo(String status) throws SQLException;

    public void deleteExpiredLog(final long registerTime) throws SQLException;

    /**
     * 데이터 클러스터링 수행
     */
    public void clustering() throws SQLException;

    /**
     * Device에서 생성한 타임스탬프에 TimeZone 보정을 적용한 시간을 반환한다.
     *
     * @param deviceTime Device에서 생성한 이벤트의 타임스탬프를 받음
     * @param offset TimeZone에 대한 값을 받음
     * @return Calendar 객체 반환
     * @exception SQLException : SQL 예외
     */
    Calendar getDeviceLocalTime(final long deviceTime, final long offset) throws SQLException;

    Boolean isRegisterdUserID(final String userID) throws SQLException;

    Map<Integer, Integer> getOpenedEvent(final String source) throws SQLException;

    /**
     * 이벤트 정보를 반환　상위 10개
     *
     * @return 이벤트 메시지 리스트
     * @exception SQLException SQL 예외
     */
    List<EventMessage> selectTop10EventInfo(final int lastYear) throws SQLException;
}
