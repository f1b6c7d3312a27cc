/*
 * Loads and shows the provider's earnings for one week: a date range, a currency total and three
 * RecyclerViews for earning sections, analytics and trips. onCreateView binds the views, and
 * onActivityCreated runs after it, creates the backing lists, picks the current week and makes the
 * first load. Tapping the date opens a week dialog, and picking a week calls loadEarnings again.
 * loadEarnings posts the provider id, session token and the week's dates, then refills the shared
 * lists in place and attaches fresh adapters. The host must be EarningActivity, which supplies the
 * session, helper and responseChecker.
 */
package com.jalnoria.eber.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.EarningActivity;
import com.jalnoria.eber.driver.adapter.AnalyticAdapter;
import com.jalnoria.eber.driver.adapter.PaymentEarningAdapter;
import com.jalnoria.eber.driver.adapter.SectionEarningAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.WeekSelectDialog;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.WeekDataProvider;
import com.zaincar.partner.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one week's earnings for the provider, the same sections as the day view. It starts on the
 * current week and reloads whenever another week is picked in the week dialog.
 */
public class WeekEarningFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by a cast in onActivityCreated, so any other host activity throws ClassCastException
     * there.
     */
    private EarningActivity activity;
    private RecyclerView orderEarningList, providerAnalyticList, ordersList;
    /**
     * Sections of rows, each inner list one section, filled by buildEarningReport and shown by
     * SectionEarningAdapter.
     */
    private ArrayList<ArrayList<EarningData>> orderEarnings;
    /**
     * Filled from the response's trips and shown by PaymentEarningAdapter.
     */
    private List<TripsEarning> trips;
    private ArrayList<Analytic> analytics;
    /**
     * Shows the selected week as "start - end" and opens the week dialog when tapped.
     */
    public MyFontTextView tripDateText;
    private MyAppTitleFontTextView tripTotalText;
    /**
     * Shown only after a successful load and hidden on every failure path, so stale data is not
     * left visible.
     */
    private LinearLayout dataLayout;

    /**
     * Runs after onCreateView, so tripDateText is already bound when loadEarnings writes to it.
     * The lists must exist before the first load, because a successful response clears them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (EarningActivity) getActivity();
        orderEarnings = new ArrayList<>();
        analytics = new ArrayList<>();
        trips = new ArrayList<>();
        // The current week is the last one of this year that has started.
        Date now = new Date();
        // The loop overwrites currentWeek on every match, so it keeps the last started week in the
        // returned order. With weeks starting Jan 1, Jan 8 and Jan 15 and today Jan 10, it ends on
        // the Jan 8 week.
        WeekData currentWeek = null;
        for (WeekData week : new WeekDataProvider().getWeeksOfYear(Calendar.getInstance().get(Calendar.YEAR))) {
            // A week whose start equals now also counts as started.
            if (!now.before(week.getStartDate())) {
                currentWeek = week;
            }
        }
        loadEarnings(currentWeek);
        tripDateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the date text has a handler; clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.tvTripDate: {
                showWeekDialog();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the day-earning layout, so the week view has the same view ids as the day view.
        View view = inflater.inflate(R.layout.fragment_day_earning, container, false);
        tripDateText = view.findViewById(R.id.tvTripDate);
        tripTotalText = view.findViewById(R.id.tvTripTotal);
        orderEarningList = view.findViewById(R.id.rcvOrderEarning);
        providerAnalyticList = view.findViewById(R.id.rcvProviderAnalytic);
        ordersList = view.findViewById(R.id.rcvOrders);
        dataLayout = view.findViewById(R.id.llData);
        return view;
    }

    /**
     * The dialog lists weeks of the current calendar year only. Picking a week dismisses the
     * dialog before reloading, and cancelling only dismisses it.
     */
    private void showWeekDialog() {
        WeekSelectDialog dialog = new WeekSelectDialog(activity, Calendar.getInstance().get(Calendar.YEAR)) {
            @Override
            public void onWeekSelected(WeekData weekData) {
                dismiss();
                loadEarnings(weekData);
            }

            @Override
            public void onCancelClick() {
                dismiss();
            }
        };
        dialog.show();
    }

    /**
     * Requests the earnings of one week. On success it replaces the trips, order earnings and
     * analytics and rebuilds all three lists.
     */
    public void loadEarnings(WeekData week) {
        // The range is written before the request, so the label shows the chosen week even if
        // loading then fails.
        tripDateText.setText(activity.responseChecker.dayMonthYearFormat.format(week.getStartDate()) + " - "
                + activity.responseChecker.dayMonthYearFormat.format(week.getEndDate()));
        AppUtils.showProgressDialog(activity, "", false, null);
        JSONObject object = new JSONObject();
        try {
            object.accumulate("provider_id", activity.session.getProviderId());
            object.accumulate("token", activity.session.getSessionToken());
            // The request dates use responseChecker.dateFormat, while the label above uses
            // dayMonthYearFormat.
            object.accumulate("start_date", activity.responseChecker.dateFormat.format(week.getStartDate()));
            object.accumulate("end_date", activity.responseChecker.dateFormat.format(week.getEndDate()));
            Call<EarningResponse> call = ApiClient.getRetrofit().create(ProviderApi.class).getProviderWeeklyEarningDetail(ApiClient.createJsonBody(object));
            call.enqueue(new Callback<EarningResponse>() {
                @Override
                public void onResponse(Call<EarningResponse> call, Response<EarningResponse> response) {
                    // The HTTP-level check comes first, and the body's own success flag is then
                    // checked separately.
                    if (activity.responseChecker.isResponseSuccessful(response)) {
                        EarningResponse reponse = response.body();
                        if (reponse.isSuccess()) {
                            // Clearing before filling means a new week replaces the old rows
                            // instead of adding to them.
                            orderEarnings.clear();
                            analytics.clear();
                            trips.clear();
                            trips.addAll(reponse.getTrips());
                            NumberFormat numberFormat = activity.helper.getCurrencyFormat(activity.session.getWalletCurrencyCode());
                            // Caps the total at two decimals, so 1234.567 shows as 1234.57 with
                            // the wallet currency's formatting.
                            numberFormat.setMaximumFractionDigits(2);
                            activity.responseChecker
                                    .buildEarningReport(reponse, orderEarnings, analytics, true);
                            // Each load attaches new adapters rather than notifying old ones.
                            // Turning off nested scrolling stops each list from running its own
                            // nested scroll.
                            orderEarningList.setLayoutManager(new LinearLayoutManager(activity));
                            orderEarningList.setAdapter(new SectionEarningAdapter(orderEarnings));
                            orderEarningList.setNestedScrollingEnabled(false);
                            // One span laid out horizontally gives a single row of analytic cells
                            // that scrolls sideways.
                            providerAnalyticList.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false));
                            providerAnalyticList.setAdapter(new AnalyticAdapter(analytics));
                            providerAnalyticList.setNestedScrollingEnabled(false);
                            ordersList.setLayoutManager(new LinearLayoutManager(activity));
                            ordersList.setAdapter(new PaymentEarningAdapter(activity, trips));
                            ordersList.setNestedScrollingEnabled(false);
                            // The headline total is the week's total provider service fees from
                            // the response.
                            tripTotalText.setText(numberFormat.format(
                                    reponse.getProviderWeekEarning().getTotalProviderServiceFees()));
                            dataLayout.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showErrorToast(reponse.getErrorCode(), activity);
                            dataLayout.setVisibility(View.GONE);
                        }
                        AppUtils.hideProgressDialog();
                    } else {
                        dataLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<EarningResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(activity);
                    dataLayout.setVisibility(View.GONE);
                    AppLogger.handleException(EarningActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            // If building the JSON body fails, no request is sent and the exception is only
            // logged.
            AppLogger.handleException("WeekEarning", e);
        }
    }
}
