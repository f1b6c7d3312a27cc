/*
 * Shows the provider's wallet history in a list. onCreate creates the list and the adapter over
 * it, then requests the history with the session token and provider id. On a successful response
 * the entries are appended to the list the adapter holds and the adapter is told to redraw; a
 * server failure is shown from its error code. The request is made once per activity creation, and
 * the list is never replaced, only added to.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The provider's wallet movements, newest first, fetched once when the activity is created.
 */
public class WalletHistoryActivity extends BaseActivity {

    /**
     * Full class name, used only to log a failure to build the request body; the network callbacks
     * log under the simple name.
     */
    public static final String TAG = WalletHistoryActivity.class.getName();

    private RecyclerView recyclerView;
    private WalletHistoryAdapter historyAdapter;
    /**
     * Shared with the adapter by reference, so entries added here become rows after
     * notifyDataSetChanged.
     */
    private ArrayList<PonitsHistory> walletHistoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet_history));
        recyclerView = findViewById(R.id.rcvWalletData);
        setupRecyclerView();
        loadWalletHistory();
    }

    private void setupRecyclerView() {
        walletHistoryList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new WalletHistoryAdapter(this, walletHistoryList);
        recyclerView.setAdapter(historyAdapter);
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

    private void loadWalletHistory() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            // The session token and provider id identify whose wallet history is returned.
            jsonObject.put("token", session.getSessionToken());
            jsonObject.put("provider_id", session.getProviderId());
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .getWalletHistory(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<PonitsHistoryResponse>() {
                @Override
                public void onResponse(Call<PonitsHistoryResponse> call, Response<PonitsHistoryResponse> response) {
                    // The progress dialog is hidden here on success and in onFailure on a network
                    // error.
                    if (responseChecker.isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        // An HTTP-level success can still carry a server failure, which shows an
                        // error toast and leaves the list empty.
                        if (response.body().isSuccess()) {
                            // Appends to the list the adapter holds; it starts empty, so after the
                            // single load it holds exactly the server's entries.
                            walletHistoryList.addAll(response.body().getponitsHistory());
                            // Required because the adapter is not told about the addAll on its
                            // own.
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), WalletHistoryActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PonitsHistoryResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(WalletHistoryActivity.this);
                    // A network failure hides the progress dialog, shows the network error and
                    // logs the exception.
                    AppLogger.handleException(WalletHistoryActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(TAG, e);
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
        // Slide-out animation for the transition started by super.onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
