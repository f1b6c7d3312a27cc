/*
 * Shows the invoice of one past trip. onCreate binds the views, reads the trip id, distance unit
 * and currency from the intent extras, builds a currency formatter, and then requests the trip
 * detail with the session token and provider id. A successful response goes to showTrip, which
 * fills the summary texts and builds the invoice rows with the same currency formatter. The unit
 * and formatter fields must be set before the request, since showTrip reads them when the response
 * arrives.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.InvoiceAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The invoice of one past trip, given by the "trip_id", "unit" and "currency" extras.
 */
public class TripHistoryDetailActivity extends BaseActivity {

    private TextView invoiceNumberText, distanceText, tripTimeText, totalText;
    private RecyclerView invoiceList;
    private NumberFormat numberFormat;
    private String tripId;
    /**
     * Distance unit code passed to getDistanceUnit; 1 when the extra is missing.
     */
    private int unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_invoice));
        invoiceNumberText = findViewById(R.id.tvInvoiceNumber);
        distanceText = findViewById(R.id.tvInvoiceDistance);
        tripTimeText = findViewById(R.id.tvInvoiceTripTime);
        totalText = findViewById(R.id.tvInvoiceTotal);
        invoiceList = findViewById(R.id.rcvInvoice);
        invoiceList.setLayoutManager(new LinearLayoutManager(this));
        // Lets the invoice list scroll with its parent instead of on its own.
        invoiceList.setNestedScrollingEnabled(false);
        tripId = getIntent().getStringExtra("trip_id");
        unit = getIntent().getIntExtra("unit", 1);
        numberFormat = helper.getCurrencyFormat(getIntent().getStringExtra("currency"));
        // Amounts show at most two decimals: 12.3456 is shown as 12.35.
        numberFormat.setMaximumFractionDigits(2);
        // Runs after the extras and formatter are set, because showTrip reads unit and
        // numberFormat.
        loadTripDetail();
    }

    private void loadTripDetail() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
        try {
            // The trip to load, plus the session values that identify the provider.
            object.put("trip_id", tripId);
            object.put("token", session.getSessionToken());
            object.put("provider_id", session.getProviderId());
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .getTripDetail(ApiClient.createJsonBody(object)).enqueue(new Callback<InvoiceResponse>() {
                @Override
                public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        if (response.body().isSuccess()) {
                            // The trip and its service type data go together to showTrip, which
                            // needs both to build the invoice rows.
                            showTrip(response.body().getTrip(), response.body().getTripService());
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), TripHistoryDetailActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(TripHistoryDetailActivity.this);
                    AppLogger.handleException(TripHistoryDetailActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(tag, e);
        }
    }

    private void showTrip(Trip trip, CityType city) {
        invoiceNumberText.setText(trip.getInvoiceNumber());
        // Distance uses the shared price format followed by the unit label chosen from the
        // intent's unit code.
        distanceText.setText(responseChecker.priceFormat.format(trip.getTotalDistance()) + " "
                + AppUtils.getDistanceUnit(this, unit));
        // Trip time uses the ratio format followed by the minutes label.
        tripTimeText.setText(responseChecker.ratioFormat.format(trip.getTotalTime()) + " "
                + getResources().getString(R.string.text_unit_mins));
        // The total line shows the trip's provider-have-cash value in the trip's currency.
        totalText.setText(numberFormat.format(trip.getProviderHaveCash()));
        // The rows are built by responseChecker with the same formatter, so each row uses the same
        // currency and decimal limit as the total.
        invoiceList.setAdapter(new InvoiceAdapter(responseChecker.createTripInvoice(this, trip, city, numberFormat)));
    }

    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out animation for the transition started by super.onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
