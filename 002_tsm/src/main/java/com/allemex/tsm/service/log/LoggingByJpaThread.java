/*
 * Saves a batch of log messages through the repository on whichever thread runs it, then logs
 * throughput to the performance logger.
 */
package com.allemex.tsm.service.log;

import com.allemex.tsm.configuration.StopWatch;
import com.allemex.tsm.domain.LogMessage;
import com.allemex.tsm.repository.LogRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingByJpaThread implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger("sm.performance");
    private final LogRepository logRepository;
    private final List<LogMessage> logs;

    public LoggingByJpaThread(LogRepository logRepository, List<LogMessage> logs) {
        this.logRepository = logRepository;
        this.logs = logs;
    }

    @Override
    public void run() {

        StopWatch stopWatch = new StopWatch("LoggingThread", StopWatch.LEVEL.info);

        List<LogMessage> insertedLogs = insertLogs();

        stopWatch.stop(insertedLogs.size());

        // Divides the saved count by the stopwatch value over 1000. If that value is in
        // milliseconds, 200 messages in 400 gives 500 per second.
        logger.debug("logging TPS {}", insertedLogs.size() / (stopWatch.stop(insertedLogs.size()) / 1000.0));
    }

    private List<LogMessage> insertLogs() {
        return logRepository.save(logs);
    }
}
