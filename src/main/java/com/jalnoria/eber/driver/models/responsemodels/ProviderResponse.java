/*
 * Wraps a reply holding a Provider object with the success flag and error code; getProvider
 * returns null when the provider key is absent.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.jalnoria.eber.driver.models.datamodels.Provider;
import com.google.gson.annotations.SerializedName;

public class ProviderResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("provider")
    private Provider provider;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Provider getProvider() {
        return provider;
    }
}
