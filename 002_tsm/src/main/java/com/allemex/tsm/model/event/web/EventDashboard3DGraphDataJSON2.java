package com.allemex.tsm.model.event.web;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of the event trend graph: a key and its (x, y) points.
 */
public class EventDashboard3DGraphDataJSON2 {

    private String key;

    private List<Value> values = new ArrayList<>();

    /**
     * One point of a series.
     */
    public static class Value {

        private String x;

        private long y;

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public long getY() {
            return y;
        }

        public void setY(long y) {
            this.y = y;
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }
}
