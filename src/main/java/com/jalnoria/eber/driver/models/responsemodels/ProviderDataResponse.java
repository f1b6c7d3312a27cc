/*
 * Wraps a reply that returns the provider profile, with the success flag, error code and message
 * alongside it.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.ProviderData;

public class ProviderDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * This is parsed into ProviderData in the same Gson pass, and is null when the reply has no
     * provider_data key.
     */
    @SerializedName("provider_data")
    private ProviderData providerData;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ProviderData getProviderData() {
        return providerData;
    }
}
