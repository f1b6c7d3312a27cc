/*
 * Shows the driver's trip history as one list that mixes trip cards with date separator rows. Both
 * kinds are read from the same trips list. Positions in dateHeaderPositions are drawn as
 * separators labelled from that entry's create time, and the rest are drawn as cards with rider
 * name, cost, earning, time, cancel note and photo. Dates are parsed and formatted with formatters
 * held by the DataManager singleton, and money goes through one currency NumberFormat built at
 * construction. Tapping a completed trip opens TripHistoryDetailActivity.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.TripHistoryActivity;
import com.jalnoria.eber.driver.TripHistoryDetailActivity;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.jalnoria.eber.driver.utils.AppHelper;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TripHistory> trips;
    private TripHistoryActivity activity;
    /**
     * These are the positions in trips that render as date separators. getItemViewType checks this
     * set for each position, so it must be kept in step with trips whenever either one changes.
     */
    private TreeSet<Integer> dateHeaderPositions;
    /**
     * This is the shared DataManager instance, used for its date formatters. Its dateFormat is
     * read once in the constructor into the dateFormat field.
     */
    private DataManager appDateFormats;
    private NumberFormat format;
    private SimpleDateFormat dateFormat;

    public TripHistoryAdapter(TripHistoryActivity activity, ArrayList<TripHistory> trips,
                              TreeSet<Integer> dateHeaderPositions) {
        this.activity = activity;
        this.trips = trips;
        this.dateHeaderPositions = dateHeaderPositions;
        appDateFormats = DataManager.getInstance();
        appDateFormats.attachContext(activity);
        dateFormat = appDateFormats.dateFormat;
        format = AppHelper.getInstance(activity).getCurrencyFormat(SessionManager.getInstance(activity).getWalletCurrencyCode());
        // Caps amounts at two decimals in the wallet currency, so 10.456 is shown with the digits
        // 10.46.
        format.setMaximumFractionDigits(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: trip item, 1: date separator
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itam_trip_history, parent, false);
            return new TripHistoryViewHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_history_date, parent, false);
            return new DateSeparatorViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each call is a TreeSet lookup. With headers {0, 4}, positions 0 and 4 become separators
        // and positions 1 to 3 become trip cards.
        return dateHeaderPositions.contains(position) ?
                1 : 0;

    }

    @Override
    public int getItemCount() {
        // The count includes separator positions, because separators take slots inside trips
        // rather than being inserted between its entries.
        return trips.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripHistory trip = trips.get(position);
        if (holder instanceof TripHistoryViewHolder) {
            TripHistoryViewHolder tripHolder = (TripHistoryViewHolder) holder;
            tripHolder.clientName.setText(trip.getFirstName() + " " + trip.getLastName());
            // The cost shows the total after surge fees and the earning shows the provider service
            // fees, both through the shared currency formatter.
            tripHolder.tripCost.setText(format.format(trip.getTotalAfterSurgeFees()));
            tripHolder.providerEarning.setText(format.format(trip.getProviderServiceFees()));
            // The server time is parsed with utcDateTimeFormat and shown with amPmTimeFormat. If
            // parsing fails, the exception is logged and the time view keeps whatever text it
            // already had.
            try {
                SimpleDateFormat requiredFormat = DataManager.getInstance().utcDateTimeFormat;
                Date date = requiredFormat.parse(trip.getUserCreateTime());
                tripHolder.tripTime.setText(DataManager.
                        getInstance().amPmTimeFormat.format(date));
            } catch (ParseException e) {
                AppLogger.handleException(TripHistoryAdapter.class.getSimpleName(), e);
            }

            // Only a flag of exactly 1 shows the cancel note. Any other value clears the text and
            // hides the view, so a recycled card does not keep an old note.
            if (trip.getIsTripCancelledByProvider() == 1) {
                tripHolder.canceledBy.setText(activity.getResources().getString(R.string.text_you_canceled_a_trip));
                tripHolder.canceledBy.setVisibility(View.VISIBLE);
            } else {
                tripHolder.canceledBy.setText("");
                tripHolder.canceledBy.setVisibility(View.GONE);
            }
            // The 200x200 override limits the decoded image size, and the ellipse drawable is
            // shown while loading and when the load fails.
            Glide.with(activity).load(
                    AppConfig.imageBaseUrl + trip.getPicture())
                    .error(R.drawable.ellipse)
                    .placeholder(R.drawable.ellipse)
                    .override(200, 200).into(tripHolder.clientPhoto);
        } else {
            DateSeparatorViewHolder separatorHolder = (DateSeparatorViewHolder) holder;
            // Today's text is computed on each bind, so the Today label follows the device clock.
            Date currentDate = new Date();
            String currentDateString = dateFormat.format(currentDate);
            // These defaults matter when parsing fails. dateText stays empty and matches neither
            // today nor yesterday, so the else branch formats date, which is still the current
            // moment, and the separator shows today's day and month-year instead of Today.
            Date date = new Date();
            String dateText = "";
            try {
                SimpleDateFormat serverFormat = appDateFormats.utcDateTimeFormat;
                date = serverFormat.parse(trip.getUserCreateTime());
                dateText = dateFormat.format(date);
            } catch (ParseException e) {
                AppLogger.handleException(TripHistoryAdapter.class.getSimpleName(), e);
            }
            // The labels compare formatted strings, so Today and Yesterday depend on which fields
            // dateFormat prints. Any other date becomes the day with its suffix followed by the
            // month and year.
            if (dateText.equals(currentDateString)) {
                separatorHolder.dateSeparator.setText(activity.getString(R.string.text_today));
            } else if (dateText.equals(getYesterdayDate())) {
                separatorHolder.dateSeparator.setText(activity.getString(R.string.text_yesterday));
            } else {
                // The day text from dayFormat is parsed to an int for getDayWithSuffix. trim drops
                // surrounding spaces before the month-year part is added after one space.
                dateText = AppUtils.getDayWithSuffix(Integer.valueOf(appDateFormats.dayFormat.format(date))).trim();
                separatorHolder.dateSeparator.setText(dateText + " " + appDateFormats.monthYearFormat.format(date));
            }
        }
    }

    /**
     * Yesterday is the device calendar minus one day, rendered with the same dateFormat so it can
     * be compared as text with dateText.
     */
    private String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }


    protected class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateSeparator;

        public DateSeparatorViewHolder(View itemView) {
            super(itemView);
            dateSeparator = itemView.findViewById(R.id.tvDateSeparator);
        }
    }

    protected class TripHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView clientName, tripCost, tripTime, canceledBy, providerEarning;
        ImageView clientPhoto;
        CardView card;

        public TripHistoryViewHolder(View itemView) {
            super(itemView);
            clientName = itemView.findViewById(R.id.tvHistoryClientName);
            tripCost = itemView.findViewById(R.id.tvHistoryTripCost);
            tripTime = itemView.findViewById(R.id.tvHistoryTripTime);
            clientPhoto = itemView.findViewById(R.id.ivClientPhotoDialog);
            canceledBy = itemView.findViewById(R.id.tvCanceledBy);
            card = itemView.findViewById(R.id.llHistory);
            // Only the card view gets the listener, so onClick is reached only through taps on
            // llHistory.
            card.setOnClickListener(this);
            providerEarning = itemView.findViewById(R.id.tvProviderEarning);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llHistory: {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or the
                    // data change is not yet laid out, and such taps are ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    TripHistory trip = trips.get(position);
                    // Only trips whose completed flag is exactly 1 open the detail screen; taps on
                    // any other trip do nothing.
                    if (trip.getIsTripCompleted() == 1) {
                        openTripDetail(trip.getTripId(), trip.getUnit(), trip.getCurrency());
                    }
                }
                break;
            }
        }

        private void openTripDetail(String tripId, int unit, String currency) {
            Intent detailIntent = new Intent(activity, TripHistoryDetailActivity.class);
            // The extras are passed under the keys trip_id, unit and currency, and a receiving
            // screen must read them under the same keys.
            detailIntent.putExtra("trip_id", tripId);
            detailIntent.putExtra("unit", unit);
            detailIntent.putExtra("currency", currency);
            activity.startActivity(detailIntent);
            // The slide animation is set right after startActivity, which is when
            // overridePendingTransition applies to the new screen.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
