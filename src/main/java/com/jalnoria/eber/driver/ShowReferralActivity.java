/*
 * Shows the provider's own referral code from the session and lets it be shared through the system
 * share sheet. It also fetches the earned referral credit from the server and shows it with the
 * wallet currency. onCreate fills the code label and starts the credit request at once; the reply
 * fills the credit label asynchronously. The share button builds a plain-text message from the app
 * name, a fixed phrase and the code.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowReferralActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_referral);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_referral));
        MyFontTextView referralCodeView = findViewById(R.id.tvUserReferralCode);
        MyFontButton shareButton = findViewById(R.id.btnShareReferralCode);
        shareButton.setOnClickListener(this);
        // The code comes from the session, not from the server, so it shows before the credit
        // request returns.
        referralCodeView.setText(session.getReferralCode());
        fetchReferralCredit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectivityListener(this);
    }

    /**
     * No progress dialog is shown. On a network failure the error is only logged, and the credit
     * label keeps its layout text.
     */
    private void fetchReferralCredit() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries only the session token and provider id.
            jsonObject.put("token", session.getSessionToken());
            jsonObject.put("provider_id", session.getProviderId());
            ApiClient.getRetrofit()
                    .create(ProviderApi.class)
                    .getProviderReferralCredit(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (responseChecker.isResponseSuccessful(response)) {
                                // The credit label is looked up when the reply arrives and filled
                                // as credit then currency code. A credit of 25 with currency code
                                // USD shows "25 USD".
                                if (response.body().isSuccess()) {
                                    ((TextView) findViewById(R.id.tvUserReferralCradit))
                                            .setText(String.format("%s %s",
                                                    response.body().getTotalReferralCredit(),
                                                    session.getWalletCurrencyCode()));

                                } else {
                                    // A rejected reply shows the server error code as a toast and
                                    // leaves the credit label unchanged.
                                    AppUtils.showErrorToast(response.body().getErrorCode(),
                                            ShowReferralActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleException(BankDetailActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("BankDetailActivity", e);
        }
    }

    private void shareReferralCode() {
        // ACTION_SEND with a text/plain type lets any app that accepts plain text receive the
        // message.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The message joins the app name, the fixed phrase and the code with single spaces.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) +
                " " + getResources().getString(R.string.msg_my_referral_code_is) +
                " " + session.getReferralCode());
        // Wrapping the intent in a chooser asks the user to pick a target each time, titled from a
        // string resource.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.text_referral_share_with_)));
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
    public void onNavigationClicked() {
        // The toolbar navigation icon behaves exactly like the back key.
        onBackPressed();

    }


    @Override
    public void onGpsStateChanged(boolean state) {
        if (state) {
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
        // Called after super.onBackPressed so the finishing transition slides out instead of using
        // the default.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the share button is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.btnShareReferralCode:
                shareReferralCode();
                break;

        }
    }
}
