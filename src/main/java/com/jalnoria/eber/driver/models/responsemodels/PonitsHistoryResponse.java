/*
 * Wraps a points history reply: the success flag, an error code and a list of PonitsHistory
 * entries under ponits_history.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.PonitsHistory;
import java.util.List;

public class PonitsHistoryResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("ponits_history")
    private List<PonitsHistory> ponitsHistory;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The getter name starts in lower case; it returns null when the list key is missing.
     */
    public List<PonitsHistory> getponitsHistory() {
        return ponitsHistory;
    }
}
