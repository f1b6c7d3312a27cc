/*
 * Wraps the trip history list: the success flag, an error code and TripHistory entries under the
 * key trips, which is null when absent.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import java.util.List;

public class TripHistoryResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("trips")
    private List<TripHistory> trips;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<TripHistory> getTrips() {
        return trips;
    }
}
