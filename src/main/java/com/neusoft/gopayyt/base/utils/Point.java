package com.neusoft.gopayyt.base.utils;

/**
 * A map position: latitude and longitude in degrees.
 */
public class Point {

    private double lat;
    private double lng;

    /**
     * No range check: the degrees are stored exactly as given.
     */
    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
