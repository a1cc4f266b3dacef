/*
 * Declares the SQL and the contract for daily event counts kept in analysis_event_by_location.
 * logAnalysis folds the previous day's event_info rows into counts per date, location and type,
 * and select reads those counts back over a date range, keyed by type or location. The select
 * templates take two positional dates and two %s slots, which the implementation fills with IN or
 * NOT IN fragments before preparing.
 */
package com.allemex.tsm.repository.event;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public interface EventAnalysisDAO
{
    /**
     * Table and column names shared by the SQL below and by the implementation, which reads result
     * columns by these names.
     */
    public final static String TABLE_NAME = "analysis_event_by_location";
    public final static String DATE = "date";
    public final static String TYPE = "event_sourcetype";
    public final static String LOCATION = "location";
    public final static String COUNT = "count";

    public final static int DEFAULT_NO_LOCATION = 0;

    /**
     * Sums counts per day and location over the half-open range from the first date to the second,
     * filtered by the type and location fragments; rows come ordered by location, then newest date
     * first.
     */
    public final static String SQL_SELECT_WITH_LOCATION_GROUPBY_LOCATION =
            "SELECT " + DATE + ", " + LOCATION + ", " +"sum(" + COUNT + ") AS " + COUNT + " " +
                    "FROM " + TABLE_NAME + " " +
                    "WHERE " + DATE + " >= ? AND "+ DATE +" < ? AND " + TYPE + " %s AND " + LOCATION + " %s " +
                    "GROUP BY " + DATE +"," + LOCATION + " " +
                    "ORDER BY " + LOCATION +"," + DATE + " DESC";
    /**
     * Same query, but grouped and ordered by event type instead of location.
     */
    public final static String SQL_SELECT_WITH_LOCATION_GROUPBY_TYPE =
            "SELECT " + DATE + ", " + TYPE + ", " + "sum(" + COUNT + ") AS " + COUNT + " " +
                    "FROM " + TABLE_NAME + " " +
                    "WHERE " + DATE + " >= ? AND "+ DATE +" < ? AND " + TYPE + " %s AND " + LOCATION + " %s " +
                    "GROUP BY " + DATE +"," + TYPE + " " +
                    "ORDER BY " + TYPE +"," + DATE + " DESC";

    /**
     * Counts yesterday's event_info rows by location and type. The window runs from midnight
     * yesterday to midnight today, with time_detection in epoch milliseconds. Rows already stored
     * for the same date, location and type are updated; the rest are inserted.
     */
    public final static String SQL_LOG_ANALYSIS =
            "WITH new_values(" + DATE + ", " + LOCATION + ", " + TYPE + ", " + COUNT + ", site_name)" +
                    "\tAS (SELECT (current_date - (0+1)*(interval '1day')) AS " + DATE + ", " + LOCATION + ", " + TYPE + ", count(*) AS count, unit.\"Name\" AS site_name " +
                    "FROM event_info " +
                    "LEFT JOIN \"Unit\" AS unit ON location = unit.\"UID\" " +
                    "WHERE time_detection < EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp - 0*(interval '1day') ))) * 1000 " +
                    "AND time_detection >= EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp - (0+1)*(interval '1day')  ))) * 1000 " +
                    "GROUP BY " + LOCATION + ",  unit.\"Name\", " + TYPE + " " +
                    "), " +
                    "upsert AS (UPDATE " + TABLE_NAME + " aebt " +
                    "set (" + DATE + ", " + TYPE + ", " + COUNT + ")=(nv." + DATE + ", nv." + TYPE + ", nv." + COUNT + ") " +
                    "FROM new_values nv " +
                    "WHERE aebt." + DATE + " = nv." + DATE + " " +
                    "AND aebt." + TYPE + "=nv." + TYPE + " " +
                    "AND aebt." + LOCATION + " IS NOT DISTINCT FROM nv." + LOCATION + " " +
                    "RETURNING aebt.*)" +
                    " " +
                    "INSERT INTO " + TABLE_NAME + "(" + DATE +", " + LOCATION + ", " + TYPE + ", site_name, " + COUNT + ") " +
                    "SELECT " + DATE + ", " + LOCATION + ", " + TYPE + ", site_name, " + COUNT + " " +
                    "FROM new_values " +
                    "WHERE NOT EXISTS (" +
                    "SELECT up." + DATE + " FROM upsert up WHERE up." + DATE + " = new_values." + DATE + " " +
                    "AND up." + TYPE + " = new_values." + TYPE + " " +
                    "AND up." + LOCATION + " IS NOT DISTINCT FROM new_values." + LOCATION + ")";

    /**
     * Sets event_info.location to the siteuid of the channelsinsite row whose uid equals the
     * event's source_id, over the same previous-day window. The EXISTS guard leaves events with no
     * matching channel unchanged instead of nulling their location.
     */
    public final static String SQL_PREPARE_LOG_ANALYSIS =
            "UPDATE event_info AS ei " +
                    "SET location = (SELECT cis.siteuid FROM channelsinsite AS cis WHERE cis.uid = ei.source_id ) " +
                    "WHERE time_detection < EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp - 0*(interval '1day') ))) * 1000 " +
                    "AND time_detection >= EXTRACT (EPOCH FROM (SELECT date_trunc('day', current_timestamp - (0+1)*(interval '1day')  ))) * 1000 " +
                    "AND EXISTS(SELECT cis.siteuid FROM channelsinsite AS cis WHERE cis.uid = ei.source_id )";

    /**
     * Returns key id, then date string, then summed count; keyType names the grouping column.
     */
    public Map<Long, Map<String, Long>> select(Date from, Date to, String keyType, SortedSet<Long> types, List<Long> locations) throws SQLException;
    /**
     * Runs the location fill, then the upsert. Locations match with IS NOT DISTINCT FROM, so
     * events without a site still collapse onto one row per date and type.
     */
    public void logAnalysis() throws SQLException ;
}
