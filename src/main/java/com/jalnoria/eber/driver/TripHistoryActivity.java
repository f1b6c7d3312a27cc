/*
 * Shows the provider's past trips grouped by day. onCreate creates the list, the header-position
 * set and the adapter over both, then requests the trip history with the session's provider id and
 * token. On a successful response addTrips rebuilds the list and header set in place and the
 * adapter is told to redraw. The adapter keeps references to the same list and set, so they are
 * only ever cleared and refilled, never replaced.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.TripHistoryAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider's trips, newest first, under a date header for each day.
 */
public class TripHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TripHistoryAdapter historyAdapter;
    /**
     * Each day's first trip is stored twice here: once as the header entry and once as a normal
     * row.
     */
    private ArrayList<TripHistory> trips;
    /**
     * Indexes in trips that hold a header entry; a TreeSet keeps them sorted and free of
     * duplicates.
     */
    private TreeSet<Integer> dateHeaderPositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_history));
        recyclerView = findViewById(R.id.rcvTripHistory);
        setupRecyclerView();
        loadTripHistory();
    }

    private void setupRecyclerView() {
        trips = new ArrayList<>();
        dateHeaderPositions = new TreeSet<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives these exact instances, which addTrips later fills.
        historyAdapter = new TripHistoryAdapter(this, trips, dateHeaderPositions);
        recyclerView.setAdapter(historyAdapter);
    }

    private void loadTripHistory() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
        try {
            // The request is identified by the session's provider id and token.
            object.put("provider_id", session.getProviderId());
            object.put("token", session.getSessionToken());
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .getTripHistory(ApiClient.createJsonBody(object)).enqueue(new Callback<TripHistoryResponse>() {
                @Override
                public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        // An HTTP-level success can still carry a server failure, which is shown
                        // from its error code instead of touching the list.
                        if (response.body().isSuccess()) {
                            addTrips(response.body().getTrips());
                            // Needed because addTrips changes the shared list without notifying
                            // the adapter itself.
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), TripHistoryActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(TripHistoryActivity.this);
                    AppLogger.handleException(TripHistoryActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(tag, e);
        }
    }

    /**
     * The trips come newest first. Before the first trip of each day the same trip is added once
     * more as that day's header entry, and its position is recorded for the adapter.
     */
    private void addTrips(List<TripHistory> history) {
        // Cleared first, so a new response replaces the old rows and headers instead of adding to
        // them.
        trips.clear();
        dateHeaderPositions.clear();
        String lastDay = null;
        for (TripHistory trip : history) {
            // A time that fails to parse leaves the day as "", so consecutive unparseable trips
            // share one header.
            String day = "";
            try {
                day = responseChecker.dateFormat.format(
                        responseChecker.utcDateTimeFormat.parse(trip.getUserCreateTime()));
            } catch (ParseException e) {
                AppLogger.handleException(tag, e);
            }
            // lastDay starts null, so the first trip always gets a header; only consecutive trips
            // are grouped. Trips A and B on one day and C on the next give the list A, A, B, C, C
            // and headers 0 and 3.
            if (!day.equals(lastDay)) {
                // Recorded before the add, so the stored size equals the index the header entry
                // takes.
                dateHeaderPositions.add(trips.size());
                trips.add(trip);
                lastDay = day;
            }
            trips.add(trip);
        }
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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
