/*
 * Wraps a reply naming a trip: the success flag, an error code, the trip id, the time left to
 * respond as an int, and the rider as a nested User.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.User;

public class TripsResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("trip_id")
    private String tripId;
    @SerializedName("time_left_to_responds_trip")
    private int timeLeftToRespondsTrip;
    @SerializedName("user")
    private User user;

    public boolean isSuccess() {
        return success;
    }

    /**
     * This is the only setter, and it lets the client overwrite the parsed success flag on this
     * instance.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTripId() {
        return tripId;
    }

    public int getTimeLeftToRespondsTrip() {
        return timeLeftToRespondsTrip;
    }

    public User getUser() {
        return user;
    }
}
