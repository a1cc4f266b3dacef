/*
 * Keeps a Redis-backed multi-resolution time series of values and answers range queries over it.
 * Each sample passed to add is written to six buckets, from one second up to one month, and each
 * coarser bucket stores the average of the finer bucket just below it over its own span. findTrend
 * reads one bucket level back over a time range. Every public call first checks isEnable, which
 * combines a config flag, a 64-bit check, a license feature ID and a live ping. A failed ping
 * drops the shared pool.
 */
package com.allemex.tsm.service.rrd;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.model.common.Common;
import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.model.common.TimeSeriesEnum;
import com.allemex.tsm.model.event.SystemEventMessage;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.timeseries.TModel;
import com.allemex.tsm.service.mq.IMqService;
import com.allemex.tsm.service.mq.MqService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

@Component
public class RrdService {
    private static final Logger logger = LoggerFactory.getLogger("sm.rrd");
    private final ConfigShareService configShareService;
    private final MqService mqService;
    private final ApplicationEventPublisher publisher;

    /**
     * Levels in order from finest to coarsest, filled by createTimeserisBucket; writing in this
     * order lets each level average values its child level wrote earlier in the same loop.
     */
    private TModel[] modelArr = new TModel[6];

    /**
     * The same models as modelArr, keyed by their name strings, used to look up a child level from
     * its TimeSeriesEnum value.
     */
    private Map<String, TModel> granularities = new HashMap<>();

    /**
     * Shared by all callers and set to null when a connection failure is detected, so readers copy
     * it to a local before use.
     */
    private JedisPool jedisPool;

    /**
     * Static counter shared by all instances, only read for periodic logging in
     * checkRedisConnection.
     */
    private static long poolConnectionCheckCount = 0;

    /**
     * Check OS bit
     */
    private static boolean is64bit = check64OS();

    /**
     * Constructor
     *
     * @param configShareService - {@link ConfigShareService}
     * @param publisher          - {@link ApplicationEventPublisher}
     * @param mqService          - {@link MqService}
     */
    @Autowired
    public RrdService(ConfigShareService configShareService, MqService mqService, ApplicationEventPublisher publisher) {
        this.mqService = mqService;
        this.publisher = publisher;
        logger.info("[REDIS] Check OS bit ({})", is64bit ? "64bit" : "32bit");
        this.configShareService = configShareService;
        // connect runs only here, so once the pool is dropped after a failure, nothing shown
        // creates it again and isEnable stays false.
        connect();
        createTimeserisBucket();
        // isEnable already pings Redis here, so an unreachable server at startup is reported and
        // the pool is dropped during construction.
        logger.info("[REDIS] isEnabled = {}", isEnable());
    }


    @PreDestroy
    public void preDestroy() {
        // The null check makes a second call, or a call after the pool was dropped, a no-op.
        if (jedisPool != null) {
            jedisPool.close();
            jedisPool.destroy();
            jedisPool = null;
        }
    }

    /**
     * find trend history
     *
     * @param id             - tsm service name(task, target name and etc..)
     * @param filter         - filter that you want to get
     * @param ts             - grainilarity : 1second, 1minute, 1hour, 1day, 1month, 1week
     * @param fromTimeSecond - from time
     * @param toTimeSecond   - to time
     * @return trend history map
     */
    public Map<Long, String> findTrend(String id, String filter, String ts, long fromTimeSecond, long toTimeSecond) {
        // Returns null rather than an empty map when the feature is off or Redis is unreachable,
        // so callers must handle null.
        if (!isEnable()) {
            return null;
        }
        // The stored key is id and filter joined by a colon, matching the key passed to add; an
        // unknown ts string throws TSMException before Redis is touched.
        return this.getTrendHistory(id + ":" + filter, getTSEnumFromString(ts), fromTimeSecond, toTimeSecond);
    }

    /**
     * time series record average(1 second resolution)
     *
     * @param key       - key(task id and target name)
     * @param timestamp - timestamp(epoch unix time)
     * @param value     - value
     */
    public void add(String key, long timestamp, float value) {
        if (!isEnable()) {
            return;
        }
        // Always passes true, so every coarser level is averaged from its child level.
        this.recordDetailAverage(key, timestamp, value, "Float", true);
    }

    /**
     * Accepts exactly the six names given to the models in createTimeserisBucket; any other
     * string, including null-free typos like "1 hour", throws.
     */
    private TimeSeriesEnum getTSEnumFromString(String ts) {
        switch (ts) {
            case "1hour":
                return TimeSeriesEnum.HOUR_1;
            case "1minute":
                return TimeSeriesEnum.MINUTE_1;
            case "1second":
                return TimeSeriesEnum.SECOND_1;
            case "1day":
                return TimeSeriesEnum.DAY_1;
            case "1week":
                return TimeSeriesEnum.WEEK_1;
            case "1month":
                return TimeSeriesEnum.MONTH_1;
            default:
                throw new TSMException("Wrong Time Unit");
        }
    }


    /**
     * Short-circuits left to right, so the network ping in hasConnection runs only after the cheap
     * config, OS and license checks pass.
     */
    private boolean isEnable() {
        return isEnabledByProperty()
                && is64bit
                && hasLicense()
                && hasConnection();
    }

    /**
     * Reads the Windows processor environment variables. If both are missing or neither ends in
     * "64", the result is false and the service stays disabled. It runs once at class load, after
     * logger is initialised because logger is declared earlier.
     */
    private static boolean check64OS() {
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

        logger.info("[REDIS] PROCESSOR_ARCHITECTURE : {}, PROCESSOR_ARCHITEW6432 : {}", arch, wow64Arch);

        if (wow64Arch == null) {
            logger.error("[REDIS] System.getenv(\"PROCESSOR_ARCHITEW6432\") value is null");
        }

        // AMD64 as either the native architecture or the WOW64 value counts as 64-bit.
        return (arch != null && arch.endsWith("64"))
                || (wow64Arch != null && wow64Arch.endsWith("64"));
    }

    /**
     * A successful ping returns true and releases the connection back to the pool through
     * try-with-resources.
     */
    private boolean hasConnection() {
        JedisPool pool = jedisPool;
        if (pool != null && !pool.isClosed()) {
            try (Jedis jedis = pool.getResource()) {
                return jedis != null && jedis.ping() != null;
            } catch (JedisConnectionException e) {
                logger.warn("[REDIS] Could not get a resource from the pool. Check the Redis Service.");
                sendSystemMsg("Redis Server is off.", "No connection with Redis Server. Need to restart the Redis window service.");
                // Dropping the pool here makes later isEnable calls return false without another
                // ping, and the system message is sent only on this transition, while the pool
                // reference is still set.
                pool.close();
                jedisPool = null;
            }
        }
        return false;
    }

    /**
     * Sends the alert in two ways: as JSON on the event topic of the message queue, then as a
     * Spring application event marked as already notified.
     */
    private void sendSystemMsg(String title, String description) {
        SystemEventMessage event = new SystemEventMessage(title, EventConstant.EVENT_SYSTEM.LT_SYSTEM_MESSAGE.getType(), description);

        mqService.sendJSON(IMqService.TOPIC.EVENT_TOPIC, mqService.createMessage(event).convertToEventJSON(), null);

        event.setNotified(true);
        publisher.publishEvent(event);
    }

    private boolean isEnabledByProperty() {
        if (!configShareService.getConfigBoolean("tsm.redis.use")) {
            logger.debug("[REDIS] Disabled : tsm.redis.use = {}", configShareService.getConfigBoolean("tsm.redis.use"));
            return false;
        }
        return true;
    }

    /**
     * Only feature IDs 100 and 102 enable the time series; every other value, including a missing
     * one read as some default int, disables it.
     */
    private boolean hasLicense() {
        int licenseFeatureID = configShareService.getConfigInt("tsm.license.feature");
        boolean isEnabled;
        switch (licenseFeatureID) {
            case 100:
            case 102:
                isEnabled = true;
                break;
            default:
                isEnabled = false;
                break;
        }
        return isEnabled;
    }

    /**
     * Creates the pool without opening a connection eagerly; reachability is checked later by
     * hasConnection. On JedisConnectionException the pool stays null.
     */
    private JedisPool connect() {
        //
        // Set up JedisPool to keep several connections to RedisServer
        //
        JedisPoolConfig config = new JedisPoolConfig();

        //
        // JedisPool Redis configuration
        //
        int macActive = configShareService.getConfigInt("tsm.redis.pool.maxactive");
        int maxIdle = configShareService.getConfigInt("tsm.redis.pool.maxidle");
        int maxWait = configShareService.getConfigInt("tsm.redis.pool.maxwait");
        config.setMaxIdle(maxIdle);
        // The pool size cap is the sum of the maxwait and maxactive settings, for example 8 and 2
        // give a cap of 10 connections.
        config.setMaxTotal(maxWait + macActive);

        // A port of zero or below falls back to 10001, and a missing IP falls back to localhost.
        int port = configShareService.getConfigInt("tsm.redis.port") > 0 ? configShareService.getConfigInt("tsm.redis.port") : 10001;
        String ip = configShareService.getConfig("tsm.redis.ip") != null ? configShareService.getConfig("tsm.redis.ip") : "localhost";
        String pw = configShareService.getConfig("tsm.redis.password") != null ? configShareService.getConfig("tsm.redis.password") : "<redis-password>";

        try {
            // 5000 is the connection and socket timeout in milliseconds passed to Jedis.
            jedisPool = new JedisPool(config, ip, port, 5000, pw);
            logger.info("[REDIS] RedisPool is created [{}:{}]", ip, port);
        } catch (JedisConnectionException e) {

            logger.error("[REDIS] Cannot connect with Redis Server[{}:{}] {}", ip, port, e.getMessage());
            jedisPool = null;
        }

        return jedisPool;
    }

    /**
     * Returns the next finer granularity of the given one
     *
     * @param ts : enum type value (eg. 1minute, 1week, etc.)
     * @return child timeseries label
     */
    private TimeSeriesEnum getGranLabelChild(TimeSeriesEnum ts) {

        // Maps each level to the level whose buckets it averages: minute to second, hour to
        // minute, day to hour, week to day, month to week, and year to month. Second has no child
        // and yields null.
        if (ts.getValue().equals(TimeSeriesEnum.MINUTE_1.getValue())) {
            return TimeSeriesEnum.SECOND_1;
        } else if (ts.getValue().equals(TimeSeriesEnum.HOUR_1.getValue())) {
            return TimeSeriesEnum.MINUTE_1;
        } else if (ts.getValue().equals(TimeSeriesEnum.DAY_1.getValue())) {
            return TimeSeriesEnum.HOUR_1;
        } else if (ts.getValue().equals(TimeSeriesEnum.MONTH_1.getValue())) {
            return TimeSeriesEnum.WEEK_1;
        } else if (ts.getValue().equals(TimeSeriesEnum.WEEK_1.getValue())) {
            return TimeSeriesEnum.DAY_1;
        } else if (ts.getValue().equals(TimeSeriesEnum.YEAR_1.getValue())) {
            return TimeSeriesEnum.MONTH_1;
        } else if (ts.getValue().equals(TimeSeriesEnum.MONTH_1.getValue())) {
            return TimeSeriesEnum.WEEK_1;
        }
        return null;
    }

    /**
     * Method to create TModel objects that set the hierarchy
     */
    private void createTimeserisBucket() {
        // TTLs and durations come from Common bucket helpers, so they are in the same time unit as
        // the timestamps passed to add.
        TModel model = new TModel();
        int ttl = Common.getHourBucket(12);
        model.setTtl(ttl);
        model.setDuration(1L);
        model.setName("1second");
        granularities.put("1second", model);
        modelArr[0] = model;

        model = new TModel();
        ttl = Common.getHourBucket(5);
        model.setTtl(ttl);
        model.setName("1minute");
        model.setDuration(Common.getMinuteBucket(1));
        granularities.put("1minute", model);
        modelArr[1] = model;

        model = new TModel();
        ttl = Common.getDayBucket(7);
        model.setTtl(ttl);
        model.setName("1hour");
        model.setDuration(Common.getHourBucket(1));
        granularities.put("1hour", model);
        modelArr[2] = model;

        model = new TModel();
        ttl = Common.getWeekBucket(52);
        model.setTtl(ttl);
        model.setName("1day");
        model.setDuration(Common.getDayBucket(1));
        granularities.put("1day", model);
        modelArr[3] = model;

        model = new TModel();
        ttl = Common.getMonthBucket(2);
        model.setTtl(ttl);
        model.setName("1week");
        model.setDuration(Common.getWeekBucket(1));
        granularities.put("1week", model);
        modelArr[4] = model;

        model = new TModel();
        ttl = Common.getMonthBucket(12);
        model.setTtl(ttl);
        model.setName("1month");
        model.setDuration(Common.getMonthBucket(1));
        granularities.put("1month", model);
        modelArr[5] = model;
    }

    /**
     * This method is used to store data
     *
     * @param key           : the name of the TSM target
     * @param timeStamp     : timestamp
     * @param average       : average value of key
     * @param type          : data type ("Long", "Float", otherwise int)
     * @param averageValues : flag (insert data as obj, or average of child data
     */
    private void recordDetailAverage(String key, long timeStamp, Object average, String type, boolean averageValues) {
        // Reached after isEnable, but another thread may close and null the pool meanwhile.
        JedisPool pool = jedisPool;
        if (pool == null) {
            checkRedisConnection();
            return;
        }
        try (Jedis jedis = pool.getResource()) {
            String tmpKey;

            // Each level writes to a Redis hash named key:level:bucketStart, with the field set to
            // the bucket start time. For key "t1:cpu" and level 1minute, the hash is
            // "t1:cpu:1minute:" followed by that start time.
            for (TModel m : modelArr) {
                long keyStamp = Common.getRoundedTime(m.getDuration(), timeStamp);
                tmpKey = key + ":" + m.getName() + ":" + keyStamp;
                int cnt = 1;
                int intSum;

                // Same value as keyStamp; used as the hash field, so each bucket hash holds a
                // single field for its own start time.
                long hitStamp = Common.getRoundedTime(m.getDuration(), timeStamp);

                // The one-second level stores the raw sample; every coarser level is built from
                // its child level.
                if (!m.getName().equals("1second")) {
                    TimeSeriesEnum tsEnum = getTSEnumFromString(m.getName());

                    if (tsEnum != null) {
                        TimeSeriesEnum teChild = getGranLabelChild(tsEnum);
                        if (teChild != null) {
                            if (granularities.containsKey(teChild.getValue())) {
                                TModel childModel = granularities.get(teChild.getValue());
                                // Scans child buckets from the start of this bucket through one
                                // parent duration, so for the hour level it reads each minute
                                // field inside that hour.
                                long startStamp = Common.getRoundedTime(childModel.getDuration(), hitStamp);
                                long endStamp = startStamp + m.getDuration();
                                // check if any timestamps exist
                                cnt = 0;
                                long longSum = 0;
                                float floatSum = 0;
                                intSum = 0;
                                for (long i = startStamp; i < endStamp; i += childModel.getDuration()) {
                                    long childKeyStamp = Common.getRoundedTime(childModel.getDuration(), i);
                                    String childKey = key + ":" + teChild.getValue() + ":" + childKeyStamp;

                                    // Child values were written by earlier iterations of this loop
                                    // or by earlier calls, so missing or blank fields are skipped
                                    // and not counted.
                                    String previousAverage = jedis.hget(childKey, String.valueOf(i));
                                    // only count previous values if they exist
                                    if (previousAverage != null && previousAverage.trim().length() > 0) {
                                        switch (type) {
                                            case "Long":
                                                longSum += Long.parseLong(previousAverage);
                                                break;
                                            case "Float":
                                                floatSum += Float.parseFloat(previousAverage);
                                                break;
                                            default : // any other type is read as int
                                                intSum += Integer.parseInt(previousAverage);
                                        }
                                        cnt += 1;
                                    }
                                }
                                long longAvg;
                                // Only the sum for the given type is non-zero. For example, child
                                // floats 2.0, 4.0 and 6.0 give floatSum 12 and cnt 3, so 4.0 is
                                // stored. If the children sum to exactly zero, no branch writes
                                // and the previous field value is kept.
                                if (averageValues) {
                                    if (floatSum != 0) {
                                        float floatAvg = floatSum / cnt;
                                        jedis.hset(tmpKey, String.valueOf(hitStamp), String.valueOf(floatAvg));
                                    } else if (longSum != 0) {
                                        longAvg = longSum / cnt;
                                        jedis.hset(tmpKey, String.valueOf(hitStamp), String.valueOf(longAvg));
                                    } else if (intSum != 0) {
                                        longAvg = intSum / cnt;
                                        jedis.hset(tmpKey, String.valueOf(hitStamp), String.valueOf(longAvg));
                                    }
                                } else {
                                    // Without averaging, the integer sum of the children is stored
                                    // instead of a mean.
                                    longAvg = intSum;
                                    jedis.hset(tmpKey, String.valueOf(hitStamp), String.valueOf(longAvg));
                                }
                            }
                        }
                    }
                    // cnt is zero only when the child scan found no stored values; in that case
                    // the raw sample is stored so the level is not left empty.
                    if (cnt == 0) {
                        jedis.hset(tmpKey, String.valueOf(hitStamp), String.valueOf(average));
                    }
                } else {
                    jedis.hset(tmpKey, String.valueOf(hitStamp), String.valueOf(average));
                }

                // Sets an absolute expiry time rather than a relative one: twice the level's TTL
                // counted from the bucket start. Repeating this on every write pushes the expiry
                // out for active buckets.
                jedis.expireAt(tmpKey, keyStamp + 2L * m.getTtl());
            }
        } catch (JedisConnectionException e) {
            checkRedisConnection();
        } catch (JedisException e) {
            // A JedisException on an open pool is rethrown to the caller. It is swallowed only
            // when the pool was closed while the call was in progress.
            if (!pool.isClosed()) {
                throw e;
            }
            checkRedisConnection();
        }
    }

    /**
     * get trend history
     *
     * @param key            : target name, job name etc.
     * @param ts             : enum type value (eg. 1minute, 1week, etc.)
     * @param fromTimeSecond : from time
     * @param toTimeSecond   : to time
     * @return trend history (timestamp -> average)
     */
    private Map<Long, String> getTrendHistory(String key, TimeSeriesEnum ts, long fromTimeSecond, long toTimeSecond) {

        // Every bucket in the range gets an entry, with "0" for missing data, so the result size
        // is the number of buckets between the rounded from and to times, both ends included.
        Map<Long, String> nestedMap = new HashMap<>();
        String granLabel = ts.getValue();
        TModel tm = granularities.get(ts.getValue());
        // Both ends are rounded to the level's buckets. For example, with 60-second buckets,
        // rounded times 0 and 120 give the three entries 0, 60 and 120.
        long from = Common.getRoundedTime(tm.getDuration(), fromTimeSecond);
        long to = Common.getRoundedTime(tm.getDuration(), toTimeSecond);

        JedisPool pool = jedisPool;
        if (pool == null) {
            checkRedisConnection();
            return null;
        }
        try (Jedis jedis = pool.getResource()) {
            for (long i = from; i <= to; i += tm.getDuration()) {
                long roundedTime = Common.getRoundedTime(tm.getDuration(), i);
                String tmpKey = key + ":" + granLabel + ":" + roundedTime;

                // Uses the same hash and field layout that recordDetailAverage writes, with the
                // loop value as the field.
                String val = jedis.hget(tmpKey, String.valueOf(i));

                if (val != null) {
                    nestedMap.put(i, val);
                } else {
                    nestedMap.put(i, "0");
                }
            }
        } catch (JedisConnectionException e) {
            checkRedisConnection();
            return null;
        }
        return nestedMap;
    }

    /**
     * Does not reconnect. It only counts failed uses of the pool and logs the running count on the
     * first call and then every twentieth.
     */
    private void checkRedisConnection() {
        if (poolConnectionCheckCount % 20 == 0) {
            logger.info("[REDIS] Current Connection count is ({})", poolConnectionCheckCount);
        }
        poolConnectionCheckCount++;
    }
}
