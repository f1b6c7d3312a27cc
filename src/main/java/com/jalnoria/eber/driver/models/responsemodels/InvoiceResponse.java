/*
 * Wraps an invoice reply: the success flag, an error code, the Trip figures, the CityType service
 * data and a points value.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;

public class InvoiceResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("trip_service")
    private CityType tripService;
    /**
     * This is read as a String, while Trip reads its own ponits key as an int, so the two values
     * need parsing before they can be compared.
     */
    @SerializedName("ponits")
    private String ponits;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }

    public String getPonits() {
        return ponits;
    }
}
