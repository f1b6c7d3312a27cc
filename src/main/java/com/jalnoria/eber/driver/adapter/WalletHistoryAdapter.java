/*
 * Shows wallet history entries with date, time, description, a status label and a signed amount
 * coloured by direction. Each bind parses the entry's creation time with DataManager's shared
 * utcDateTimeFormat after setting its zone to UTC, then formats the date and time with the other
 * shared formatters. getStatusLabel turns the comment id into a text resource, and the status code
 * picks the sign and the colour.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.PonitsHistory;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.zaincar.partner.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryViewHolder> {
    private ArrayList<PonitsHistory> items;
    private Context context;

    public WalletHistoryAdapter(Context context, ArrayList<PonitsHistory> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public WalletHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_history,
                parent, false);
        return new WalletHistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids 1 to 3 are ways money was added (admin, card, referral) and 4 is an amount used in a
     * trip. Any other id shows the literal NA.
     */
    private String getStatusLabel(int commentId) {
        switch (commentId) {
            case 1:
                return context.getResources().getString(R.string.text_wallet_status_added_by_admin);
            case 2:
                return context.getResources().getString(R.string.text_wallet_status_added_by_card);
            case 3:
                return context.getResources().getString(R.string.text_wallet_status_added_by_referral);
            case 4:
                return context.getString(R.string.text_wallet_status_amount_used_in_trip);
            default:
                return "NA";
        }


    }

    @Override
    public void onBindViewHolder(WalletHistoryViewHolder holder, int position) {
        PonitsHistory history = items.get(position);
        // Every field is set inside this try, so if the creation time fails to parse none of them
        // is updated and the row keeps the holder's previous content.
        try {
            // The zone is set on the shared formatter before every parse, so the stored time is
            // read as UTC and then rendered by the display formatters in their own zone.
            DataManager.getInstance().utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = DataManager.getInstance().utcDateTimeFormat.parse(history.getCreatedAt());
            holder.date.setText(DataManager.getInstance().dayMonthYearFormat.format(date));
            holder.time.setText(DataManager.getInstance().amPmTimeFormat.format(date));
            holder.withdrawalId.setText(" " + history.getponitsDescription());
            holder.state.setText(getStatusLabel(history.getponitsCommentId()));

            // 1: points added, 2: points deducted
            switch (history.getponitsStatus()) {
                // Status 1 applies the added colour to both the icon and the amount and prefixes a
                // plus sign, so 50 becomes +50.
                case 1:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_added, null));
                    holder.amount.setTextColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_added, null));
                    holder.amount.setText("+" + history.getAddedponits());

                    break;
                // Status 2 uses the deduct colour and a minus sign on the same added amount, so 50
                // becomes -50. Any other status leaves the icon colour and the amount unchanged.
                case 2:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_deduct, null));
                    holder.amount.setTextColor(ResourcesCompat.getColor(context.getResources(),
                            R.color.color_app_wallet_deduct, null));
                    holder.amount.setText("-" + history.getAddedponits());
                    break;
            }

        } catch (ParseException e) {
            // Logs the failure under the fully qualified class name.
            AppLogger.handleException(WalletHistoryAdapter.class.getName(), e);
        }
    }

    protected class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView date, withdrawalId, time;
        MyAppTitleFontTextView state, amount;
        View statusIcon;

        WalletHistoryViewHolder(View itemView) {
            super(itemView);
            withdrawalId = itemView.findViewById(R.id.tvWithdrawalID);
            amount = itemView.findViewById(R.id.tvTransactionAmount);
            date = itemView.findViewById(R.id.tvTransactionDate);
            state = itemView.findViewById(R.id.tvTransactionState);
            time = itemView.findViewById(R.id.tvTransactionTime);
            statusIcon = itemView.findViewById(R.id.ivWalletStatus);
        }
    }
}
