package com.allemex.tsm.service.action.schedule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.transaction.annotation.Transactional;

/**
 * Quartz job that deletes event log rows older than the configured number of days. Quartz never
 * runs two executions of the same job detail at once.
 */
@Transactional
@DisallowConcurrentExecution
public class ActionDelExpireEventLog implements Job {
	private static final Logger logger = LoggerFactory.getLogger("sm.job.periodic");

	private static int BUFFER_SIZE = 1024;
	/**
	 * A negative offset in days added to today. It keeps its current value when the configured
	 * value is 0.
	 */
	private int expireDay = -90;

	/** The service's database as a libpq URI and its password, set by ActionScheduler. */
	public static String dbUri, dbPassword;
	
	
	public enum PARAM {
		DayOfLogExpired,
		DbPort
	};

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		@SuppressWarnings("unchecked")
		Map<String, Object> service = (Map<String, Object>) context.getJobDetail().getJobDataMap();
		// The value is unboxed to int, so the key must hold an Integer.
		int configExpireDay = (int) service.get(PARAM.DayOfLogExpired.toString());
		String dbPort = (String) service.get(PARAM.DbPort.toString());
		
		doAction(configExpireDay, dbPort);

	}
	
	@Modifying
	public void doAction(int configExpiredTime, String dbPort){
		
		// A configured 30 becomes -30. A configured 0 leaves expireDay unchanged.
		if(configExpiredTime != 0)
			this.expireDay = 0 - configExpiredTime;
		
		logger.warn("[CRON_JOB] Delete the log before {} days", this.expireDay);
				
		// Delete the event, peiodic log
		long lessThanMillSec = getExpiredTimestamp(this.expireDay);
		
		logger.info("[CRON_JOB] start  - Delete Event log before {}days {}", this.expireDay, new Date(lessThanMillSec));
		
		// create the delete query
		String whereCondition = " WHERE detection_time < %d";
		// Parameter and related-event rows are deleted first because their subqueries find guids
		// in ssm_log_message. Deleting the messages first would leave those rows unmatched.
		String formatDelLogParam = "DELETE FROM ssm_log_message_parameter WHERE log_message_guid IN (SELECT guid FROM ssm_log_message"
				+ whereCondition + ")";
		String formatDelLogRelated = "DELETE FROM ssm_log_message_related_event WHERE log_message_guid IN (SELECT guid FROM ssm_log_message"
				+ whereCondition + ")";
		String formatDelLog = "DELETE FROM ssm_log_message" + whereCondition;
		
		// This compares against a yyyy-MM-dd string, so it removes every analysis row dated before
		// the cutoff day, not a ten-minute window.
		String formatDelAnalysis = "DELETE FROM ssm_log_analysis WHERE date < '%s'";

		// Each run covers every row before the cutoff, with the bound exclusive. For a cutoff of
		// 1,000,000,000 ms, the rows matched are those with detection_time < 1,000,000,000. The
		// ten-minute lower value below appears only in the log messages.
		long greaterThanMillSec = lessThanMillSec - (1000 * 60 * 10); // - 10 min
		logger.info("[CRON_JOB] start : delete the event logs-param between {} and {}",  
				new Date(lessThanMillSec).toString(), new Date(greaterThanMillSec).toString());

		// delete the event logs-param
		String script = String.format(formatDelLogParam, lessThanMillSec, greaterThanMillSec);
		logger.debug("[CRON_JOB] start script : {}", script);
		executeExternalQuery(script, dbPort);
		logger.info("[CRON_JOB] success : delete the event logs-param between {} and {}", 
				new Date(lessThanMillSec).toString(), new Date(greaterThanMillSec).toString());

		
		// delete the event logs-related
		logger.info("[CRON_JOB] start : delete the event logs-related between {} and {}",  new Date(lessThanMillSec).toString());
		script = String.format(formatDelLogRelated, lessThanMillSec, greaterThanMillSec);
		logger.debug("[CRON_JOB] start script : {}", script);
		executeExternalQuery(script, dbPort);
		logger.info("[CRON_JOB] success : delete the event logs-related between {} and {}", new Date(lessThanMillSec).toString());

		// delete the event logs
		logger.info("[CRON_JOB] start : delete the event logs between {} and {}",  new Date(lessThanMillSec).toString());
		script = String.format(formatDelLog, lessThanMillSec, greaterThanMillSec);
		logger.debug("[CRON_JOB] start script : {}", script);
		executeExternalQuery(script, dbPort);
		logger.info("[CRON_JOB] success : delete the event logs between {} and {}",  new Date(lessThanMillSec).toString());
		
		//delete the log analysis
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
		logger.info("[CRON_JOB] start : delete the event logs before {}", new Date(lessThanMillSec).toString());
		// Only the cutoff's date is kept; the time of day is dropped.
		script = String.format(formatDelAnalysis, transFormat.format(new Date(lessThanMillSec)));
		executeExternalQuery(script, dbPort);
		logger.info("[CRON_JOB] success : delete the event logs before {}", new Date(lessThanMillSec).toString());
	}

	/**
	 * Execute the query with psql; the password is taken from the file named by PGPASSFILE.
	 * 
	 * @param query the SQL to run
	 * @param port the database port
	 */
	private void executeExternalQuery(String query, String port) {
		// getting the postgreSQL bin. path
		String pgpassFileName = System.getenv("PGPASSFILE");
		String postgreBinDirectory = null;
		// psql is expected in the same directory as the PGPASSFILE file. A fixed install path is
		// used when the variable is unset.
		if(pgpassFileName == null){
			postgreBinDirectory = "C:\\PostgreSQL\\9.1\\bin";
		}else{
			postgreBinDirectory = new File(pgpassFileName).getParent();
		}
				
		// -w never prompts for a password, so it must come from the pgpass file. The query is
		// quoted so it reaches psql as one -c argument.
		// without psql.exe there, Debian's psql from the PATH on the service's own database (dbUri)
		boolean exe = new File(postgreBinDirectory, "psql.exe").exists();
		String [] executePsql = {exe ? "\""+ postgreBinDirectory + "\\psql.exe" + "\"" : "psql", "-h", "localhost", "-p", port, 
				"-U", "postgres", "-t", "-w", "-a", "-c", exe ? "\""+query+"\"" : query, "-d", exe ? "CMS_DB_BRANDNEW" : dbUri};
		
		try {
			logger.info("start script - {} {} {} {} {} {} {} {} {} {} {} {} {}", (Object[])executePsql);
			executeScript(executePsql);

		} catch (IOException | InterruptedException e) {
			// Failures are only logged, so the remaining delete steps still run.
			logger.error("fail : executeExternalQuery[{}] {}", query, e.getMessage());
		}
		logger.debug("success : executeExternalQuery[{}]", query);
	}

	private void executeScript(String [] script) throws IOException, InterruptedException{
		ProcessBuilder pb = new ProcessBuilder(script);
		// stderr is merged into stdout, so all psql output is read from the input stream.
		pb.redirectErrorStream(true);
		pb.environment().put("PGPASSWORD", dbPassword);
		Process ps = pb.start();

		try (InputStream is = ps.getInputStream();
				InputStream eis = ps.getErrorStream()){
			
			int waitingMin = 4;
			// Waits at most four minutes. Output is logged after the process exits, and a process
			// still running at the timeout is forcibly destroyed.
			if(ps.waitFor(waitingMin, TimeUnit.MINUTES)){
				logger.debug("success - executing the script - {} {} {} {} {} {} {} {} {} {} {} {} {}", (Object[])script);
				
				loggingStream(is);
				ps.destroy();
			}else{
				logger.error("fail - escape the Process Execution waited for {} min, it will be destroyed forcely. - {} {} {} {} {} {} {} {} {} {} {} {} {}", waitingMin , (Object[])script);
				loggingStream(eis);
				ps.destroyForcibly();
			}

		} 
	}
	
	private void loggingStream(InputStream is) throws IOException{
		try(InputStreamReader isr = new InputStreamReader(is, "UTF-8")){
			char[] buffer = new char[BUFFER_SIZE];
			int nread;
			// Each chunk of up to 1024 chars is logged as its own entry, so one line of output may
			// be split across entries.
			while((nread = isr.read(buffer)) != -1) {
				logger.info(new String(buffer, 0, nread));
			}
		}
	}

	/**
	 * Adds expireDay days to the current time. For example, -90 gives the same time of day 90 days
	 * ago.
	 */
	private long getExpiredTimestamp(int expireDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, expireDay);

		return calendar.getTimeInMillis();
	}

	public int getExpireDay() {
		return expireDay;
	}

	public void setExpireDay(int expireDay) {
		this.expireDay = expireDay;
	}
	
	
	
}
