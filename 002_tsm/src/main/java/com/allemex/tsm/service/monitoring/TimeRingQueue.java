/*
 * Keeps a sliding window of (timestamp, response time) pairs for one endpoint, along with a
 * running response-time sum and a throughput estimate that resizes the window.
 */
package com.allemex.tsm.service.monitoring;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeRingQueue {
    private static final Logger logger = LoggerFactory.getLogger("sm.performance");
    LinkedBlockingQueue<List<Long>> queue = new LinkedBlockingQueue<>();
    private final String name;
    private double tps;
    private int size = 300;
    private long sum;
    private int print = 1;

    TimeRingQueue(String name, int size) {
        this.name = name;
        this.size = size;
    }

    /**
     * Once the window fills, the oldest pair is dropped and tps is the remaining count over the
     * span in seconds. With a window of 200, 199 entries over 500 ms give 398, which is above
     * 200/2, so the window doubles to 400; over 4000 ms they give about 50, so the window halves
     * to 100.
     */
    public synchronized void put(long responseTime) throws InterruptedException {
        long curTimestamp = System.currentTimeMillis();
        queue.put(Arrays.asList(curTimestamp, responseTime));
        sum += responseTime;

        if (queue.size() >= size) {
            List<Long> polledTime = queue.poll();
            sum -= polledTime.get(1);
            double timeDiff = curTimestamp - polledTime.get(0);
            // Two entries in the same millisecond would make the span zero and divide by zero, so
            // that pass skips adapting.
            if (timeDiff == 0.0) {
                return;
            }
            tps = queue.size() / (timeDiff / 1000);
            // adapt the window to the current throughput
            if (tps > (size / 2)) {
                size *= 2;
            } else if (tps < (size / 2)) {
                size /= 2;
                while (queue.size() > size) {
                    sum -= queue.poll().get(1);
                }
            }

            if ((print++ % 10) == 0) {
                logger.warn("TPS, {}, URL, {}, window, {}", tps, name, size);
            }
        }
    }

    public int getSize() {
        return queue.size();
    }


    public long getSum() {
        return sum;
    }

    public double getTps() {
        return tps;
    }

}
