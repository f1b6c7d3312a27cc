/*
 * Lets a provider either enter a referral code or skip that step, and moves on to the start screen
 * once the server accepts the choice. Both buttons reach onClick, which calls submitReferral; the
 * submit path first requires a non-empty code. submitReferral builds a JSON body from session
 * values and the typed code and posts it asynchronously. An accepted reply records the referral
 * step in the session, while a rejected one reveals the invalid-code notice. Back presses open the
 * exit dialog, and approval and connectivity callbacks are registered in onResume.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefferralApplyActivity extends BaseActivity {
    private MyFontEdittextView referralCodeInput;
    private MyFontButton skipButton, submitButton;
    /**
     * Notice shown only after the server rejects a code. No code in this class hides it again once
     * shown.
     */
    private LinearLayout invalidReferralLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reffral_apply);
        invalidReferralLayout = (LinearLayout) findViewById(R.id.llInvalidReferral);
        referralCodeInput = (MyFontEdittextView) findViewById(R.id.etReferralCode);
        skipButton = (MyFontButton) findViewById(R.id.btnReferralSkip);
        submitButton = (MyFontButton) findViewById(R.id.btnReferralSubmit);
        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Starts hidden so the notice appears only in response to a rejected submission.
        setInvalidReferralVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the base class for approval and connectivity callbacks each
        // time it returns to the foreground.
        setApprovalListener(this);
        setConnectivityListener(this);

    }

    /**
     * isSkip is sent as an int flag: 1 from the skip button and 0 from the submit button. The
     * progress dialog opens before the body is built.
     */
    private void submitReferral(final int isSkip) {
        AppUtils.showProgressDialog(RefferralApplyActivity.this,
                "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("token", session.getSessionToken());
            // When skipping, the stored referral code is sent instead of the typed one
            jsonObject.put("referral_code", isSkip == 1 ? session.getReferralCode() :
                    referralCodeInput.getText().toString());
            // The flag goes to the server unchanged, so the server sees which button was used.
            jsonObject.put("is_skip", isSkip);
            ApiClient.getRetrofit()
                    .create(ProviderApi.class)
                    .applyProviderReferralCode(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse>
                                response) {
                            // When responseChecker rejects the response, neither branch below
                            // runs.
                            if (responseChecker.isResponseSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Stores 1 as the referral flag in the session before leaving
                                    // the screen.
                                    session.putIsReferral(1);
                                    AppUtils.hideProgressDialog();
                                    AppUtils.showToast(response.body().getMessage(), RefferralApplyActivity.this);
                                    navigateToStartScreen();
                                } else {
                                    AppUtils.hideProgressDialog();
                                    // A rejected code keeps the provider on this screen with the
                                    // typed text intact, so it can be corrected and resubmitted.
                                    setInvalidReferralVisible(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppUtils.hideProgressAndShowNetworkError(RefferralApplyActivity.this);
                            AppLogger.handleException(RefferralApplyActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            // A JSONException from put is only logged, and no request is sent.
            AppLogger.handleException(RefferralApplyActivity.class.getSimpleName(), e);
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
    public void onNavigationClicked() {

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


    private void setInvalidReferralVisible(boolean isVisible) {
        invalidReferralLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, so the back key cannot return to an
        // earlier screen from here.
        showExitDialog(RefferralApplyActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReferralSkip:
                submitReferral(1);
                break;
            case R.id.btnReferralSubmit:
                // Only submit validates the field. Skip sends the request without looking at it.
                if (validateReferralCode()) {
                    submitReferral(0);
                }
                break;
        }
    }

    /**
     * Returns true for any non-empty text, including whitespace only, since only the length is
     * checked. Otherwise it focuses the field, shows the error text and returns false.
     */
    protected boolean validateReferralCode() {
        if (!TextUtils.isEmpty(referralCodeInput.getText().toString())) {
            return true;
        }
        referralCodeInput.requestFocus();
        referralCodeInput.setError(getString(R.string.error_referral));
        return false;
    }


}
