/*
 * Runs the event analysis SQL over one JDBC connection taken from a ConnectionScope. select turns
 * the filters into IN fragments, formats the chosen template, binds both dates and folds the rows
 * into per-key day maps that start at zero. logAnalysis runs the location fill and then the daily
 * upsert.
 */
package com.allemex.tsm.repository.event;

import com.allemex.tsm.connectionscope.ConnectionScope;
import com.allemex.tsm.model.common.Common;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventAnalysisDAOImpl implements EventAnalysisDAO {
    public static Logger logger = LoggerFactory.getLogger("print.sql");

    /**
     * Taken once in the constructor and shared by every call; no method here closes it.
     */
    Connection conn = null;

    public EventAnalysisDAOImpl(ConnectionScope scope){
        conn = scope.getConnection();
    }

    /**
     * Builds the filter fragment. Null or empty gives IN (-1), which matches only the value -1,
     * and any set containing -1 gives NOT IN (0). Otherwise the values are joined: {3, 7} becomes
     * "3, 7, ", and with the trailing comma and space cut it becomes IN (3, 7).
     */
    private String getInQuery(SortedSet<Long> list){
        String inQuery = "IN (-1)";
        StringBuilder result = new StringBuilder();

        if (list == null || list.size() == 0)
            return inQuery;

        // For select all, select condition -> AND location NOT IN (0)
        if ((list != null && list.contains(-1L)))
            return "NOT IN (0)";

        for(long l : list) {
            result.append(l).append(", ");
        }

        // Remove the last comma
        if (result.length() > 2)
            inQuery = "IN (" + result.substring(0, result.length() -2) + ")";

        return inQuery;
    }

    /**
     * Same fragment builder, used for the location list.
     */
    private String getInQuery(List<Long> list){
        String inQuery = "IN (-1)";
        StringBuilder result = new StringBuilder();

        if (list == null || list.size() == 0)
            return inQuery;

        // For select all, select condition -> AND location NOT IN (0)
        if ((list != null && list.contains(-1L)))
            return "NOT IN (0)";

        for(long l : list) {
            result.append(l).append(", ");
        }

        // Remove the last comma
        if (result.length() > 2)
            inQuery = "IN (" + result.substring(0, result.length() -2) + ")";

        return inQuery;
    }

    @Override
    public Map<Long, Map<String, Long>> select(Date from, Date to, String keyType, SortedSet<Long> types,
                                               List<Long> locations) throws SQLException {
        String inType = getInQuery(types);
        String inLoc = getInQuery(locations);

        Map<Long, Map<String, Long>> result = new HashMap<>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try{
            String sql = "";
            // Result will become a 2-dim map of (Key, Map of (date, count))
            if(keyType.equals(TYPE)){ // If group by type
                // Types fill the first %s and locations the second in both templates; the two ?
                // are the inclusive start date and the exclusive end date.
                sql = String.format(SQL_SELECT_WITH_LOCATION_GROUPBY_TYPE, inType, inLoc);
                pstmt = conn.prepareStatement(sql);
                pstmt.setDate(1, from);
                pstmt.setDate(2, to);
            }
            else{ // Else group by location
                // Any keyType other than TYPE lands here, yet rows are then read by keyType, so it
                // must be LOCATION or getLong throws SQLException.
                sql = String.format(SQL_SELECT_WITH_LOCATION_GROUPBY_LOCATION, inType,inLoc);
                pstmt = conn.prepareStatement(sql);
                pstmt.setDate(1, from);
                pstmt.setDate(2, to);
            }

            logger.debug("[ANALYSIS] {}, from:{}, to:{}", sql, from, to);
            rs = pstmt.executeQuery();

            // Set data to result
            while(rs.next()){
                // The key is the type or location id; a SQL NULL location reads as 0.
                long key = rs.getLong(keyType);

                // If key exists
                if(result.containsKey(key)){
                    result.get(key).put(rs.getDate(DATE).toString(), rs.getLong(COUNT));
                }
                else {
                    // On the first row for a key, starts from a zero-filled day map so that days
                    // without rows still appear. Both maps use java.sql.Date.toString keys in
                    // yyyy-mm-dd form, so the row's day overwrites its zero.
                    Map<String, Long> data = getDefaultData(from, to);
                    data.put(rs.getDate(DATE).toString(), rs.getLong(COUNT));
                    result.put(key, data);
                }
            }
        } finally {
            Common.closeStatement(pstmt);
            Common.closeResultSet(rs);
        }

        return result;
    }

    /**
     * Walks one day at a time from from while the day is before to, so a from three days before to
     * gives three keys, each 0. If to is not after from, the map stays empty.
     */
    private Map<String, Long> getDefaultData(Date from, Date to){
        Map<String, Long> data = new HashMap<>();

        Calendar c = Calendar.getInstance();
        c.setTime(from);

        while(c.getTime().before(to)){
            Date day = new Date(c.getTimeInMillis());
            data.put(day.toString(), 0L);
            c.add(Calendar.DATE, 1);
        }

        return data;
    }

    /**
     *  Prepare analysis by updating location of the log, generate based on Source_id of log & UID of channelsinsite
     */
    private void prepareAnalysis() throws SQLException{
        PreparedStatement pstmt = null;

        try{
            pstmt = conn.prepareStatement(SQL_PREPARE_LOG_ANALYSIS);
            pstmt.execute();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }

    @Override
    public void logAnalysis() throws SQLException{
        // Call prepareAnalysis first to ensure location information are up to date
        prepareAnalysis();

        PreparedStatement pstmt = null;

        try{
            pstmt = conn.prepareStatement(SQL_LOG_ANALYSIS);
            pstmt.execute();
        } finally {
            Common.closePreparedStatement(pstmt);
        }
    }
}
