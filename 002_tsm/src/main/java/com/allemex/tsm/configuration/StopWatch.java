/*
 * Measures wall-clock time from construction to a stop call and logs the name and elapsed
 * milliseconds to the shared sm.performance logger, at the level chosen at construction. The start
 * time is never reset, so repeated stop calls each measure from construction.
 */
package com.allemex.tsm.configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopWatch {
    public enum LEVEL {
        debug, info, warn, error;
    }

    /**
     * Shared by every instance; each constructor points its logger field at it.
     */
    public static Logger loggerPerf = LoggerFactory.getLogger("sm.performance");

    private String name;
    private long startTimeMillis;
    private LEVEL level;
    private Logger logger;

    public StopWatch(String methodName, LEVEL level) {
        startTimeMillis = System.currentTimeMillis();
        this.name = methodName;
        this.level = level;
        this.logger = loggerPerf;
    }

    public long stop() {
        String format = "{} {}";
        long elapsed = System.currentTimeMillis() - startTimeMillis;
        Object[] values = { name, elapsed };
        printLog(format, values);
        return elapsed;
    }

    /**
     * obj must be non-null because toString is called on it; its text becomes the third logged
     * field.
     */
    public long stop(Object obj) {
        String format = "{} {} {}";
        long elapsed = System.currentTimeMillis() - startTimeMillis;
        Object[] values = { name, elapsed, obj.toString() };
        printLog(format, values);
        return elapsed;
    }

    /**
     * The values fill the {} placeholders in order, so name "load" with 42 ms logs "load 42".
     */
    private void printLog(String format, Object[] values) {
        switch (level) {
        case debug:
            logger.debug(format, values);
            break;
        case info:
            logger.info(format, values);
            break;
        case warn:
            logger.warn(format, values);
            break;
        case error:
            logger.error(format, values);
            break;
        }
    }

}
