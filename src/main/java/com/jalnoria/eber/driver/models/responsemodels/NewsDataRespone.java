/*
 * Wraps a news list reply with the success flag and error code.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.newshistory;
import java.util.List;

public class NewsDataRespone {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * The list is bound to the JSON key trips, not news, so the server's news array must arrive
     * under trips for getNews to return anything but null.
     */
    @SerializedName("trips")
    private List<newshistory> news;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<newshistory> getNews() {
        return news;
    }
}
