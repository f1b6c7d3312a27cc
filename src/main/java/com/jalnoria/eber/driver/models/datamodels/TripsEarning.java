/*
 * Holds the earnings figures of one trip in an earnings list, bound by Gson to the snake_case keys
 * in the annotations, with getters only.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class TripsEarning {

    /**
     * uniqueId is an int here, unlike the string trip ids in other models, so Gson needs a numeric
     * JSON value for it.
     */
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("total")
    private double total;
    @SerializedName("provider_service_fees")
    private double providerServiceFees;
    @SerializedName("provider_have_cash")
    private double providerHaveCash;
    @SerializedName("pay_to_provider")
    private double payToProvider;
    @SerializedName("provider_income_set_in_wallet")
    private double providerIncomeSetInWallet;
    /**
     * paymentMode is the raw int code as sent; nothing here interprets it.
     */
    @SerializedName("payment_mode")
    private int paymentMode;

    public int getUniqueId() {
        return uniqueId;
    }

    public double getTotal() {
        return total;
    }

    public double getProviderServiceFees() {
        return providerServiceFees;
    }

    public double getProviderHaveCash() {
        return providerHaveCash;
    }

    public double getPayToProvider() {
        return payToProvider;
    }

    public double getProviderIncomeSetInWallet() {
        return providerIncomeSetInWallet;
    }

    public int getPaymentMode() {
        return paymentMode;
    }
}
