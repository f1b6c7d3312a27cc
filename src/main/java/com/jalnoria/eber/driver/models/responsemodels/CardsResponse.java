/*
 * Wraps the wallet reply, holding the success flag, the wallet balance as a double and its
 * currency code as a string; a missing balance reads as 0.0.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CardsResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public boolean isSuccess() {
        return success;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
