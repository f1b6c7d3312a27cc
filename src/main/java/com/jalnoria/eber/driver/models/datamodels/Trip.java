/*
 * Holds the trip figures for an invoice, filled by Gson from the keys named in each annotation.
 * There are only getters, so values are fixed once parsed, and absent keys give 0, 0.0, false or
 * null.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Trip {

    @SerializedName("invoice_number")
    private String invoiceNumber;
    @SerializedName("trip_type")
    private int tripType;
    /**
     * fixedFare is a boolean while the nearby flags are ints, so the server must send true or
     * false here for Gson to bind it.
     */
    @SerializedName("fixed_fare")
    private boolean fixedFare;
    @SerializedName("is_min_fare_used")
    private int isMinFareUsed;
    @SerializedName("is_trip_end")
    private int isTripEnd;
    @SerializedName("payment_mode")
    private int paymentMode;
    @SerializedName("payment_status")
    private int paymentStatus;
    /**
     * unit and totalDistance are stored separately as received, and nothing here converts the
     * distance between units.
     */
    @SerializedName("unit")
    private int unit;
    @SerializedName("total_distance")
    private double totalDistance;
    @SerializedName("total_time")
    private double totalTime;
    @SerializedName("provider_have_cash")
    private double providerHaveCash;
    @SerializedName("referral_payment")
    private double referralPayment;
    @SerializedName("promo_payment")
    private double promoPayment;
    @SerializedName("wallet_payment")
    private double walletPayment;
    @SerializedName("waiting_time_cost")
    private double waitingTimeCost;
    /**
     * The JSON key and the field are both spelled ponits, so the annotation must keep that
     * spelling to bind. Here it is an int, while InvoiceResponse reads a key of the same name as a
     * String.
     */
    @SerializedName("ponits")
    private int ponits;

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public int getTripType() {
        return tripType;
    }

    public boolean isFixedFare() {
        return fixedFare;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public int getUnit() {
        return unit;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getProviderHaveCash() {
        return providerHaveCash;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public int getPonits() {
        return ponits;
    }
}
