/*
 * Holds three image points and three further points as public float fields, filled through a
 * chained Builder whose setters each take one x and y pair. build copies the builder's primitive
 * values into a new MapPoint, so later builder changes do not touch points already built. Any pair
 * never set stays 0.0.
 */
package com.allemex.tsm.model.sdsgis;

public class MapPoint {

    public float x0;
    public float x1;
    public float x2;
    public float y0;
    public float y1;
    public float y2;
    public float xd0;
    public float xd1;
    public float xd2;
    public float yd0;
    public float yd1;
    public float yd2;
        
    /**
     * Each setter returns the builder itself, so calls chain; calling the same setter twice keeps
     * only the last values.
     */
    public static class Builder {
        private float x0, x1, x2;
        private float y0, y1, y2;
        private float xd1, xd2, xd3;
        private float yd1, yd2, yd3;
        
        public Builder Point1(float val1, float val2) {
            x0 = val1;
            y0 = val2;
            return this;
        }
        
        public Builder Point2(float val1, float val2) { 
            x1 = val1;
            y1 = val2;
            return this;
        }
        
        public Builder Point3(float val1, float val2) { 
            x2 = val1;
            y2 = val2;
            return this;
        }
        
        public Builder GPSPoint1(float val1, float val2) {
            xd1 = val1;
            yd1 = val2;
            return this;
        }
        
        public Builder GPSPoint2(float val1, float val2) {
            xd2 = val1;
            yd2 = val2;
            return this;
        }
        
        public Builder GPSPoint3(float val1, float val2) {
            xd3 = val1;
            yd3 = val2;
            return this;
        }
        
        public MapPoint build() {
            return new MapPoint(this);
        }
    }
    
    /**
     * Copies by position rather than by name: GPSPoint1 fills xd0 and yd0, GPSPoint2 fills xd1 and
     * yd1, and GPSPoint3 fills xd2 and yd2. Point1 to Point3 fill x0/y0 through x2/y2.
     */
    private MapPoint(MapPoint.Builder builder) {
        x0 = builder.x0;
        y0 = builder.y0;
        x1 = builder.x1;
        y1 = builder.y1;
        x2 = builder.x2;
        y2 = builder.y2;
        xd0 = builder.xd1;
        yd0 = builder.yd1;
        xd1 = builder.xd2;
        yd1 = builder.yd2;
        xd2 = builder.xd3;
        yd2 = builder.yd3;
    }

    @Override
    public String toString() {
        return "MapPoint [x0=" + x0 + ", x1=" + x1 + ", x2=" + x2 + ", y0=" + y0 + ", y1=" + y1 + ", y2=" + y2
                + ", xd0=" + xd0 + ", xd1=" + xd1 + ", xd2=" + xd2 + ", yd0=" + yd0 + ", yd1=" + yd1 + ", yd2=" + yd2
                + "]";
    }
}
