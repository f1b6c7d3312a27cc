/*
 * The provider's rating, completed request count and wallet balance, read from JSON; the balance
 * is a double.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Provider {

    @SerializedName("rate")
    private double rate;
    @SerializedName("completed_request")
    private int completedRequest;
    @SerializedName("wallet")
    private double wallet;

    public double getRate() {
        return rate;
    }

    public int getCompletedRequest() {
        return completedRequest;
    }

    public double getWallet() {
        return wallet;
    }
}
