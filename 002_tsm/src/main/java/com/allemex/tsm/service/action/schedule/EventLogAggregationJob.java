/*
 * Quartz job that counts the previous hour's event logs by source group and log category through
 * LogSearchService. It saves one LogAnalysisData row for each result through
 * LogAnalysisRepository. Both services come from the job data map and are kept in fields for the
 * run.
 */
package com.allemex.tsm.service.action.schedule;

import com.allemex.tsm.domain.LogAnalysisData;
import com.allemex.tsm.repository.LogAnalysisRepository;
import com.allemex.tsm.service.log.LogAggregateHourlyResult;
import com.allemex.tsm.service.log.LogSearchService;

import java.util.Calendar;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Generate the hourly event log aggregation job
 *
 */
public class EventLogAggregationJob implements Job{
	
	public static final String KEY_LOG_SEARCH_SERVICE = "LogSearchService";
	public static final String KEY_LOG_ANALYSIS_REPO = "LogAnalysisRepository";
	
	private LogSearchService logSearchService;
	private LogAnalysisRepository logAnalysisRepository;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap map = context.getJobDetail().getJobDataMap();
		logSearchService = (LogSearchService) map.get(KEY_LOG_SEARCH_SERVICE);
		logAnalysisRepository = (LogAnalysisRepository) map.get(KEY_LOG_ANALYSIS_REPO);
		
		// The time is cut back to the top of the current hour to get the boundary. For example,
		// 14:37 becomes 14:00, and previous becomes 13:00.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		// execute based on the previous hour.
		Calendar previous = (Calendar) calendar.clone();
		previous.add(Calendar.HOUR_OF_DAY, -1);
		int lastHour = previous.get(Calendar.HOUR_OF_DAY);
		// The hour passed here is the current hour minus one, worked out apart from previous. At
		// 14:00 both give 13. At 00:xx this passes -1, while the saved hour is 23 of the day
		// before.
		List<LogAggregateHourlyResult> aggResults = logSearchService.aggregateHourlyEventLog(calendar.get(Calendar.HOUR_OF_DAY) - 1);
		for(LogAggregateHourlyResult result : aggResults) {
			LogAnalysisData data = new LogAnalysisData();
			data.setYear(previous.get(Calendar.YEAR));
			data.setDay(previous.get(Calendar.DAY_OF_MONTH));
			data.setMonth(previous.get(Calendar.MONTH) + 1);
			data.setHour(lastHour);
			data.setSourceGroup(result.getSourceGroup());
			data.setSourceGroupName(result.getSourceGroupName());
			data.setLogCategory(result.getLogCategory());
			data.setCount((int)result.getCount());
			// Year, month, day and hour come from the previous hour, and month is made 1-based.
			// The date field is the current hour's boundary, so the 13:00 row is saved with date
			// 14:00.
			data.setDate(calendar.getTime());
			logAnalysisRepository.save(data);
		}
	}
	

}
