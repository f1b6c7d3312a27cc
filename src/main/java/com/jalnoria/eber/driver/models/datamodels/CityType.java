/*
 * Two fare values of a city type, both doubles that stay 0 when their JSON key is absent.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class CityType {

    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;
    @SerializedName("min_fare")
    private double minFare;

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getMinFare() {
        return minFare;
    }
}
