/*
 * Shows one day's earnings for a provider inside EarningActivity, starting with today and letting
 * the user pick an earlier day. onCreateView binds the views. onActivityCreated then captures
 * today's date, creates the three backing lists, requests today's earnings and installs the date
 * listener. Each load posts the provider id, session token and formatted date. A successful reply
 * refills the shared lists, rebuilds all three adapters and shows the day total, while a rejected
 * or failed reply hides the data block. The date label and the request are both formatted from the
 * chosen date.
 */
package com.jalnoria.eber.driver.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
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

public class DayEarningFragment extends Fragment implements View.OnClickListener{
    private EarningActivity activity;
    private Calendar calendar;
    /**
     * Date the picker opens on. It is set once in onActivityCreated from today and is not updated
     * when a date is picked, so the picker reopens on today. Month is zero-based, as in Calendar.
     */
    private int dayOfMonth, year, month;
    private RecyclerView orderEarningList, providerAnalyticList,ordersList;
    /**
     * Earning sections filled by responseChecker.buildEarningReport. This list and the other two
     * keep the same list objects across loads: they are cleared and refilled, then handed to
     * freshly built adapters.
     */
    private ArrayList<ArrayList<EarningData>> orderEarnings;
    private List<TripsEarning> trips;
    private ArrayList<Analytic> analytics;
    public MyFontTextView tripDateText;
    private MyAppTitleFontTextView tripTotalText;
    private LinearLayout dataLayout;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    private void setupProviderAnalytic() {
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        providerAnalyticList.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false));
        AnalyticAdapter analyticAdapter = new AnalyticAdapter(analytics);
        providerAnalyticList.setAdapter(analyticAdapter);
        // Turns off the list's own nested scrolling so it moves with its parent; the other two
        // lists do the same.
        providerAnalyticList.setNestedScrollingEnabled(false);
    }

    private void setupOrderEarning() {
        orderEarningList.setLayoutManager(new LinearLayoutManager(activity));
        // A new adapter is built on every successful load and wraps the list that was just
        // refilled.
        SectionEarningAdapter earningAdapter = new SectionEarningAdapter(orderEarnings);
        orderEarningList.setAdapter(earningAdapter);
        orderEarningList.setNestedScrollingEnabled(false);
    }

    private void setupOrders() {
        ordersList.setLayoutManager(new LinearLayoutManager(activity));
        PaymentEarningAdapter paymentEarningAdapter = new PaymentEarningAdapter(activity, trips);
        ordersList.setAdapter(paymentEarningAdapter);
        ordersList.setNestedScrollingEnabled(false);
    }

    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(activity, dateSetListener, year, month, dayOfMonth);
        // Caps the picker at the current moment so no future day can be chosen; no minimum is set.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be an EarningActivity, because its session, helper and responseChecker formats are
        // used throughout.
        activity = (EarningActivity) getActivity();
        calendar = Calendar.getInstance();
        //get current Date
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        orderEarnings = new ArrayList<>();
        analytics = new ArrayList<>();
        trips= new ArrayList<>();

        // Initial load for today. The string comes from responseChecker.dateFormat, the same
        // format used after a pick.
        loadEarnings(activity.responseChecker.dateFormat.format(new Date()));
        updateDateText(new Date());

        tripDateText.setOnClickListener(this);

        // The listener exists before showDatePicker can use it, because the tap that opens the
        // picker is only handled after this method returns.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // clear() resets the time fields so only the picked year, month and day define the
                // Date. The month arrives zero-based, so March comes in as 2.
                calendar.clear();
                calendar.set(year, month, day);
                // The label is updated before the request, so the new day shows while loading.
                updateDateText(calendar.getTime());
                loadEarnings(activity.responseChecker.dateFormat.format(calendar.getTime()));
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the date label is wired to this listener.
        switch (view.getId()) {
            case R.id.tvTripDate: {
                showDatePicker();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_earning, container, false);
        tripDateText = (MyFontTextView) view.findViewById(R.id.tvTripDate);
        tripTotalText = (MyAppTitleFontTextView) view.findViewById(R.id.tvTripTotal);
        orderEarningList = (RecyclerView) view.findViewById(R.id.rcvOrderEarning);
        providerAnalyticList = (RecyclerView) view.findViewById(R.id.rcvProviderAnalytic);
        ordersList = (RecyclerView) view.findViewById(R.id.rcvOrders);
        dataLayout = (LinearLayout) view.findViewById(R.id.llData);
        return view;
    }

    public void loadEarnings(String date) {
        // Blocking progress dialog. It is hidden in the success branch, or by the network-error
        // helper on failure.
        AppUtils.showProgressDialog(activity, "", false, null);
        JSONObject object = new JSONObject();
        try {
            // On a fresh object accumulate behaves like put, since each key is added only once.
            object.accumulate("provider_id", activity.session.getProviderId());
            object.accumulate("token", activity.session.getSessionToken());
            object.accumulate("date", date);
            Call<EarningResponse> call = ApiClient.getRetrofit().create(ProviderApi.class).getProviderDailyEarningDetail(ApiClient.createJsonBody(object));
            call.enqueue(new Callback<EarningResponse>() {
                @Override
                public void onResponse(Call<EarningResponse> call, Response<EarningResponse> response) {
                    if (activity.responseChecker.isResponseSuccessful(response)) {
                        EarningResponse reponse = response.body();
                        if (reponse.isSuccess()) {
                            // All three lists are emptied first so rows from the previously shown
                            // day do not carry over.
                            orderEarnings.clear();
                            analytics.clear();
                            trips.clear();

                            trips.addAll(reponse.getTrips());
                            NumberFormat numberFormat = activity.helper.getCurrencyFormat(activity.session.getWalletCurrencyCode());
                            // Limits the total to at most two decimals, so 12.3456 is rendered
                            // with 12.35.
                            numberFormat.setMaximumFractionDigits(2);
                            activity.responseChecker
                                    .buildEarningReport(reponse, orderEarnings, analytics, false);
                            setupOrderEarning();
                            setupProviderAnalytic();
                            setupOrders();
                            tripTotalText.setText(numberFormat.format(
                                    reponse.getProviderDayEarning().getTotalProviderServiceFees()));
                            dataLayout.setVisibility(View.VISIBLE);
                        } else {
                            // The server reported failure: its error code is shown as a toast and
                            // the data block is hidden.
                            AppUtils.showErrorToast(reponse.getErrorCode(), activity);
                            dataLayout.setVisibility(View.GONE);
                        }
                        AppUtils.hideProgressDialog();
                    } else {
                        // Reply rejected by responseChecker: only the data block is hidden here.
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
            AppLogger.handleException("DailyEarning", e);
        }
    }

    /**
     * dayFormat's output is parsed as an integer, so that format must yield digits only. For
     * example, "03" parses to 3, gets its suffix from getDayWithSuffix, and is then followed by
     * the month and year text.
     */
    public void updateDateText(Date date) {
        tripDateText.setText(AppUtils.getDayWithSuffix(
                Integer.valueOf(activity.responseChecker.dayFormat.format(date)))
                + activity.responseChecker.monthYearFormat.format(date));
    }

}
