/*
 * Combines three parts parsed together: admin settings, the provider profile and a nested
 * TripsResponse. It has no top-level success or error_code field of its own.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.AdminSettings;
import com.jalnoria.eber.driver.models.datamodels.ProviderData;

public class SettingsDetailsResponse {

    @SerializedName("admin_settings")
    private AdminSettings adminSettings;
    @SerializedName("provider_data")
    private ProviderData providerData;
    @SerializedName("trips_response")
    private TripsResponse tripsResponse;

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public ProviderData getProviderData() {
        return providerData;
    }

    public TripsResponse getTripsResponse() {
        return tripsResponse;
    }
}
