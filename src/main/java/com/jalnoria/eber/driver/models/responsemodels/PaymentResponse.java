/*
 * Wraps a payment reply: the success flag, an error code, a payment method string and an error
 * string. The two strings stay null when the server leaves them out.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("error")
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getError() {
        return error;
    }
}
