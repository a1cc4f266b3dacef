/*
 * Quartz job that deletes one file, whose path comes from the job data under the backup_file key,
 * and logs whether that worked; without that key the run does nothing.
 */
package com.allemex.tsm.service.action.schedule;

import java.io.File;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delete the event backup log file
 *
 *
 */
public class ActionDelExpireEventLogFile implements Job {

	private static final Logger logger = LoggerFactory.getLogger(ActionDelExpireEventLogFile.class.getName());
	public final static int DEFAULT_WAIT_MILLISECOND = 20000;
	public final static String BACKUP_FILE = "backup_file";

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getJobDetail().getJobDataMap();
		String backupFile = data.getString(BACKUP_FILE);
		
		if (backupFile != null) {
			deleteExpiredEventLogFile(backupFile);
		}
	}
	
	private void deleteExpiredEventLogFile(String backupFile) {
		// delete the log backup file
		File f = new File(backupFile);
		// canRead is checked first and short-circuits delete, so a missing or unreadable file is
		// never deleted and is logged as a failure, the same as a delete that returns false.
		if(f.canRead() && f.delete())
			logger.info("delete expired event backup file - {}", backupFile);
		else
			logger.warn("fail - delete expired event backup file - {}", backupFile);

	}

}
