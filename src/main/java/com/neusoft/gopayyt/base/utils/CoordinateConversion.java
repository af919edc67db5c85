package com.neusoft.gopayyt.base.utils;

/**
 * Converts map coordinates between the Baidu (BD-09) and the Chinese national (GCJ-02, used by
 * Google and AMap maps in China) systems.
 */
public class CoordinateConversion {

    /**
     * X_PI is π × 3000 / 180, about 52.36.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * A Baidu position as a GCJ-02 (Google) position.
     */
    public static Point bd_google_encrypt(double bdLat, double bdLng) {
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // The sine part (from y, the latitude side) is passed first and the cosine part second,
        // the same order as the arguments.
        return new Point(z * Math.sin(theta), z * Math.cos(theta));
    }
}
