/*
 * Lists earnings per trip, one row per TripsEarning, with the trip number, the payment mode and
 * five money amounts. The constructor builds one NumberFormat from the wallet currency code held
 * by SessionManager, and every row reuses it, so all amounts share that currency and rounding.
 * Binding reads the earning at the row's position and writes each amount through that formatter.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.utils.AppHelper;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import java.text.NumberFormat;
import java.util.List;

public class PaymentEarningAdapter extends RecyclerView.Adapter<PaymentEarningAdapter.PaymentEarningViewHolder> {
    private List<TripsEarning> items;
    private Context context;
    private NumberFormat format;

    public PaymentEarningAdapter(Context context, List<TripsEarning> items) {
        this.items = items;
        this.context = context;
        // The formatter is built once per adapter, so a change of wallet currency shows only in a
        // newly created adapter.
        format = AppHelper.getInstance(context).getCurrencyFormat(SessionManager.getInstance(context).getWalletCurrencyCode());
        // Limits amounts to two decimals, so 10.456 is shown with the digits 10.46. The currency
        // format still decides the symbol and the minimum number of decimals.
        format.setMaximumFractionDigits(2);
    }

    @Override
    public PaymentEarningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_earning, parent, false);
        return new PaymentEarningViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentEarningViewHolder holder, int position) {
        TripsEarning earning = items.get(position);
        holder.tripNo.setText(String.valueOf(earning.getUniqueId()));
        holder.total.setText(format.format(earning.getTotal()));
        // The profit cell shows the provider service fees and the earn cell shows the
        // pay-to-provider amount, so view names and getter names do not match one to one.
        holder.profit.setText(format.format(earning.getProviderServiceFees()));
        holder.cash.setText(format.format(earning.getProviderHaveCash()));
        holder.earn.setText(format.format(earning.getPayToProvider()));
        holder.wallet.setText(format.format(earning.getProviderIncomeSetInWallet()));
        // A payment mode of exactly 1 shows the cash label, and every other value, including 0 or
        // an unknown code, shows the card label.
        holder.paymentMode.setText(earning.getPaymentMode() == 1 ? context.getResources().getString(R.string.text_cash) : context.getResources().getString(R.string.text_card));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class PaymentEarningViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView tripNo;
        MyFontTextView paymentMode;
        MyFontTextView total;
        MyFontTextView profit;
        MyFontTextView cash;
        MyFontTextView wallet;
        MyFontTextView earn;

        public PaymentEarningViewHolder(View itemView) {
            super(itemView);
            tripNo = itemView.findViewById(R.id.tvTripNo);
            paymentMode = itemView.findViewById(R.id.tvPaymentMode);
            total = itemView.findViewById(R.id.tvTotal);
            profit = itemView.findViewById(R.id.tvProfit);
            cash = itemView.findViewById(R.id.tvCash);
            wallet = itemView.findViewById(R.id.tvWallet);
            earn = itemView.findViewById(R.id.tvEarn);
        }
    }
}
