/*
 * Gson maps a verification reply onto a success flag, an error code and a message, a user_sms
 * flag, and two strings under otpForSMS and otpForEmail.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class VerificationResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * This stays false when the reply omits user_sms, because Gson leaves a boolean at its
     * default.
     */
    @SerializedName("user_sms")
    private boolean userSms;
    /**
     * Both strings stay null when their keys are missing.
     */
    @SerializedName("otpForSMS")
    private String otpForSMS;
    @SerializedName("otpForEmail")
    private String otpForEmail;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isUserSms() {
        return userSms;
    }

    public String getOtpForSMS() {
        return otpForSMS;
    }

    public String getOtpForEmail() {
        return otpForEmail;
    }
}
