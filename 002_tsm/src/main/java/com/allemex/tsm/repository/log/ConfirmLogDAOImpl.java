/*
 * Runs the confirmation-log SQL over one JDBC connection taken from a ConnectionScope when the
 * object is built. Each method prepares a statement, binds values by position and closes its
 * result set and statement in finally through the Common helpers. Every read maps rows through
 * _readEvent, which expects the FILEDS labels, including the key and value arrays. Expiry runs
 * from deleteExpiredConfirmLog through _deleteEventHistory and getDateBefore to
 * deleteEventByRegisterTime. clustering targets a date-suffixed table named for yesterday.
 */
package com.allemex.tsm.repository.log;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.model.common.Common;
import com.allemex.tsm.model.event.EventMessage;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmLogDAOImpl implements ConfirmLogDAO {
	/*******************************************************************************
	 *	FIELD DEFINITION
	 ******************************************************************************/
	private static final Logger logger = LoggerFactory.getLogger(ConfirmLogDAOImpl.class.getName());
	/**
	 * This logger, named print.sql, receives SQL text and bound values at debug level.
	 */
	private static final Logger sqlLogger = LoggerFactory.getLogger("print.sql");

	/**
	 * Every method shares this connection, and this class never closes it.
	 */
	Connection conn = null;

	/*******************************************************************************
	 *	METHOD DEFINITION
	 ******************************************************************************/

	/**
	 *  desc : dao 생성자
	 *
	 *  @param  	ConnectionScope 연결이 식별된 connection
	 */
	public ConfirmLogDAOImpl(ConnectionScope scope){
		// The connection is fetched once here, so every later call uses the same connection from
		// the scope.
		this.conn = scope.getConnection();
	}

	@Override
	public boolean existEventInfo (String id) throws SQLException {
		// The result stays false if the query returns no row.
		boolean result=false;
		PreparedStatement pstmt=null;
		ResultSet rs=null;

		try {
			pstmt = conn.prepareStatement(SQL_EXIST_EVENT_BY_ID);
			pstmt.setString(1, id);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				// EXISTS returns a single boolean column, which is read by position.
				result = rs.getBoolean(1);
			}
			pstmt.close();
		} finally {
			Common.closeResultSet(rs);
			Common.closePreparedStatement(pstmt);
		}
		return result;
	}

	@Override
	public EventMessage selectOneEventInfo(String id) throws SQLException{
		EventMessage event = null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;

		try {
			pstmt = conn.prepareStatement(SQL_SELECT_ONE_EVENT_INFO_BY_ID);
			pstmt.setString(1, id);
			rs = pstmt.executeQuery();
			// LIMIT 1 means this loop runs at most once, and the method returns null when no row
			// matches.
			while(rs.next()) {
				event = this._readEvent(rs);
			}
		} finally {
			Common.closeResultSet(rs);
			Common.closePreparedStatement(pstmt);
		}
		return event;
	}

	@Override
	public EventMessage selectOneEventInfoWithTime (String id, long detectTime) throws SQLException {
		EventMessage event = null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;

		try {
			pstmt = conn.prepareStatement(SQL_SELECT_ONE_EVENT_INFO_BY_ID_AND_DETECT_TIME);
			// The window is [detectTime-1000, detectTime+1000): detectTime 5000 matches 4000 up
			// to, but not including, 6000.
			pstmt.setLong(1, detectTime-1000);
			pstmt.setLong(2, detectTime+1000);
			pstmt.setString(3, id);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				event = this._readEvent(rs);
			}
		} finally {
			Common.closeResultSet(rs);
			Common.closePreparedStatement(pstmt);
		}
		return event;
	}

	@Override
	public List<EventMessage> selectEventInfo(String id) throws SQLException {
		// A new list is created up front, so a missing id yields an empty list rather than null.
		List<EventMessage> eventList = new ArrayList<>();
		PreparedStatement pstmt=null;
		ResultSet rs=null;

		try {
			pstmt = conn.prepareStatement(SQL_SELECT_EVENT_INFO_BY_ID);
			pstmt.setString(1, id);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				EventMessage event = this._readEvent(rs);
				eventList.add(event);
			}
		} finally {
			Common.closeResultSet(rs);
			Common.closePreparedStatement(pstmt);
		}
		return eventList;
	}

	/**
	 *  desc : eventMessage를 DB에 기록한다.
	 *
	 *  @param  	eventMessage eventMessage객체
	 *  @return 	해당 메시지의 ID
	 */
	public String insertEvent(EventMessage eventMessage) throws SQLException {
		// The returned id is the one already on the message, not a value generated by the
		// database.
		this._insertConfirmLog(eventMessage);
		return eventMessage.getId();
	}

	/**
	 *  desc : eventMessage로 DB에 insert한다.
	 *
	 *  @param	event 데이터가 담긴 eventMessage
	 */
	private void _insertConfirmLog(EventMessage event) throws SQLException {
		PreparedStatement pstmt=null;

		// A null message or null id is rejected with a RuntimeException before any SQL runs. An
		// empty id is rejected just after, but a whitespace-only id passes.
		if (event==null || event.getId()==null) {
			logger.error("[FAIL] Event message is null");
			throw (new RuntimeException("EventMessage is null"));
		}
		if (event.getId().equals("")) {
			logger.error("[FAIL] Event ID is null");
			throw (new RuntimeException("EventMessage ID is blank"));
		}
		try {
			pstmt = conn.prepareStatement(SQL_INSERT_CONFIRM_LOG);
			pstmt.setString(1, event.getId());
			pstmt.setLong  (2, event.getType());
			pstmt.setLong  (3, event.getSubType());
			pstmt.setLong  (4, event.getSourceType());
			pstmt.setString(5, event.getSourceID());
			pstmt.setString(6, event.getSourceParentID());
			// The meta_info column is always written as SQL NULL.
			pstmt.setNull  (7, Types.VARCHAR);
			pstmt.setLong  (8, Common.convertTimeToMillisecond(event.getOccurrenceTime()));
			pstmt.setLong  (9, Common.convertTimeToMillisecond(event.getDetectionTime()));
			pstmt.setLong  (10, Common.convertTimeToMillisecond(event.getConfirmTime()));
			pstmt.setString(11, event.getUserUID());
			pstmt.setString(12, event.getUserID());
			pstmt.setLong  (13, event.getStatus());
			pstmt.setString(14, event.getResultKeyword());
			pstmt.setString(15	,event.getResultDescription());

			List<String> keyList   = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();

			// HSTORE 변환값 설정
			for(EventMessage.Parameter p : event.getParameter()) {
				keyList.add(p.getKey());
				valueList.add(p.getValue());
			}

			// Parameters 16 and 17 are the two arguments of hstore(?,?) in the insert statement.
			pstmt.setArray(16, conn.createArrayOf("text",keyList.toArray()));
			pstmt.setArray(17, conn.createArrayOf("text",valueList.toArray()));
			pstmt.executeUpdate();

		} finally {
			Common.closePreparedStatement(pstmt);
		}
	}

	@Override
	public void deleteExpiredConfirmLog (long expiredDay) throws SQLException {
		// Expiry here is based on registration time only.
		this._deleteEventHistory(expiredDay);
	}

	/**
	 *  desc : 유효기간이 만료된 이벤트를 정확한 시간(분단위, 초단위)에 삭제한다.
	 *
	 *  @param  	expiredDay
	 */
	private void _deleteEventHistoryExactly(long expiredDay) throws SQLException {
		// Deletes event_info rows whose age in whole days reaches expiredDay + 1: with expiredDay
		// 7, a row is removed once it is 8 days old. A failure logs the SQL and rethrows the same
		// exception.
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try {
			pstmt = conn.prepareStatement(SQL_DELETE_EXPIRED_EVENT_EXACTLY_AT_EVENT_TABLE);
			pstmt.setLong(1, System.currentTimeMillis());
			// Exactly를 수행하기 위해 expiredDay에 + 1을 한다.
			pstmt.setLong(2, expiredDay + 1);
			if(pstmt.executeUpdate() != 0)
				logger.info("[SUCCESS] DELETE Event history exactly at {} table, expired days is {}", expiredDay);
		} catch(SQLException e) {
			logger.error("[FAIL] DELETE Event history exactly SQL : {} , 1:{}, 2:{}", SQL_DELETE_EXPIRED_EVENT_EXACTLY_AT_EVENT_TABLE, System.currentTimeMillis(), expiredDay);
			throw e;
		} finally {
			Common.closeResultSet(rs);
			Common.closePreparedStatement(pstmt);
		}
		logger.info("[SUCCESS] Complete Deleting exactly expired Events : Expired day = {}", expiredDay);
	}

	/**
	 *  desc : 유효기간이 만료된 이벤트를 삭제한다.
	 *
	 *  @param  	expiredDay
	 */
	private void _deleteEventHistory(long expiredDay) throws SQLException{
		// 현재 시간을 기록
		Calendar today = Calendar.getInstance();
		// The clock is read once, so the cutoff below is derived from a single instant.
		long currentTimeMills = System.currentTimeMillis();
		today.setTimeInMillis(currentTimeMills);

		// expiredDay 전으로 계산한 날짜를 계산한다.
		Calendar untilDay = getDateBefore(today, (int) expiredDay);

		// 등록시간 기준으로 삭제를 수행한다.
		deleteEventByRegisterTime(untilDay);
	}

	/**
	 * desc : 입력받은 캘린더로부터 만료된 만큼의 캘린더를 계산한다.
	 * 		  (ex. 입력값이 20150819일 때 10 계산 -> 20150809)
	 * @param from calendar
	 * @param beforeDay 계산한 이전 날짜
	 * @return 해당 날짜의 0시로 설정된 캘린더
	 */
	private Calendar getDateBefore(Calendar from, int beforeDay) {
		// 입력받은 Caledar로부터 당일을 년, 월, 일을 얻는다.
		int thisYear = from.get(Calendar.YEAR);
		int thisMonth = from.get(Calendar.MONTH);
		int thisDate = from.get(Calendar.DATE);

		// 빈 Calendar객체를 만들고 얻은 값만으로 세팅
		Calendar deleteDay = Calendar.getInstance();
		// set() keeps the same year, month and day but resets the clock to midnight in the default
		// time zone.
		deleteDay.set(thisYear, thisMonth, thisDate, 0, 0, 0);
		// The six-argument set() leaves the milliseconds taken from getInstance untouched, so they
		// are cleared here.
		deleteDay.set(Calendar.MILLISECOND, 0);

		// 계산한 값만큼 이전 날짜 기록
		deleteDay.add(Calendar.DATE, 0-beforeDay);
		// Called at 14:30 on day 19 with beforeDay 10, this returns day 9 at 00:00:00.000.
		// Calendar moves back into the previous month or year when the subtraction crosses day 1.
		return deleteDay;
	}

	/**
	 * desc : 등록시간을 기준으로 이벤트를 삭제한다.
	 * 	      입력된 이벤트 이전으로 발생한 이벤트들만 삭제된다. (등록시간 < 입력값)
	 * @param untilDay
	 */
	private void deleteEventByRegisterTime(Calendar untilDay) throws SQLException {
		PreparedStatement pstmt=null;
		try {
			pstmt = conn.prepareStatement(SQL_DELETE_EXPIRED_CONFIRM_LOG_BY_REG_TIME);
			// The cutoff is a midnight, and the delete uses a strict less-than. Rows registered on
			// the cutoff day itself therefore remain.
			Timestamp expiredTimestamp = new Timestamp(untilDay.getTimeInMillis());
			pstmt.setTimestamp(1, expiredTimestamp);
			pstmt.executeUpdate();
			sqlLogger.debug("delete expired event log at table - sql:{}, 1:{}", SQL_DELETE_EXPIRED_CONFIRM_LOG_BY_REG_TIME, expiredTimestamp.toString());
		} finally {
			Common.closePreparedStatement(pstmt);
		}
	}

	/**
	 * Counts base tables in the public schema whose name matches exactly, and returns true only
	 * for a count above zero.
	 */
	private boolean isExistTable(String table) throws SQLException {
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try {
			pstmt = conn.prepareStatement(SQL_IS_EXIST_TABLE_WITH_NAME);
			pstmt.setString(1, table);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getLong("num")>0) {
					return true;
				}
			}
		} finally {
			Common.closeResultSet(rs);
			Common.closePreparedStatement(pstmt);
		}
		return false;
	}

	/**
	 * desc : resultSet을 이용하여 DB에서 읽어온 데이터를 변환한다.
	 *
	 * @param rs DB에서 가져온 resultSet
	 * @return 변환한 EventMessage 객체
	 * @throws SQLException
	 */
	public static EventMessage _readEvent(ResultSet rs) throws SQLException {
		// Columns are read by label, so the query must return the FILEDS labels, including the key
		// and value arrays.
		EventMessage event = new EventMessage();

		// 기본정보 mapping
		event.setId(rs.getString(ID));
		event.setType(rs.getInt(TYPE));
		event.setSubType(rs.getInt(SUBTYPE));
		event.setSourceType(rs.getInt(SOURCE_TYPE));
		event.setSourceID(rs.getString(SOURCE_ID));
		event.setSourceParentID(rs.getString(SOURCE_PID));
		event.setOccurrenceTime(rs.getLong(TIME_OCCURRENCE));
		event.setDetectionTime(rs.getLong(TIME_DETECTION));
		event.setStatus(rs.getInt(STATUS));
		event.setUserUID(rs.getString(USER_UID));
		event.setUserID(rs.getString(USER_ID));
		event.setResultKeyword(rs.getString(RESULT));
		event.setResultDescription(rs.getString(RESULT_DESCRIPTION));
		// The time_change column fills the confirm time.
		event.setConfirmTime(rs.getLong(TIME_STATUS_CHANGE));

		List<EventMessage.Parameter> parameters = new ArrayList<EventMessage.Parameter>();
		Array keyArray = rs.getArray("key");
		Array valueArray = rs.getArray("value");

		// akeys and avals return NULL for a NULL hstore, so such rows get no parameters.
		if(keyArray != null && valueArray != null) {
			// The cast assumes the driver returns text[] as String[]. Keys and values are paired
			// by index, in the order that akeys and avals produce.
			String[] keys = (String[])(String[])keyArray.getArray();
			String[] values = (String[])(String[])valueArray.getArray();
			for (int i=0; i<keys.length; i++) {
				event.addParameter(keys[i],values[i]);
			}
		}

		return event;
	}

	/**
	 * desc : 어제 날짜 테이블을 인덱스 순서로 재배열한다.
	 */
	@Override
	public void clustering() throws SQLException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Subtracting a day through Calendar handles month and year boundaries, so on day 1 of a
		// month this gives the previous month's last day.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday_event_info_table = getEventInfoTableName(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// CLUSTER is only issued when yesterday's table exists, so a missing table is skipped
		// without error.
		if (isExistTable(yesterday_event_info_table)) {
			String yesterday_event_info_table_idx = getEventInfoTableIndexName(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			// CLUSTER rewrites the table in the order of the named index, and the index name is
			// the table name plus _idx.
			String sql = String.format(SQL_CLUSTERING, yesterday_event_info_table, yesterday_event_info_table_idx);
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				stmt.executeUpdate(sql);
				sqlLogger.debug("Clustering : {}", sql);
				stmt.close();
			} finally {
				Common.closeStatement(stmt);
			}
		}
	}

	/**
	 * 입력받은 년,월,일자로부터 datarange table 이름을 반환한다. 해당 테이블이 존재하는지는 확인하지 않는다.
	 *
	 * @param year
	 * @param month : java.util.Calendar 의 포맷을 따른다.
	 * @param day
	 * @return 테이블 이름
	 */
	private String getEventInfoTableName(int year, int month, int day){
		// Calendar months are zero-based, so one is added: month index 0 and day 5 give the suffix
		// digits 0105 after the four-digit year.
		return	ConfirmLogDAO.TABLE_NAME+String.format("_%04d%02d%02d",year,month+1,day);
	}


	/**
	 * 입력받은 년,월,일자로부터 datarange table의 index 이름을 생성한다.
	 *
	 * @param year
	 * @param month : java.util.Calendar 의 포맷을 따른다.
	 * @param day
	 * @return 인덱스 이름
	 */
	private String getEventInfoTableIndexName(int year, int month, int day){
		return	getEventInfoTableName(year, month, day)+"_idx";
	}

	/*******************************************************************************
	 *	METHOD DEFINITION
	 ******************************************************************************/

	@Override
	public EventMessage updateLog( EventMessage event)throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// The SQL and all nine bound values are logged before the statement is prepared.
			sqlLogger.debug("UPDATE EVENT : {}[{},{},{},{},{},{},{},{}]",
					SQL_UPDATE_EVENT_INFO,
					event.getStatus(),
					event.getResultKeyword(),
					event.getUserUID(),
					event.getUserID(),
					event.getResultDescription(),
					event.getConfirmTime(),
					event.getDetectionTime(),
					event.getId());

			pstmt = conn.prepareStatement(SQL_UPDATE_EVENT_INFO);
			pstmt.setLong  (1, event.getStatus());
			pstmt.setString(2, event.getResultKeyword());
			pstmt.setString(3, event.getUserUID());
			pstmt.setString(4, event.getUserID());
			pstmt.setString(5, event.getResultDescription());
			pstmt.setLong  (6, event.getConfirmTime());
			// Placeholders 7 and 8 both take the detection time and form the ±1000 window around
			// it.
			pstmt.setLong  (7, event.getDetectionTime());
			pstmt.setLong  (8, event.getDetectionTime());
			pstmt.setString(9, event.getId());

			pstmt.execute();
		} finally {
			Common.closePreparedStatement(pstmt);
		}
		// The same object is returned unchanged, whether or not a row was updated.
		return event;
	}

	@Override
	public void vacuumTable() throws SQLException {
		// PostgreSQL rejects VACUUM inside a transaction block, so the connection must be in
		// autocommit mode when this runs.
		PreparedStatement pstmt=null;
		try {
			pstmt = conn.prepareStatement(SQL_VACUUM);
			pstmt.execute();
		} finally {
			Common.closePreparedStatement(pstmt);
		}
	}
}
