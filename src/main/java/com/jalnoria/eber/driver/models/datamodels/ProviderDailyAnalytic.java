/*
 * One provider's daily activity: counts of received, accepted, completed, rejected and cancelled
 * requests, each with a ratio next to it.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class ProviderDailyAnalytic {

    /**
     * Total online time is a double; this class gives no unit for it.
     */
    @SerializedName("total_online_time")
    private double totalOnlineTime;
    @SerializedName("received")
    private int received;
    @SerializedName("accepted")
    private int accepted;
    /**
     * Ratios arrive ready-made from the server and are not computed from the counts here. The key
     * spelling acception_ratio must stay as written to match.
     */
    @SerializedName("acception_ratio")
    private double acceptionRatio;
    @SerializedName("completed")
    private int completed;
    @SerializedName("completed_ratio")
    private double completedRatio;
    @SerializedName("rejected")
    private int rejected;
    @SerializedName("rejection_ratio")
    private double rejectionRatio;
    /**
     * Cancelled count and cancellationRatio close the set; like every field, each is 0 when its
     * key is missing.
     */
    @SerializedName("cancelled")
    private int cancelled;
    @SerializedName("cancellation_ratio")
    private double cancellationRatio;

    public double getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public int getReceived() {
        return received;
    }

    public int getAccepted() {
        return accepted;
    }

    public double getAcceptionRatio() {
        return acceptionRatio;
    }

    public int getCompleted() {
        return completed;
    }

    public double getCompletedRatio() {
        return completedRatio;
    }

    public int getRejected() {
        return rejected;
    }

    public double getRejectionRatio() {
        return rejectionRatio;
    }

    public int getCancelled() {
        return cancelled;
    }

    public double getCancellationRatio() {
        return cancellationRatio;
    }
}
