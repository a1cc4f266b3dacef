/*
 * Defines the column names and SQL text for the event confirmation log table event_info_logging,
 * along with the operations an implementation performs with them. Implementations bind values to
 * these strings by position, so the placeholder order here and the binding order in the
 * implementation must change together. Reads use the FILEDS column list, which returns the param
 * hstore as two parallel arrays labelled key and value.
 */
package com.allemex.tsm.repository.log;

import com.allemex.tsm.model.event.EventMessage;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public interface ConfirmLogDAO {
	String TABLE_NAME = "event_info_logging";
	String ID = "id";
	String TYPE = "event_type";
	String SUBTYPE = "event_subtype";
	String MESSAGE = "message";
	String SOURCE_TYPE = "event_sourcetype";
	String SOURCE_ID = "source_id";
	String SOURCE_PID = "source_pid";
	String TIME_OCCURRENCE = "time_occurrence";
	String TIME_DETECTION = "time_detection";
	String META_INFO = "meta_info";
	String STATUS = "event_status";
	String RESULT = "event_result";
	String USER_ID = "user_id";
	String USER_UID = "user_uid";
	String RESULT_DESCRIPTION = "description";
	String TIME_STATUS_CHANGE = "time_change";
	String RESULTKEYWORD = "event_result";
	String TIME_REGISTER = "time_register";
	String PARAMETER = "param";
	/**
	 * Alias of TIME_DETECTION, so the detection time column is the one exposed as the indexed
	 * field.
	 */
	String INDEXED_FIELD = ConfirmLogDAO.TIME_DETECTION;

	DateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	String SQL_EXIST_EVENT_BY_ID =
		"SELECT EXISTS(SELECT 1 FROM event_info_logging WHERE id=?)";

	/**
	 * There are sixteen columns but seventeen placeholders, because the last two feed hstore(keys,
	 * values), which builds the param map from a text array of keys and a text array of values.
	 */
	String SQL_INSERT_CONFIRM_LOG =
		"INSERT INTO event_info_logging ("+
			"id, event_type, event_subtype, event_sourcetype, "+
			"source_id, source_pid, meta_info, time_occurrence, time_detection, time_change, "+
			"user_uid, user_id, event_status, event_result, description, param "+
		") VALUES "+
			"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, hstore(?,?))";

	/**
	 * akeys and avals split the param hstore into arrays in matching order, and the aliases key
	 * and value let a row reader pair them by index.
	 */
	public static final String FILEDS =
		"id, event_type, event_subtype, event_sourcetype, " +
		"source_id, source_pid, meta_info, time_occurrence, time_detection, time_change, " +
		"user_uid, user_id, event_status, event_result, description, akeys(param) AS key, avals(param) AS value";

	/**
	 * Both time placeholders take the same detection time, giving an inclusive window of 1000
	 * either side: 5000 matches time_detection 4000 through 6000 for the given id. The target
	 * table is event_info.
	 */
	String SQL_UPDATE_EVENT_INFO =
	  "UPDATE event_info " +
	  "SET " +
		  "event_status=?, " +
		  "event_result=?, " +
		  "user_uid=?, " +
		  "user_id=?, " +
		  "description=?, " +
		  "time_change=? " +
	  "WHERE " +
		  "(time_detection>=(?-1000) AND time_detection<=(?+1000)) AND " +
		  "id=?";

	String SQL_SELECT_EVENT_INFO_BY_ID =
		String.format("SELECT %s FROM event_info_logging WHERE id=?", FILEDS);

	String SQL_SELECT_ONE_EVENT_INFO_BY_ID =
		String.format("SELECT %s FROM event_info_logging WHERE id=? LIMIT 1", FILEDS);

	/**
	 * This is a half-open window, with an inclusive lower bound and an exclusive upper bound,
	 * unlike the two-sided inclusive window of the update statement.
	 */
	String SQL_SELECT_ONE_EVENT_INFO_BY_ID_AND_DETECT_TIME =
		 String.format("SELECT %s FROM event_info_logging " +
				"WHERE time_detection>=? AND time_detection<? AND id=? LIMIT 1", FILEDS);

	String SQL_DROP_CONFIRM_LOG_TABLE =
		"DROP TABLE IF EXISTS %s";

	String SQL_DELETE_EVENT_AT_LEGACY_EVENT_TABLE =
		"DELETE FROM event_info_legacy WHERE (? - time_detection)/(60*60*24*1000) >= ? ";

	/**
	 * Age in days is the first placeholder (current milliseconds) minus time_detection, divided by
	 * 86,400,000 milliseconds per day, and is compared against the second placeholder.
	 */
	String SQL_DELETE_EXPIRED_EVENT_EXACTLY_AT_EVENT_TABLE =
		"DELETE FROM event_info WHERE (? - time_detection)/(60*60*24*1000) >= ? ";

	String SQL_DELETE_EXPIRED_CONFIRM_LOG =
		"DELETE FROM event_info_logging WHERE time_detection+ ? < ?";

	String SQL_DELETE_EXPIRED_CONFIRM_LOG_BY_REG_TIME =
		"DELETE FROM event_info_logging WHERE time_register < ?";

	String SQL_IS_EXIST_TABLE_WITH_NAME =
		"SELECT count(*) AS num FROM information_schema.tables " +
		"WHERE table_schema='public' AND table_type='BASE TABLE' AND table_name = ?";

	/**
	 * Table and index names are filled in with String.format because identifiers cannot be bound
	 * as statement parameters.
	 */
	String SQL_CLUSTERING =
		"CLUSTER VERBOSE %s USING %s";

	String SQL_EXIST_USER_ID =
		"SELECT count(*) AS result FROM \"User\" WHERE \"UserName\" = ?";
	String SQL_VACUUM =
		"vacuum (analyze) event_info_logging";
	
	boolean existEventInfo (String id) throws SQLException;
	EventMessage selectOneEventInfo(String id) throws SQLException;
	EventMessage selectOneEventInfoWithTime (String id, long detectTime) throws SQLException;
	String insertEvent(EventMessage eventMessage) throws SQLException;
	EventMessage updateLog( EventMessage event)throws SQLException;

	List<EventMessage> selectEventInfo(String id) throws SQLException;

	void deleteExpiredConfirmLog (long expiredDay) throws SQLException;
	void clustering() throws SQLException;

	void vacuumTable() throws SQLException;
}
