/*
 * Holds one set of provider earning totals, which Gson maps from a JSON object by the snake_case
 * keys in the annotations. Every field is a double with a matching getter and no setter, so a
 * loaded instance is read-only from Java, and a key the server leaves out reads as 0.0.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class ProviderEarning {

    /**
     * Amounts are plain doubles as received; nothing here rounds them or attaches a currency, so
     * formatting is left to the caller.
     */
    @SerializedName("service_total")
    private double serviceTotal;
    @SerializedName("total_service_surge_fees")
    private double totalServiceSurgeFees;
    @SerializedName("total_provider_tax_fees")
    private double totalProviderTaxFees;
    @SerializedName("total_provider_miscellaneous_fees")
    private double totalProviderMiscellaneousFees;
    @SerializedName("total_toll_amount")
    private double totalTollAmount;
    @SerializedName("total_tip_amount")
    private double totalTipAmount;
    @SerializedName("total_provider_have_cash")
    private double totalProviderHaveCash;
    @SerializedName("total_deduct_wallet_amount")
    private double totalDeductWalletAmount;
    @SerializedName("total_added_wallet_amount")
    private double totalAddedWalletAmount;
    @SerializedName("total_provider_service_fees")
    private double totalProviderServiceFees;
    @SerializedName("total_paid_in_wallet_payment")
    private double totalPaidInWalletPayment;
    @SerializedName("total_transferred_amount")
    private double totalTransferredAmount;
    /**
     * totalPayToProvider is stored as sent, not computed from the other totals here; each value is
     * kept on its own.
     */
    @SerializedName("total_pay_to_provider")
    private double totalPayToProvider;

    public double getServiceTotal() {
        return serviceTotal;
    }

    public double getTotalServiceSurgeFees() {
        return totalServiceSurgeFees;
    }

    public double getTotalProviderTaxFees() {
        return totalProviderTaxFees;
    }

    public double getTotalProviderMiscellaneousFees() {
        return totalProviderMiscellaneousFees;
    }

    public double getTotalTollAmount() {
        return totalTollAmount;
    }

    public double getTotalTipAmount() {
        return totalTipAmount;
    }

    public double getTotalProviderHaveCash() {
        return totalProviderHaveCash;
    }

    public double getTotalDeductWalletAmount() {
        return totalDeductWalletAmount;
    }

    public double getTotalAddedWalletAmount() {
        return totalAddedWalletAmount;
    }

    public double getTotalProviderServiceFees() {
        return totalProviderServiceFees;
    }

    public double getTotalPaidInWalletPayment() {
        return totalPaidInWalletPayment;
    }

    public double getTotalTransferredAmount() {
        return totalTransferredAmount;
    }

    public double getTotalPayToProvider() {
        return totalPayToProvider;
    }
}
