/*
 * Gson maps a reply of a success flag, an error code and the centers list of Shippinghistory
 * items; this reply carries no message key.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Shippinghistory;
import java.util.List;

public class shippingcenters {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * This is null when centers is absent, so code that iterates it must handle null.
     */
    @SerializedName("centers")
    private List<Shippinghistory> centers;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Shippinghistory> getCenters() {
        return centers;
    }
}
