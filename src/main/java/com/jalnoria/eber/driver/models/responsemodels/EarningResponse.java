/*
 * Wraps an earnings reply that can carry day totals, week totals, daily and weekly analytics, and
 * a per-trip list, all parsed by Gson in one pass. Which keys arrive depends on the server reply,
 * and any missing one stays null.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.ProviderDailyAnalytic;
import com.jalnoria.eber.driver.models.datamodels.ProviderEarning;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import java.util.List;

public class EarningResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("provider_day_earning")
    private ProviderEarning providerDayEarning;
    @SerializedName("provider_week_earning")
    private ProviderEarning providerWeekEarning;
    /**
     * Both analytics fields use the ProviderDailyAnalytic type, so the day and week figures share
     * one shape and differ only by key.
     */
    @SerializedName("provider_daily_analytic")
    private ProviderDailyAnalytic providerDailyAnalytic;
    @SerializedName("provider_week_analytic")
    private ProviderDailyAnalytic providerWeekAnalytic;
    /**
     * Each element is a TripsEarning; the list is null when trips is absent.
     */
    @SerializedName("trips")
    private List<TripsEarning> trips;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ProviderEarning getProviderDayEarning() {
        return providerDayEarning;
    }

    public ProviderEarning getProviderWeekEarning() {
        return providerWeekEarning;
    }

    public ProviderDailyAnalytic getProviderDailyAnalytic() {
        return providerDailyAnalytic;
    }

    public ProviderDailyAnalytic getProviderWeekAnalytic() {
        return providerWeekAnalytic;
    }

    public List<TripsEarning> getTrips() {
        return trips;
    }
}
