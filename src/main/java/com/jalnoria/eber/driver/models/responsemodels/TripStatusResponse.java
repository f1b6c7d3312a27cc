/*
 * Wraps a trip status reply: the success flag, an error code, a numeric trip status, the source
 * and destination coordinates, and the rider as a nested User.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.jalnoria.eber.driver.models.datamodels.User;
import com.google.gson.annotations.SerializedName;

public class TripStatusResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * tripStatus is a raw int, and this class holds no mapping from code to meaning.
     */
    @SerializedName("trip_status")
    private int tripStatus;
    /**
     * The four coordinates are doubles in latitude and longitude pairs. A missing key reads as
     * 0.0, which is also a real coordinate, so the value alone cannot show whether the key was
     * absent.
     */
    @SerializedName("source_latitude")
    private double sourceLatitude;
    @SerializedName("source_longitude")
    private double sourceLongitude;
    @SerializedName("destination_latitude")
    private double destinationLatitude;
    @SerializedName("destination_longitude")
    private double destinationLongitude;
    @SerializedName("user")
    private User user;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getTripStatus() {
        return tripStatus;
    }

    public double getSourceLatitude() {
        return sourceLatitude;
    }

    public double getSourceLongitude() {
        return sourceLongitude;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public User getUser() {
        return user;
    }
}
