package com.jalnoria.eber.driver.utils;

/**
 * Smooths GPS fixes with a one-dimensional Kalman filter on latitude and longitude. The
 * constructor argument is the expected movement noise in metres per second.
 */
public class LocationFilter {

    private static final float MIN_ACCURACY = 1f;

    private final float metresPerSecond;
    private long timeStampMilliseconds;
    private double latitude;
    private double longitude;
    /**
     * Negative until the first fix has been taken.
     */
    private float variance = -1;

    public LocationFilter(float metresPerSecond) {
        this.metresPerSecond = metresPerSecond;
    }

    public void update(double lat, double lng, float accuracy, long timeStampMilliseconds) {
        if (accuracy < MIN_ACCURACY) {
            accuracy = MIN_ACCURACY;
        }
        if (variance < 0) {
            this.timeStampMilliseconds = timeStampMilliseconds;
            latitude = lat;
            longitude = lng;
            variance = accuracy * accuracy;
        } else {
            long timeIncMilliseconds = timeStampMilliseconds - this.timeStampMilliseconds;
            if (timeIncMilliseconds > 0) {
                // Uncertainty grows with the time since the last fix.
                variance += timeIncMilliseconds * metresPerSecond * metresPerSecond / 1000;
                this.timeStampMilliseconds = timeStampMilliseconds;
            }
            float gain = variance / (variance + accuracy * accuracy);
            latitude += gain * (lat - latitude);
            longitude += gain * (lng - longitude);
            variance = (1 - gain) * variance;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return (float) Math.sqrt(variance);
    }
}
