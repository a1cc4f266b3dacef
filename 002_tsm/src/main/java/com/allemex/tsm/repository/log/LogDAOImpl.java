/*
 * Reads, writes and maintains event log records in PostgreSQL: a table called event_info, plus
 * per-day tables whose names end in an eight-digit yyyyMMdd suffix. Inserts go to the table named
 * by eventTableName through getSQLInsert. If an insert throws, createEventPartitioningTable rolls
 * back, calls a stored function to create the day table, adopts the name it returns, and the
 * insert is retried once. Reads turn each row into an EventMessage through _readEvent, which
 * rebuilds parameters from the hstore param column split into key and value arrays. Maintenance
 * methods delete expired rows, drop empty day tables, cluster yesterday's table and vacuum. All
 * methods share the one Connection taken at construction.
 */
package com.allemex.tsm.repository.log;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.model.common.Common;
import com.allemex.tsm.model.event.EventMessage;
import com.allemex.tsm.model.exception.TSMException;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDAOImpl implements LogDAO {
    /**
     * logger carries operational messages; sqlLogger carries SQL text at debug level only.
     */
    private static final Logger logger = LoggerFactory.getLogger("sm.log.dao");
    private static final Logger sqlLogger = LoggerFactory.getLogger("print.sql");

    /**
     * The one connection used by every method; nothing here opens or closes it.
     * createEventPartitioningTable calls rollback and commit on it, and JDBC rejects those calls
     * in auto-commit mode.
     */
    Connection conn = null;
    /**
     * Insert target read by getSQLInsert on every call. It is replaced by the two-argument
     * constructor, by setEventTableName, or by the name returned from
     * createEventPartitioningTable.
     */
    private String eventTableName = "event_info_";

    public LogDAOImpl( ConnectionScope connectionScope ) {
    	super();
    	this.conn   = connectionScope.getConnection();
    }
    
    /**
     * tableName becomes the insert target until createEventPartitioningTable or setEventTableName
     * replaces it.
     */
    public LogDAOImpl( ConnectionScope connectionScope, String tableName ) {
    	super();
    	this.conn  = connectionScope.getConnection();
    	this.eventTableName = tableName;
    }
    
    public String getEventTableName() {
		return eventTableName;
	}
	public void setEventTableName(String eventTableName) {
		this.eventTableName = eventTableName;
	}
    /**
     * Rebuilt on each call, so a changed eventTableName takes effect on the next insert. The table
     * name is formatted into the text because JDBC cannot bind identifiers. Of the 18
     * placeholders, the last two feed hstore(?,?) and receive the key and value text arrays that
     * setEventPstmt binds at indices 17 and 18.
     */
    public String getSQLInsert()
    {
    	return String.format("INSERT INTO %s ("
        		                               + "id, event_type, event_type_id, event_subtype, "
        		                               + "event_sourcetype, source_id, source_pid, meta_info, "
        		                               + "time_occurrence, time_detection, time_change, "
        		                               + "user_uid, user_id, event_status, event_result, description, param ) "
                                               + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, hstore(?,?))",
                                                       getEventTableName());
    }

    /**
     * 테이블명은 UTC 기준으로 만들어야함.
     */
    public String eventTableName( EventMessage event ) {
    	// The calendar is set to GMT, matching the UTC rule in the comment above. The result is
    	// "event_info" followed directly by eight yyyyMMdd digits, with no underscore, whereas
    	// getTodayEventTable and getEventInfoTableName insert one.
    	Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT") );
    	cal.setTimeInMillis( event.convertTimeToMillisecond(event.getDetectionTime()) );
    	return new String("event_info" + (new SimpleDateFormat("yyyyMMdd")).format(cal.getTime()).toString() );
    }

    /**
     * Always looks in event_info, whatever eventTableName holds. EXISTS yields exactly one row, so
     * the result is false only when no row has this id.
     */
    @Override
    public boolean existEventInfo(String eventID) throws SQLException {
        boolean result = false;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement("SELECT EXISTS(SELECT 1 FROM event_info WHERE id=?)");
            pstmt.setString(1, eventID);
            rs = pstmt.executeQuery();
            if (rs.next())
                result = rs.getBoolean(1);
            pstmt.close();
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }

        return result;
    }

    /**
     * Walks the day tables newest first and fills the list up to number events, ordered by
     * time_detection descending within each table and skipping source types 1000 and 2000.
     * Example: number=10, the newest table holds 6 rows and the next holds 20, so the result is
     * those 6 followed by the 4 newest of the next table. When number is 0, LIMIT 0 returns no
     * rows and the outer check stops at once, giving an empty list.
     */
    @Override
    public List<EventMessage> selectTop10EventInfo( int number ) throws SQLException {
        List<EventMessage> eventList = new ArrayList<EventMessage>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
        	List<String> tableList = getRecentEventTableName();
        	for( String table : tableList ) {
	        	String sql = String.format("SELECT id, event_type, event_type_id, event_subtype, "
	        			+ "event_sourcetype, source_id, source_pid, meta_info, "
	        			+ "time_occurrence, time_detection, time_change, "
	        			+ "user_uid, user_id, event_status, event_result, description, "
	        			+ "akeys(param) AS key, avals(param) AS value "
	        			+ "FROM %s WHERE event_sourcetype NOT IN (1000, 2000) "
	        			+ "ORDER BY time_detection DESC Limit ?", table);
	            // 이전 테이블 조회에 사용한 자원을 해제한다
	            Common.closeResultSet(rs);
	            Common.closePreparedStatement(pstmt);
	            // A new statement is prepared for each table because the table name is part of the
	            // SQL text.
	            pstmt = conn.prepareStatement(sql);
	            pstmt.setLong(1, number);
	            rs = pstmt.executeQuery();
	            while(rs.next()) {
	            	EventMessage event = _readEvent(rs);
	                eventList.add(event);
	                // Stops reading the current table as soon as the quota is met.
	                if( eventList.size() >= number )
	                	break;
	            }
	            
	            // Stops before querying older tables once the quota is met.
	            if( eventList.size() >= number )
	            	break;
        	}
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return eventList;
    }
    
    /**
     * 최근 이벤트 테이블 이름을 최대 90개 검색한다
     */
    private List<String> getRecentEventTableName() {
    	// The names are sorted descending, and an eight-digit yyyyMMdd suffix sorts by date, so
    	// the first entry is the newest day.
    	List<String> tableList = new ArrayList<String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;	
        try {
        	//같은 DB에 존재하는 table을 검색할 때
        	pstmt = conn.prepareStatement("SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_name LIKE 'event_info_%' AND table_name != 'event_info_logging' ORDER BY table_name DESC LIMIT 90");
            // In LIKE the underscore matches any single character, so besides the day tables the
            // pattern also matches names such as event_info_legacy; only event_info_logging is
            // excluded.
            rs = pstmt.executeQuery();
            
            while(rs.next()) {
            	String table = rs.getString("table_name");
            	tableList.add(table);
            }
            
            // When nothing matches, today's computed name is returned so callers still have one
            // table to query, even though that table may not exist yet.
            if( tableList.size() == 0 ) {
            	tableList.add( getTodayEventTable() );
            }
        } catch( SQLException e ) {
        	// The error is logged, not rethrown: callers receive whatever names were read before
        	// the failure, possibly none.
        	logger.error("[LOG] select event table name -{}", e.getMessage() );
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return tableList;
    }
    
    /**
     * 오늘날짜 이벤트 테이블 명 생성
     */
    private String getTodayEventTable() {
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeZone( TimeZone.getTimeZone("GMT") );
		Date now = cal.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMdd");
		// Parsing to long and printing it back leaves the eight digits unchanged, because a
		// four-digit year has no leading zero to lose.
		long date = Long.parseLong( dateFormat.format(now) );
		return "event_info_" + String.valueOf(date);
    }
    
    /**
     * At most one row comes back because of LIMIT 1. The loop keeps that row's event and returns
     * null when the id is absent.
     */
    @Override
    public EventMessage selectOneEventInfo(String eventID)
            throws SQLException {
        EventMessage event = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement("SELECT id, event_type, event_type_id, event_subtype, "
            								+ "event_sourcetype, source_id, source_pid, meta_info, "
            								+ "time_occurrence, time_detection, time_change, "
            								+ "user_uid, user_id, event_status, event_result, description, "
            								+ "akeys(param) AS key, avals(param) AS value "
            								+ "FROM event_info WHERE id=? LIMIT 1");
            pstmt.setString(1, eventID);
            rs = pstmt.executeQuery();

            while (rs.next())
                event = _readEvent(rs); 
        }
        finally
        {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return event;
    }
    /**
     * Narrows the id match to a detection-time window of ±1000 ms, closed below and open above.
     * Example: detectTime 5000 matches rows with 4000 ≤ time_detection < 6000.
     */
    @Override
    public EventMessage selectOneEventInfoWithTime(String eventID, long detectTime)
            throws SQLException {
        EventMessage event = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement("SELECT id, event_type, event_type_id, event_subtype, "
            								+ "event_sourcetype, source_id, source_pid, meta_info, "
            								+ "time_occurrence, time_detection, time_change, "
            								+ "user_uid, user_id, event_status, event_result, description, "
            								+ "akeys(param) AS key, avals(param) AS value "
            								+ "FROM event_info WHERE time_detection>=? AND time_detection<? AND id=? LIMIT 1");
            pstmt.setLong(1, detectTime - 1000 );
            pstmt.setLong(2, detectTime + 1000);
            pstmt.setString(3, eventID);
            rs = pstmt.executeQuery();

            while (rs.next())
            	event = _readEvent(rs); 
        }
        finally
        {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return event;
    }

    /**
     * Returns every event_info row with this id; the list is empty, never null, when none match.
     */
    @Override
    public List<EventMessage> selectEventInfo(String eventID) throws SQLException {
        List<EventMessage> eventList = new ArrayList<EventMessage>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement("SELECT id, event_type, event_type_id, event_subtype, "
					+ "event_sourcetype, source_id, source_pid, meta_info, "
					+ "time_occurrence, time_detection, time_change, "
					+ "user_uid, user_id, event_status, event_result, description, "
					+ "akeys(param) AS key, avals(param) AS value "
					+ "FROM event_info WHERE id=?");
            pstmt.setString(1, eventID );
            rs = pstmt.executeQuery();
            
            while(rs.next()) {
            	EventMessage event = _readEvent(rs);
                eventList.add(event);
            }
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
        return eventList;
    }
    
    /**
     * Any exception from the batch insert, including the RuntimeException raised for a null or
     * blank id, triggers table creation for each event's detection time, given in seconds, and
     * then one retry. A second failure propagates to the caller.
     */
    @Override
    public void insertEventList( List<EventMessage> eventList ) throws SQLException {
    	try {
    		_insertEventInfo(eventList);
    	}
    	catch( Exception e ) {
    		// Each creation call overwrites eventTableName, so the retry targets the name returned
    		// for the last event in the list. Example: events from two days give two creation
    		// calls, and the batch goes to the second returned table.
    		for( EventMessage event : eventList ) {
    			createEventPartitioningTable( event.convertTimeToSecond(event.getDetectionTime()) );	
    		}
    		_insertEventInfo(eventList);
    	}
    }
    
    /**
     * Same single-retry pattern as insertEventList; it returns the id of the inserted event.
     */
    @Override
    public String insertEvent(EventMessage event) throws SQLException
    {
    	try
        {
            _insertEventInfo(event);
        }
        catch( Exception e )
        {
        	createEventPartitioningTable( event.convertTimeToSecond(event.getDetectionTime()) );
            _insertEventInfo(event);
        }
        return event.getId();
    }
    
    private void createEventPartitioningTable(long detectionTime) throws SQLException {
    	
    	// After a failed statement PostgreSQL rejects further commands in the same transaction, so
    	// the failed insert is rolled back first. The commit then ends that transaction before the
    	// stored function runs.
    	conn.rollback();
    	conn.commit();
    	
    	CallableStatement cstmt = null;
		try {
			// The stored function receives the detection time in seconds and returns the table
			// name it created as CHAR.
			cstmt = conn.prepareCall("{? = call create_event_info_table(?)}");
			cstmt.registerOutParameter(1, java.sql.Types.CHAR);
			cstmt.setLong(2, detectionTime);
			cstmt.executeUpdate();
			
			String tableName = cstmt.getString(1);
			// Only a non-null name replaces the insert target. On null the old target stays, so
			// the caller's retry runs against the same table as before.
			if( tableName != null ) {
				logger.info( "[LOG] DB table create({})", tableName);
				this.setEventTableName( tableName );
			}
			else
				logger.error("[LOG] Fail to create event_info table" );
		} finally {
			Common.closeCallableStatement( cstmt );
		}
		
	}
	private void _insertEventInfo(EventMessage event) throws SQLException
    {
        // Validates before preparing; setEventPstmt repeats the same checks for the batch path.
        if (event == null || event.getId() == null) {
        	logger.error("[LOG] Event message is null");
            throw new RuntimeException("EventMessage is null");
        }
        else if (event.getId().equals("")) {
        	logger.error("[LOG] Event message ID is blank");
            throw new RuntimeException("EventMessage ID is blank");
         }

        PreparedStatement pstmt = null;
        
        try
        {
        	pstmt = conn.prepareStatement( getSQLInsert() );
        	setEventPstmt( pstmt, event );
            pstmt.executeUpdate();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }
    
	/**
	 * All events share one prepared statement. A validation failure in setEventPstmt throws before
	 * executeBatch, so none of the list is sent; an empty list runs an empty batch.
	 */
	private void _insertEventInfo( List<EventMessage> eventList ) throws SQLException {
        PreparedStatement pstmt = null;
        try
        {
        	pstmt = conn.prepareStatement( getSQLInsert() );
        	for( EventMessage event : eventList ) {
        		setEventPstmt(pstmt, event);
        		pstmt.addBatch();
        	}
            pstmt.executeBatch();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
	}

    /**
     * Binds the columns in the order listed by getSQLInsert. meta_info is always written as NULL,
     * and the three times pass through Common.convertTimeToMillisecond before binding.
     */
    private void setEventPstmt( PreparedStatement pstmt, EventMessage event ) throws SQLException {
    	if (event == null || event.getId() == null) {
        	logger.error("[LOG] Event message is null");
            throw new RuntimeException("EventMessage is null");
        }
        else if (event.getId().equals("")) {
        	logger.error("[LOG] Event message ID is blank");
            throw new RuntimeException("EventMessage ID is blank");
         }
    	
        pstmt.setString(1, event.getId());
        pstmt.setLong(2, event.getType());
        pstmt.setString(3, event.getTypeID() );
        pstmt.setLong(4, event.getSubType());

        pstmt.setLong(5, event.getSourceType());
        pstmt.setString(6, event.getSourceID());
        pstmt.setString(7, event.getSourceParentID());
        pstmt.setNull(8, java.sql.Types.VARCHAR);
        pstmt.setLong(9, Common.convertTimeToMillisecond(event.getOccurrenceTime()));
        pstmt.setLong(10, Common.convertTimeToMillisecond(event.getDetectionTime()));
        pstmt.setLong(11, Common.convertTimeToMillisecond(event.getConfirmTime()));
        pstmt.setString(12, event.getUserUID());
        pstmt.setString(13, event.getUserID());
        pstmt.setLong(14, event.getStatus());
        pstmt.setString(15, event.getResultKeyword());
        pstmt.setString(16, event.getResultDescription());
        
        List<String> keyList = new ArrayList<String>();
        List<String> valueList = new ArrayList<String>();
        // A parameter is kept only when both key and value are non-null, so the two arrays stay
        // equal in length and aligned by index. Example: (a,1), (b,null), (c,3) gives keys [a,c]
        // and values [1,3].
        for( EventMessage.Parameter p : event.getParameter() ) {
        	if( p.getKey() != null && p.getValue() != null ) {
        		keyList.add( p.getKey() );
        		valueList.add( p.getValue() );
        	}
        }
        // PostgreSQL's hstore(text[], text[]) pairs the two arrays element by element to build the
        // param column.
        pstmt.setArray(17, conn.createArrayOf("text", keyList.toArray()));		//Key 
        pstmt.setArray(18, conn.createArrayOf("text", valueList.toArray()));	//Value
	}
	
	/**
	 * Runs the three steps in order; an exception in one stops the steps after it.
	 */
	@Override
	public void deleteExpiredLog(long expiredDay) throws SQLException {
		_deleteLegacyLogHistory(expiredDay);
		_deleteExpiredLogHistory(expiredDay);
		_deleteEmptyLogTable();
    }

    /**
     * Counts rows in each of up to 90 recent tables and drops those with none. An SQL error is
     * logged and rethrown, which skips the remaining tables.
     */
    private void _deleteEmptyLogTable() throws SQLException {
    	List<String> tableList = getRecentEventTableName();
    	
    	for(String name : tableList) {
    		PreparedStatement pstmt = null;
    		ResultSet rs = null;
    		try {
    			String sql = String.format("SELECT count(*) FROM %s", name);
    			pstmt = conn.prepareStatement(sql);
    			rs   = pstmt.executeQuery();
    			logger.info("[GABAGE_COLLECT] Check Empty Log table {}", name );
                // PostgreSQL labels an unaliased count(*) column "count".
                if (rs.next() && rs.getLong("count") == 0 ) {
                	dropTable(name);
                }
                 
            } catch (SQLException e) {
            	logger.error("[GABAGE_COLLECT] fail DELETE Empty Log table SQL - {}", e.getMessage());
                throw e;
            } finally {
                Common.closeResultSet(rs);
                Common.closePreparedStatement(pstmt);
            }
    	}
	}
    
    /**
     * The name is concatenated into the SQL because DROP TABLE cannot take a bound identifier.
     * Callers pass names read from information_schema.
     */
    private void dropTable(String name) throws SQLException {
    	String sql = "DROP TABLE " + name;
    	Statement stmt = null;
    	try {
    		 stmt = conn.createStatement();
    		 stmt.execute(sql);
    		 logger.info("[GABAGE_COLLECT] Drop Log table {}", name);
		} finally {
			Common.closeStatement(stmt);
		}
	}
    
	/**
	 * The cutoff is local midnight expiredDay days before today. Example: expiredDay 30 removes
	 * every event_info row registered before 00:00:00.000 thirty days ago.
	 */
	private void _deleteExpiredLogHistory(long expiredDay) throws SQLException {
    	Calendar cal = Calendar.getInstance();
		// expiredDay is narrowed to int before being negated into a calendar offset.
		cal.add(Calendar.DATE, (int)(0-expiredDay));	//expiredDay일 전 설정
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
        	pstmt = conn.prepareStatement( "DELETE FROM event_info WHERE time_register < ?" );
        	Timestamp stamp = new Timestamp( cal.getTimeInMillis());
        	pstmt.setTimestamp(1, stamp );
        	int result = pstmt.executeUpdate();
        	logger.info("[GABAGE_COLLECT] DELETE Expired Log history [{}] : before {}", result, stamp.toString() );
        } catch (SQLException e) {
        	// The failure is logged with the cutoff and then rethrown to deleteExpiredLog.
        	logger.info("[GABAGE_COLLECT] Fail DELETE Expired Log history : before {} - {}", cal.getTime().toString(), e.getMessage() );
        	throw e;
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
    }
	
	/**
	 * Matches the exact name among base tables of the public schema, so views are not counted.
	 */
	private boolean isExistTable(String table) throws SQLException {
		PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
        	//같은 DB에 존재하는 table을 검색할 때
        	pstmt = conn.prepareStatement("SELECT count(*) AS num FROM information_schema.tables WHERE table_schema='public' AND table_type='BASE TABLE' AND table_name = ?");
            pstmt.setString(1,  table );
            rs = pstmt.executeQuery();
            if( rs.next() && rs.getLong("num") > 0 )	//존재
            	return true;
            else
            	return false;
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
	}

    /**
     * Does the work only when a base table named event_info_legacy exists. It deletes that table's
     * expired rows and drops the table once it is empty.
     */
    private void _deleteLegacyLogHistory( long expiredDay ) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            //레거시 로그 history 테이블의 기존 이력 삭제
        	pstmt = conn.prepareStatement("SELECT table_name FROM information_schema.tables WHERE table_schema='public' AND table_type='BASE TABLE' AND table_name like 'event_info_legacy'");
            rs = pstmt.executeQuery();
            if( rs.next() ) {
            
	            pstmt.close();
	            
	            // The age in days is (now − time_detection) divided by 86,400,000 ms per day,
	            // compared against expiredDay + 1 bound below.
	            pstmt = conn.prepareStatement("DELETE FROM event_info_legacy WHERE (? - time_detection)/(60*60*24*1000) >= ? ");
	            pstmt.setLong(1, System.currentTimeMillis());
	            pstmt.setLong(2, expiredDay+1 ); //만기일 + 1 일 이상 지난 데이터는 삭제한다. ex) 만기일이 365 면 366일 이상 지난 데이터는 삭제한다.
	            if( pstmt.executeUpdate() != 0 )
	            	logger.info("[GABAGE_COLLECT] DELETE Event history at {} table, expired days is {}", expiredDay );
	            rs.close();
	            pstmt.close();
	            
	            // The row count is taken after the delete, so the table is dropped only when the
	            // delete has left it empty.
	            pstmt = conn.prepareStatement("SELECT count(*) AS num FROM event_info_legacy");
	            rs = pstmt.executeQuery();
	            if( rs.next() ) {
	            	if( rs.getLong("num") == 0 ) {
	            		pstmt.close();
	            		pstmt = conn.prepareStatement("DROP TABLE event_info_legacy");
	                	pstmt.execute();
	            	}
	            }
            }
            // Logged whether or not the legacy table existed.
            logger.info("[GABAGE_COLLECT] Complete Deleting expired Events : Expired day = {}", expiredDay );
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Shared row mapper for every select here. It needs the query to alias akeys(param) as key and
     * avals(param) as value; a NULL param yields null arrays and no parameters.
     */
    public static EventMessage _readEvent( ResultSet rs ) throws SQLException
    {
        EventMessage event = new EventMessage();
        
        event.setId( rs.getString("id") );
        event.setType(rs.getInt("event_type"));
        event.setTypeID( rs.getString("event_type_id") );
        event.setSubType(rs.getInt("event_subtype"));
        event.setSourceType(rs.getInt("event_sourcetype"));
        event.setSourceID( rs.getString("source_id") );
        event.setSourceParentID( rs.getString("source_pid") );
        event.setOccurrenceTime(rs.getLong("time_occurrence"));
        event.setDetectionTime(rs.getLong("time_detection"));
        // meta_info is read but not stored, so a returned EventMessage never carries it.
        rs.getString("meta_info");
        event.setStatus(rs.getInt("event_status"));
        event.setUserUID( rs.getString("user_uid") );
        event.setUserID( rs.getString("user_id") );
        event.setResultKeyword( rs.getString("event_result"));
        event.setResultDescription( rs.getString("description"));
        event.setConfirmTime(rs.getLong("time_change"));

        List<EventMessage.Parameter> param = new ArrayList<EventMessage.Parameter>();
        
        Array keyArray = rs.getArray("key");
        Array valueArray = rs.getArray("value");
        
        if( keyArray!= null && valueArray != null ) {

        	// akeys and avals come from the same hstore, so both arrays have the same length and
        	// key[i] pairs with value[i].
        	String key[] = (String[])keyArray.getArray();
        	String value[] = (String[])valueArray.getArray();
        	
        	for( int i=0; i<key.length; i++ ) {
        		event.addParameter(key[i], value[i]);
        	}
        }
        
		return event;
    }

    /**
     * Clusters yesterday's day table, using the JVM default time zone, on its index named with the
     * _idx suffix. CLUSTER rewrites the table in index order. When the table does not exist,
     * nothing runs.
     */
    @Override
    public void clustering() throws SQLException {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 어제 날짜로 이동 (월/연도 경계 처리)
		calendar.add(Calendar.DATE, -1);
		String yesterday_event_info_table = getEventInfoTableName(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

		if (isExistTable(yesterday_event_info_table) == true) {
			
			String yesterday_event_info_table_idx = getEventInfoTableIndexName(
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE));
			
			String sql = String.format("CLUSTER VERBOSE %s USING %s", yesterday_event_info_table, yesterday_event_info_table_idx);

			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				stmt.executeUpdate(sql);
				sqlLogger.debug("[GABAGE_COLLECT] Clustering : {}", sql);
				stmt.close();
			} finally {
				Common.closeStatement(stmt);
			}

		}
	}
    
    /* year=YYYY month=0~11 day=1~31 */
	private String getEventInfoTableName(int year, int month, int day) {
		// The month is 0-based, as Calendar gives it, and +1 makes it calendar-style. Example:
		// month 0, day 5 gives the suffix _yyyy0105.
		return "event_info"
				+ String.format("_%04d%02d%02d", year, month + 1, day);
	}

	private String getEventInfoTableIndexName(int year, int month, int day) {
		return getEventInfoTableName(year, month, day) + "_idx";
	}
	
	/**
	 * Updates status, result, user fields, description and change time on the row whose id matches
	 * and whose time_detection lies within ±1000 ms, inclusive at both ends. It first logs the SQL
	 * with its values at debug level.
	 */
	@Override
	public EventMessage updateEvent( EventMessage event ) throws SQLException {
		
		sqlLogger.debug("[LOG] UPDATE EVENT : {}[{},{},{},{},{},{},{},{}]",
				"UPDATE event_info SET event_status=?, event_result=?, user_uid=?, user_id=?, description=?, time_change=? WHERE (time_detection>=(?-1000) AND time_detection<=(?+1000)) AND id=?",
				event.getStatus(), event.getResultKeyword(), event.getUserUID(), event.getUserID(), event.getResultDescription(), event.getConfirmTime(), event.getDetectionTime(), event.getId());
		
        PreparedStatement pstmt = null;
        try 
        {
            pstmt = conn.prepareStatement("UPDATE event_info SET event_status=?, event_result=?, user_uid=?, user_id=?, description=?, time_change=? WHERE (time_detection>=(?-1000) AND time_detection<=(?+1000)) AND id=?");
            pstmt.setLong(1, event.getStatus());
            pstmt.setString(2, event.getResultKeyword());
            pstmt.setString(3, event.getUserUID());
            pstmt.setString(4, event.getUserID());
            pstmt.setString(5, event.getResultDescription());
            pstmt.setLong(6, event.getConfirmTime());
            pstmt.setLong(7, event.getDetectionTime());
            pstmt.setLong(8, event.getDetectionTime());
            pstmt.setString(9, event.getId());

            // A zero update count becomes a TSMException carrying the id, detection time and
            // registration time, so a caller can tell "no such row" from success.
            if (pstmt.executeUpdate() == 0)
                throw new TSMException(event.getId() + "[" + event.getDetectionTime() + ":" + event.getRegTime() + "]", TSMException.Code.SQL_UPDATED_NOTHING);
            return event;
        }
        finally
        {
            Common.closePreparedStatement(pstmt);
        }
	}
	
    /**
     * Returns a calendar set to timeMill in the device's fixed offset, looked up by unit UID. When
     * no unit matches, it returns the current time in the default zone and ignores timeMill.
     */
    @Override
    public Calendar getDeviceLocalTime( long sourcePID, long timeMill ) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        Calendar calendar = Calendar.getInstance();

        try {
        	String findUIDTypeWithParentUIDSQL = "SELECT u.\"Type\", d.\"GMT\", d.\"UseDST\", d.\"Bias\", d.\"StartDST\", d.\"EndDST\" "
                + "FROM \"Unit\" AS u  "
                + "JOIN \"Device\" AS d ON  d.\"UID\" = u.\"UID\" "
                + "WHERE u.\"UID\" = ?";

            pstmt = conn.prepareStatement(findUIDTypeWithParentUIDSQL);
            pstmt.setLong(1, sourcePID);
            rs = pstmt.executeQuery();
            
            if (rs.next()) {
            	String timeZoneGMT = null;
            	// The stored GMT value is treated as minutes, and integer division truncates
            	// toward zero: −330 becomes −5.
            	long timeZoneHour = rs.getLong("GMT") / 60;
            	// In the tz database, Etc/GMT zones carry the reverse sign. So −540 becomes
            	// Etc/GMT-9, nine hours ahead of UTC, and +540 becomes Etc/GMT+9, nine hours
            	// behind.
            	if ( timeZoneHour < 0 )
            		timeZoneGMT = "Etc/GMT-" + Math.abs(timeZoneHour);
            	else
            		timeZoneGMT = "Etc/GMT+" + Math.abs(timeZoneHour);
            	
            	calendar.setTimeZone( TimeZone.getTimeZone(timeZoneGMT) );
            	calendar.setTimeInMillis(timeMill);
            }
        } finally {
            Common.closePreparedStatement(pstmt);
            Common.closeResultSet(rs);
        }
        return calendar;
    }

    /**
     * True when at least one User row has this exact UserName; a lookup that returns no row counts
     * as 0.
     */
    @Override
    public Boolean isRegisterdUserID( String userID ) throws SQLException {
    	PreparedStatement pstmt = null;
        ResultSet rs = null;
        long result = 0;

        try {
            pstmt = conn.prepareStatement("SELECT count(*) AS result FROM \"User\" WHERE \"UserName\" = ?");
            pstmt.setString(1, userID );
            rs = pstmt.executeQuery();
            
            if(rs.next()) {
            	result = rs.getLong("result");
            }
            
        } finally {
            Common.closePreparedStatement(pstmt);
        }
        if( result > 0) 
        	return true;
        
        return false;
    }

	/**
	 * PostgreSQL refuses VACUUM inside a transaction block, so this succeeds only when the
	 * connection is in auto-commit mode.
	 */
	@Override
	public void vacuumTable() throws SQLException {
		PreparedStatement pstmt = null;

		try {
			pstmt = conn.prepareStatement("vacuum (analyze) event_info");
			pstmt.execute();
		} finally {
			Common.closePreparedStatement(pstmt);
		}

	}

	/**
	 * Counts event_info rows with status 2, grouped by source type and source id, then merges the
	 * per-pair counts. The "event" and "severity" modes merge by source type; any other value
	 * merges by source id. A null grouping throws NullPointerException.
	 */
	@Override
	public Map<Integer, Integer> getOpenedEvent(String grouping) throws SQLException{
		Map<Integer, Integer> countMap = new HashMap<Integer, Integer>();
		
		PreparedStatement pstmt = null;
        ResultSet rs = null;
        int value;
        try {
            pstmt = conn.prepareStatement("SELECT event_sourcetype, source_id, COUNT(*) FROM event_info WHERE event_status=2 GROUP BY event_sourcetype,source_id");
            rs = pstmt.executeQuery();
            if(grouping.equals("event") || grouping.equals("severity")){//Event와 Severity table은 grouping 이 event_sourcetype
            	while(rs.next()){
            		int sourceType = rs.getInt("event_sourcetype");
            		value = countMap.getOrDefault(sourceType, 0);
            		// Both branches store the running total plus this row's count, since value is
            		// 0 for a new key. Example: rows (type 1, src 7, 3) and (type 1, src 8, 2)
            		// give {1:5} by source type, or {7:3, 8:2} by source id.
            		if(value==0){
            			countMap.put(sourceType, rs.getInt("count"));
            		}else{
            			countMap.put(sourceType, value+rs.getInt("count"));
            		}                    
            	}
            }else{                    
            	while(rs.next()){
            		int sourceID = rs.getInt("source_id");
            		value = countMap.getOrDefault(sourceID, 0);
            		if(value==0){
            			countMap.put(sourceID, rs.getInt("count"));
            		}else{
            			countMap.put(sourceID, value+rs.getInt("count"));
            		}                    
            	}
            }                    
        } finally {
            Common.closeResultSet(rs);
            Common.closePreparedStatement(pstmt);
        }
            
        return countMap;
	}

}
