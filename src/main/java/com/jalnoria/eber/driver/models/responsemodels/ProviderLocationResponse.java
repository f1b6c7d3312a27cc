/*
 * Wraps the reply to a location update: the success flag, a location id as an int, and the
 * distance and time totals as doubles, each 0 when missing.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class ProviderLocationResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("location_unique_id")
    private int locationUniqueId;
    @SerializedName("total_distance")
    private double totalDistance;
    @SerializedName("total_time")
    private double totalTime;

    public boolean isSuccess() {
        return success;
    }

    public int getLocationUniqueId() {
        return locationUniqueId;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }
}
