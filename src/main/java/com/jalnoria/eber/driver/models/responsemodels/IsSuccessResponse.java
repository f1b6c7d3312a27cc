/*
 * Generic reply for calls that return only a status: the success flag and error code, plus an
 * optional message, a Stripe error text and the referral credit total. Fields the reply lacks stay
 * null or 0.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class IsSuccessResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    @SerializedName("stripe_error")
    private String stripeError;
    @SerializedName("total_referral_credit")
    private String totalReferralCredit;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getStripeError() {
        return stripeError;
    }

    public String getTotalReferralCredit() {
        return totalReferralCredit;
    }
}
