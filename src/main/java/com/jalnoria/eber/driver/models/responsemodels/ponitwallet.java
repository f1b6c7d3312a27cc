/*
 * This has the same four keys as codeCard (success, error_code, message and value), each filled by
 * Gson from the reply.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class ponitwallet {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * The value arrives as text, and a missing key leaves it null.
     */
    @SerializedName("value")
    private String value;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
