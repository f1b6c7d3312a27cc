/*
 * Gson maps a vehicle reply onto a success flag, an error code, a message and the vehicle_detail
 * list of VehicleDetail items.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;
import java.util.List;

public class VehiclesResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * This is null rather than empty when the reply has no vehicle_detail key, and a missing
     * success reads as false.
     */
    @SerializedName("vehicle_detail")
    private List<VehicleDetail> vehicleDetail;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<VehicleDetail> getVehicleDetail() {
        return vehicleDetail;
    }
}
