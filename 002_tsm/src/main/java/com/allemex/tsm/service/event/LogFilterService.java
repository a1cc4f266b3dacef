/*
 * Declares one lookup that returns interesting event type information and may throw SQLException.
 */
package com.allemex.tsm.service.event;

import com.allemex.tsm.model.eventfilter.InterestingEventInfo;

import java.sql.SQLException;
import java.util.List;

public interface LogFilterService {
	List<InterestingEventInfo> getInterestingEventType() throws SQLException;
}
