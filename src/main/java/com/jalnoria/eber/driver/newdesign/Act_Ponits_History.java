/*
 * Shows the provider's points history in a list. onCreate sets up the toolbar, binds an empty list
 * to a WalletHistoryAdapter in a RecyclerView, and then requests the history from the server with
 * the session token and provider id. A successful reply appends its entries to that shared list
 * and notifies the adapter. The BaseActivity callbacks switch the provider online or offline and
 * show or dismiss the GPS and internet dialogs.
 */
package com.jalnoria.eber.driver.newdesign;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.BaseActivity;
import com.jalnoria.eber.driver.adapter.WalletHistoryAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.PonitsHistory;
import com.jalnoria.eber.driver.models.responsemodels.PonitsHistoryResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Ponits_History extends BaseActivity {

    /**
     * Used as the log tag when building the request JSON fails.
     */
    public static final String TAG = Act_Ponits_History.class.getName();

    private RecyclerView recyclerView;
    private WalletHistoryAdapter historyAdapter;
    /**
     * The same list object is passed to the adapter in setupRecyclerView, and loadHistory appends
     * to it and then calls notifyDataSetChanged.
     */
    private ArrayList<PonitsHistory> pointsHistoryList;

    @Override
    public void onClick(View v) {

    }

    /**
     * An approval from the base class puts the provider online, and a decline below takes them
     * offline.
     */
    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    /**
     * The GPS dialog is shown while location is off and dismissed once it comes back on.
     */
    @Override
    public void onGpsStateChanged(boolean state) {
        if (state) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isAvailable) {
        if (isAvailable) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the wallet history layout and its RecyclerView id for the points list.
        setContentView(R.layout.activity_wallet_history);

        initToolbar();

        setToolbarTitle(getResources().getString(R.string.ponit_title_history));

        recyclerView = findViewById(R.id.rcvWalletData);
        // Must run before loadHistory, because the response callback writes into pointsHistoryList
        // and historyAdapter, which are created here.
        setupRecyclerView();
        loadHistory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void setupRecyclerView() {
        pointsHistoryList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new WalletHistoryAdapter(this, pointsHistoryList);
        recyclerView.setAdapter(historyAdapter);
        // The touch listener's handlers are empty, so tapping or long-pressing a row does nothing.
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(
                        this,
                        recyclerView,
                        new RecyclerClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                            }
                        }));
    }

    private void loadHistory() {
        AppUtils.showProgressDialog(
                this,
                getResources().getString(R.string.msg_loading),
                false,
                null);
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the session token, the provider id and the fixed type value 11 as the JSON
            // body.
            jsonObject.put("token", session.getSessionToken());
            jsonObject.put("user_id", session.getProviderId());
            jsonObject.put("type", 11);
            Call<PonitsHistoryResponse> call =
                    ApiClient.getRetrofit()
                            .create(ProviderApi.class)
                            .getPointsHistory(ApiClient.createJsonBody(jsonObject));
            call.enqueue(
                    new Callback<PonitsHistoryResponse>() {
                        @Override
                        public void onResponse(
                                Call<PonitsHistoryResponse> call,
                                Response<PonitsHistoryResponse> response) {
                            // The progress dialog is hidden only after responseChecker accepts the
                            // response.
                            if (responseChecker.isResponseSuccessful(response)) {
                                AppUtils.hideProgressDialog();
                                if (response.body().isSuccess()) {
                                    // Appends without clearing. This is correct only because
                                    // loadHistory runs once, from onCreate.
                                    pointsHistoryList.addAll(response.body().getponitsHistory());
                                    historyAdapter.notifyDataSetChanged();
                                } else {
                                    // A reply with success set to false shows a toast chosen by
                                    // the server's error code.
                                    AppUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            Act_Ponits_History.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PonitsHistoryResponse> call, Throwable throwable) {
                            // On a transport failure this hides the progress dialog, shows the
                            // network error and logs the throwable.
                            AppUtils.hideProgressAndShowNetworkError(Act_Ponits_History.this);
                            AppLogger.handleException(Act_Ponits_History.class.getSimpleName(), throwable);
                        }
                    });
        } catch (JSONException e) {
            // If the JSON cannot be built, only a log entry is written and no request is sent.
            AppLogger.handleException(TAG, e);
        }
    }
}
