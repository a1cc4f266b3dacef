/*
 * Gathers static helpers: ordering of priority, type and role tuples, unchecked casts of untyped
 * objects to collections, JAXB marshalling to indented XML, and closing or rolling back JDBC
 * resources. It also copies streams to files and converts between seconds, milliseconds, time
 * buckets and durations. SQL and I/O failures are logged rather than thrown, except in
 * writeExternalFile, which passes IOException on. The only shared mutable state is the pair of
 * static block flags, which are written only by their set and clear methods and read through the
 * two getters.
 */
package com.allemex.tsm.model.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Common {
    private static final Logger logger = LoggerFactory.getLogger(Common.class.getName());
    private static final Logger loggerTest = LoggerFactory.getLogger("test");
    private static int BUFFER_SIZE = 1024;

    /**
     * These are static flags shared by every caller in the JVM, and the set and clear methods
     * below are their only writers here.
     */
    private static boolean isBlocked = false;
    private static boolean memBlocked = false;

    /**
     * The pattern has no zone field, and formatting uses the formatter's own time zone. That zone
     * is the JVM default unless changed, and it is not tied to GMT_CALENDAR.
     */
    public final static SimpleDateFormat ISO_8601_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static Calendar GMT_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    private static int SECONDS_PER_HOUR = 3600;

    public Common() {
    }

    public static boolean getMemoryBlock() {
        return memBlocked;
    }

    public static boolean getDBBlock() {
        return isBlocked;
    }

    public static void setMemBlocked() {
        memBlocked = true;
    }

    public static void clearMemBlocked() {
        memBlocked = false;
    }

    public static void setDBBlocked() {
        isBlocked = true;
    }

    public static void clearDBBlocked() {
        isBlocked = false;
    }

    /**
     * Tuples are compared first by priority, where a smaller value wins, then by a larger type,
     * then by a larger role. For example, (1,5,0) beats (2,9,9) on priority, and (1,5,2) beats
     * (1,5,1) on role. Equal tuples give false.
     */
    public static boolean isHigherStatus(byte priority, byte type, byte role, byte otherPriority, byte otherType, byte otherRole) {
        if (priority < otherPriority) {
            return true;
        } else if (priority == otherPriority && type > otherType) {
            return true;
        } else if (priority == otherPriority && type == otherType && role > otherRole) {
            return true;
        }

        return false;
    }

    /**
     * This follows the same order as isHigherStatus, but the last test uses >=, so equal tuples
     * such as (1,5,2) against (1,5,2) return true here.
     */
    public static boolean isHigherOrEqualStatus(byte priority, byte type, byte role, byte otherPriority, byte otherType, byte otherRole) {
        if (priority < otherPriority) {
            return true;
        } else if (priority == otherPriority && type > otherType) {
            return true;
        } else if (priority == otherPriority && type == otherType && role >= otherRole) {
            return true;
        }

        return false;
    }

    /**
     * Generic types are erased, so the cast only checks that obj is a List. A non-List throws
     * ClassCastException, which is caught and turned into null, and a null input also returns
     * null. Elements are never checked, so a List of other types fails later, when an element is
     * read. The three casts below behave the same way.
     */
    @SuppressWarnings("unchecked")
    public static List<String> cast2ListString(Object obj) {
        try {
            return (List<String>) obj;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Integer> cast2ListInteger(Object obj) {
        try {
            return (List<Integer>) obj;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Byte> cast2ListByte(Object obj) {
        try {
            return (List<Byte>) obj;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Long> cast2MapStringLong(Object obj) {
        try {
            return (Map<String, Long>) obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new JAXB context is built from the object's runtime class on every call. On JAXBException
     * the error is logged and whatever reached the writer is returned, possibly an empty string. A
     * null obj throws NullPointerException from getClass, and that exception is not caught.
     */
    public static String marshalling(Object obj) {
        StringWriter writer = new StringWriter();

        try {
            JAXBContext jaxContext = JAXBContext.newInstance(obj.getClass());
            Marshaller jaxMarshaller = jaxContext.createMarshaller();
            jaxMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(true));

            jaxMarshaller.marshal(obj, writer);
        } catch (JAXBException e) {
            logger.error("[FAIL] Could not generate XML - {}", e.getMessage());
            logger.debug("[FAIL] Could not generate XML - {}", e);
        }

        return writer.toString();
    }

    /**
     * The connection is rolled back before it is closed, so any uncommitted work on it is
     * discarded; use close to skip the rollback. A null or already closed connection is left
     * alone.
     */
    public static void closeConnection(Connection conn) {
        try {
            if ((conn != null) && (!conn.isClosed())) {
                conn.rollback();
                conn.close();
            }
        } catch (SQLException e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] SQLException : {}", e.getMessage());
            // Frame index 2 of the exception's own stack trace is logged as the origin, and every
            // close helper here uses the same lookup.
            logger.error("[FAIL] SQLException : Common.closeConnection from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] Exception - {} : Common.closeConnection from {}.{}()", new Object[] { e.getMessage(), stack[2].getClassName(), stack[2].getMethodName() });
        }
    }

    /**
     * This closes without rolling back, so what happens to uncommitted work is left to the
     * driver's close behaviour.
     */
    public static void close(Connection conn) {
        try {
            if ((conn != null) && (!conn.isClosed())) {
                conn.close();
            }
        } catch (SQLException e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] SQLException : {}", e.getMessage());
            logger.error("[FAIL] SQLException : Common.closeConnection from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] Exception - {} : Common.closeConnection from {}.{}()", new Object[] { e.getMessage(), stack[2].getClassName(), stack[2].getMethodName() });
        }
    }

    /**
     * The connection is only rolled back and stays open for the caller to keep using or close.
     */
    public static void connectionRollback(Connection conn) {
        try {
            if ((conn != null) && (!conn.isClosed())) {
                conn.rollback();
            }
        } catch (SQLException e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] SQLException : Common.ConnectionRollback from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] Exception - {} : Common.ConnectionRollback from {}.{}()", new Object[] { e.getMessage(), stack[2].getClassName(), stack[2].getMethodName() });
        }
    }

    public static void closeCallableStatement(CallableStatement cstmt) {
        try {
            if ((cstmt != null) && (!cstmt.isClosed())) {
                cstmt.close();
            }
        } catch (SQLException e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] SQLException : Common.closeCallableStatement from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] Exception - {} : Common.closeCallableStatement from {}.{}()", new Object[] { e.getMessage(), stack[2].getClassName(), stack[2].getMethodName() });
        }
    }

    public static void closePreparedStatement(PreparedStatement pstmt) {
        try {
            if ((pstmt != null) && (!pstmt.isClosed())) {
                pstmt.close();
            }
        } catch (SQLException e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] SQLException : Common.closePreparedStatement from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] Exception - {} : Common.closePreparedStatement from {}.{}()", new Object[] { e.getMessage(), stack[2].getClassName(), stack[2].getMethodName() });
        }
    }

    public static void closeStatement(Statement stmt) {
        try {
            if ((stmt != null) && (!stmt.isClosed())) {
                stmt.close();
            }
        } catch (SQLException e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] SQLException : Common.closePreparedStatement from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] Exception - {} : Common.closePreparedStatement from {}.{}()", new Object[] { e.getMessage(), stack[2].getClassName(), stack[2].getMethodName() });
        }
    }

    /**
     * Unlike the helpers above, only SQLException is caught here, so a runtime exception from the
     * driver reaches the caller.
     */
    public static void closeResultSet(ResultSet rs) {
        try {
            if ((rs != null) && (!rs.isClosed())) {
                rs.close();
            }
        } catch (SQLException e) {
            StackTraceElement[] stack = e.getStackTrace();
            logger.error("[FAIL] SQLException : Common.closeResultSet from {}.{}()", stack[2].getClassName(), stack[2].getMethodName());
        }
    }

    /**
     * Values of 0 and values of 9999999999 or more come back unchanged; any other value is
     * multiplied by 1000. For example, 1500 gives 1,500,000, while 10,000,000,000 is returned as
     * is.
     */
    public static long convertTimeToMillisecond(long time) {
        if ((time == 0L) || (time >= 9999999999L)) {
            return time;
        }
        return time * 1000L;
    }

    /**
     * The whole stream is copied into filename in BUFFER_SIZE chunks, replacing any existing file.
     * Errors are only logged, so the caller can't tell a partial write from a full one. Both
     * streams are closed at the end, including the caller's input stream.
     */
    public static void writeInternalFile(InputStream fileInputstream, String filename) {
        File file = new File(filename);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);

            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = fileInputstream.read(buf)) > 0)
                os.write(buf, 0, len);
        } catch (FileNotFoundException e) {
            logger.error("Can not find the file - {}", e.getMessage());
        } catch (IOException e) {
            logger.error("IOException - {}", e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                fileInputstream.close();
            } catch (IOException e) {
                logger.error("close outputstream and inputstream fail - {}", e.getMessage());
            }
        }
    }

    /**
     * Only the bytes after the first blank line (a CRLF directly followed by a CRLF) are copied.
     * Afterwards the last CRLF seen while more input was still available is cut off, together with
     * everything after it. For example, the input X CRLF CRLF abcd CRLF --- writes abcd CRLF ---,
     * and the truncation below leaves abcd. With no blank line nothing is written, and with no
     * later CRLF nothing is cut.
     */
    public static void writeExternalFile(InputStream fileInputstream, String filename) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(fileInputstream);

        File file = new File(filename);
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        boolean removeHeaderData = false;
        boolean trailerFound = false;
        long lastNewLinePosition = -1L;
        long count = 0L;
        int value;
        int NONE_MODE = 0;
        int NEWLINE_CR1_MODE = 1;
        int NEWLINE_CR2_MODE = 2;
        int state = NONE_MODE;
        RandomAccessFile accessfile = null;
        try {
            while ((value = bis.read()) != -1) {
                count += 1L;

                // Each byte is written before the state update below, so the LF that completes the
                // blank line is not written; copying starts with the byte after it.
                if (removeHeaderData) {
                    os.write(value);
                }

                // The state follows CR (13) then LF (10), and NEWLINE_CR2_MODE means a CRLF has
                // just ended at position count.
                if (state == NONE_MODE) {
                    if (value == 13)
                        state = NEWLINE_CR1_MODE;
                } else if (state == NEWLINE_CR1_MODE) {
                    if (value == 10) {
                        state = NEWLINE_CR2_MODE;
                        // In the copied part, each CRLF followed by more available input resets
                        // count to 2, which covers that CR and LF. At the end, count is therefore
                        // the final such CRLF plus its tail; in the example that is 2 plus 3 bytes
                        // for ---.
                        if ((removeHeaderData) && (bis.available() != 0)) {
                            count = 2L;
                            trailerFound = true;
                        }
                    } else {
                        state = NONE_MODE;
                    }
                } else if (state == NEWLINE_CR2_MODE) {
                    if (value == 13)
                        state = NEWLINE_CR1_MODE;
                    else {
                        state = NONE_MODE;
                    }
                }

                if (state == NEWLINE_CR2_MODE) {
                    // A CRLF ending exactly two bytes after the previous one marks an empty line.
                    // In the example the CRLFs end at positions 3 and 5, so copying begins there.
                    if (lastNewLinePosition == count - 2L) {
                        removeHeaderData = true;
                    }
                    lastNewLinePosition = count;
                }
            }
            os.flush();
        } finally {
            os.close();
        }
        try {
            accessfile = new RandomAccessFile(file, "rws");
            // Cuts count bytes from the end, or nothing when no such CRLF was found. In the
            // example, 9 bytes are written and 5 are removed.
            accessfile.setLength(accessfile.length() - (trailerFound ? count : 0L));
        } finally {
            accessfile.close();
        }
    }

    /**
     * The working directory is not normalised, so the returned path ends in a separator followed
     * by a dot.
     */
    public static String getSystemManagerPath() {
        File f = new File(".");

        return f.getAbsolutePath();
    }

    /**
     * Both operands are longs, so the division truncates before Math.floor runs; the floor changes
     * nothing, and negative times round toward zero. For example, 1,000,000 seconds gives 604,800,
     * the start of the first week. A call with an int argument resolves to the int overload below,
     * which multiplies instead of rounding.
     */
    public static long getWeekBucket(long time) {
        double div = Math.floor(time / (SECONDS_PER_HOUR * 24 * 7)) * (SECONDS_PER_HOUR * 24 * 7);

        return new Double(div).longValue();
    }

    public static long getDayBucket(long time) {

        // Buckets start at multiples of 86,400 seconds from the epoch, which is UTC midnight
        // rather than local midnight; 90,000 gives 86,400.
        double div = Math.floor(time / (SECONDS_PER_HOUR * 24)) * (SECONDS_PER_HOUR * 24);

        return new Double(div).longValue();
    }

    public static long getHourBucket(long time) {
        // For example, 7,300 gives 7,200.
        double div = Math.floor(time / SECONDS_PER_HOUR) * SECONDS_PER_HOUR;

        return new Double(div).longValue();
    }

    public static long getSecondBucket(long time) {
        return time;
    }

    public static long getMinuteBucket(long time) {
        // The division truncates the same way before the floor, so 125 gives 120.
        double rem = Math.floor(time / 60L) * 60.0D;
        return new Double(rem).longValue();
    }

    /**
     * A time of 0 is replaced by the current time. The Date setters work in the JVM default time
     * zone, so with a precision of 86400 or more the result is local midnight. Only the thresholds
     * 60, 3600 and 86400 matter: a precision of 300 zeros only the seconds. For example, 10:25:42
     * local time with precision 3600 gives 10:00:00.
     */
    public static long getRoundedTime(long precision, long time) {
    	time = time == 0L?getCurrentTime() : time;

      Date date = new Date(time * 1000L);
  
      if (precision >= 60L) {
        date.setSeconds(0);
      }
      if (precision >= 3600L) {
        date.setMinutes(0);
      }
      if (precision >= 86400L) {
        date.setHours(0);
      }
      return date.getTime() / 1000L;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The result is a duration in seconds built from the chain below. A month is 4 weeks plus 2
     * days, or 2,592,000 seconds, and a year is 12 months, or 31,104,000 seconds. The int result
     * overflows above ttl 69 for years and above ttl 828 for months.
     */
    public static int getYearBucket(int ttl) {

        return ttl * getMonthBucket(12);
    }

    public static int getMonthBucket(int ttl) {

        // The int literals 4 and 2 resolve to the int overloads, which give 2,419,200 and 172,800
        // seconds, not to the long rounding methods above.
        return ttl * (getWeekBucket(4) + getDayBucket(2));
    }

    public static int getWeekBucket(int ttl) {
        return ttl * getDayBucket(7);
    }

    public static int getDayBucket(int ttl) {
        return ttl * getHourBucket(24);
    }

    public static int getHourBucket(int ttl) {
        return ttl * getMinuteBucket(60);
    }

    public static int getMinuteBucket(int ttl) {
        return ttl * getSecondBucket(60);
    }

    /**
     * Seconds are the base unit of the chain, and minutes, hours and days multiply up from here.
     */
    public static int getSecondBucket(int ttl) {
        return ttl;
    }
}
