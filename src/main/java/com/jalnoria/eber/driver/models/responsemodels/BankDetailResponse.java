/*
 * Wraps the bank details reply: a success flag and a nested Bankdetails object, which stays null
 * when the key is missing.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Bankdetails;

public class BankDetailResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("bankdetails")
    private Bankdetails bankdetails;

    public boolean isSuccess() {
        return success;
    }

    public Bankdetails getBankdetails() {
        return bankdetails;
    }
}
