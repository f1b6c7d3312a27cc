/*
 * Holds one row of trip history as Gson maps it from JSON: the rider's name and picture, the
 * creation time, the amounts, the currency and the status flags. All fields are read-only through
 * getters, and missing keys leave null, 0 or 0.0.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class TripHistory {

    @SerializedName("trip_id")
    private String tripId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    /**
     * userCreateTime stays the server's string; any date parsing is left to the caller.
     */
    @SerializedName("user_create_time")
    private String userCreateTime;
    @SerializedName("total_after_surge_fees")
    private double totalAfterSurgeFees;
    @SerializedName("provider_service_fees")
    private double providerServiceFees;
    @SerializedName("currency")
    private String currency;
    @SerializedName("unit")
    private int unit;
    /**
     * Both status fields are ints, not booleans, so a missing key and a 0 the server sent read the
     * same.
     */
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    @SerializedName("is_trip_cancelled_by_provider")
    private int isTripCancelledByProvider;

    public String getTripId() {
        return tripId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public double getTotalAfterSurgeFees() {
        return totalAfterSurgeFees;
    }

    public double getProviderServiceFees() {
        return providerServiceFees;
    }

    public String getCurrency() {
        return currency;
    }

    public int getUnit() {
        return unit;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsTripCancelledByProvider() {
        return isTripCancelledByProvider;
    }
}
