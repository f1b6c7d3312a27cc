/*
 * Lets a driver recover a password in one of two ways. By e-mail, it posts the address to the
 * forgot-password endpoint. By SMS, it requests an OTP for the phone number passed in by the
 * launching screen and then hands off to OtpVerifyActivity. onCreate reads that phone and the
 * session's login setting, decides which choices the screen offers and pre-fills the read-only
 * contact field. The Done button runs validateInput and then one of the two requests, chosen by
 * the checked radio button. Both requests show a progress dialog, build a JSON body and enqueue a
 * Retrofit call whose callbacks decide the next step.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot password screen: requests a password reset by e-mail or an OTP by SMS.
 */
public class ForgotPasswordActivity extends BaseActivity {

    private MyFontEdittextView contactNumberField,emailField;
    private RadioButton radioEmail,radioContact;
    /**
     * Number taken from the intent's "phone" extra before the views are filled. It is both shown
     * in the contact field and sent by requestPasswordOtp, so the user cannot edit the number that
     * receives the OTP.
     */
    private String phone;
    private LinearLayout contactNumberLayout,emailLayout;
    /**
     * Both flags are copied from the same session value in onCreate, so they hold the same value
     * each time the screen opens.
     */
    private boolean emailLoginEnabled;
    private boolean phoneLoginEnabled;

    /**
     * Requests an SMS OTP for a password reset and opens OtpVerifyActivity as a forgot-password
     * flow when the reply matches. The progress dialog shown here is dismissed by every answer and
     * by a request that gets none.
     */
    private void requestPasswordOtp(final String phone, final String countryPhoneCode) {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            // The phone is trimmed for the request body but passed untrimmed to OtpVerifyActivity
            // below.
            jsonObject.put("phone", phone.trim());
            jsonObject.put("country_phone_code", countryPhoneCode);
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .requestOtpForPassword(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<VerificationResponse>() {
                        @Override
                        public void onResponse(Call<VerificationResponse> call,
                                      Response<VerificationResponse> response) {

                            // response.body() is read only after isResponseSuccessful passes.
                            if (responseChecker.isResponseSuccessful(response)) {
                                boolean success = response.body().isSuccess();
                                AppUtils.hideProgressDialog();
                                if (success) {
                                    // The OTP screen opens only when a success reply carries the
                                    // message "102", compared as text ignoring case. Any other or
                                    // empty message leaves the user on this screen with the dialog
                                    // hidden.
                                    if (!TextUtils.isEmpty(response.body().getMessage())) {
                                        if (response.body().getMessage()
                                                .equalsIgnoreCase(String.valueOf(102))) {
                                            Intent intent = new Intent(ForgotPasswordActivity.this,
                                                    OtpVerifyActivity.class);
                                            intent.putExtra("country", countryPhoneCode);
                                            intent.putExtra("phone", phone);
                                            intent.putExtra("isOpenForResult", false);
                                            // These extras mark the run as a forgot-password SMS
                                            // check started with plain startActivity rather than
                                            // for a result. Their handling lives in
                                            // OtpVerifyActivity.
                                            intent.putExtra("otpForSMS", "0");
                                            intent.putExtra("is_verified",false);
                                            intent.putExtra("isFromForgetPassword",true);
                                            intent.putExtra("otp_type","sms");
                                            openNextScreen(intent);
                                        }
                                    }

                                } else {
                                    // A failed reply is reported only for error code 103, shown as
                                    // an unregistered-phone alert. Other codes show nothing to the
                                    // user.
                                    if (response.body().getErrorCode() == 103) {
                                        AppUtils.showAlertDialog(getString(R.string.msg_phone_number_not_register), ForgotPasswordActivity.this);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<VerificationResponse> call, Throwable t) {
                            // Reached when no reply arrives at all: the helper hides the dialog
                            // and shows a network error.
                            AppUtils.hideProgressAndShowNetworkError(ForgotPasswordActivity.this);
                            AppLogger.handleException(SignInActivity.class.getSimpleName(), t);

                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(SignInActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Leaves phone null when the intent carries no extras.
     */
    private void readPhoneFromIntent() {
        if (getIntent().getExtras() != null) {
            phone = getIntent().getExtras().getString("phone");
        }
    }

    @Override
    public void onProviderApproved() {

    }

    @Override
    public void onProviderDeclined() {

    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean isGpsOn) {

    }

    /**
     * Called through the connectivity listener registered in onResume; it shows or dismisses the
     * shared no-internet dialog.
     */
    @Override
    public void onInternetStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_done: {
                // Nothing is sent unless validateInput passes. With the e-mail option the trimmed
                // address goes out; otherwise the stored phone and country code are used.
                if (validateInput()) {
                    if(radioEmail.isChecked()){
                        requestPasswordReset(emailField.getText().toString().trim());
                    }else {
                        // The country code picked at sign-in, also the prefix written into the
                        // contact field in onCreate.
                        requestPasswordOtp(phone, getIntent().getStringExtra("country"));
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        readPhoneFromIntent();
        emailLoginEnabled = session.isLoginEnabled();
        phoneLoginEnabled = session.isLoginEnabled();
        contactNumberField = (MyFontEdittextView) findViewById(R.id.etContactNumber);
        radioContact = (RadioButton)findViewById(R.id.rbContactNo);
        contactNumberLayout = (LinearLayout)findViewById(R.id.llPassword);
        emailLayout = (LinearLayout)findViewById(R.id.llEmail);
        radioEmail = (RadioButton)findViewById(R.id.rbEmail);
        emailField = (MyFontEdittextView)findViewById(R.id.etUserEmail);
        // With both options enabled, only the contact layout is shown, the two radio buttons are
        // tied together, and the contact field becomes read-only, holding country code and phone.
        if (emailLoginEnabled && phoneLoginEnabled) {
            emailLayout.setVisibility(View.GONE);
            contactNumberLayout.setVisibility(View.VISIBLE);
            // Each listener sets the other button to the opposite state. Checking e-mail unchecks
            // contact, whose listener then sets e-mail to true again. Since e-mail is already
            // checked, no further change event fires, so the exchange stops after one round.
            radioEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    radioContact.setChecked(!isChecked);
                }
            });
            radioContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    radioEmail.setChecked(!isChecked);
                }
            });
            contactNumberField.setEnabled(false);
            contactNumberField.setText(getIntent().getStringExtra("country") + " " + phone);
        }else if(emailLoginEnabled){
            radioEmail.setChecked(true);
            radioContact.setChecked(false);
            emailLayout.setVisibility(View.GONE);
            contactNumberLayout.setVisibility(View.GONE);
        }else {
            radioContact.setChecked(true);
            radioEmail.setChecked(false);
            emailLayout.setVisibility(View.GONE);
            contactNumberLayout.setVisibility(View.VISIBLE);
            contactNumberField.setEnabled(false);
            contactNumberField.setText(getIntent().getStringExtra("country") + " " + phone);
        }
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume so connectivity and approval callbacks
        // reach this screen while it is in front.
        setConnectivityListener(this);
        setApprovalListener(this);
    }

    protected void openNextScreen(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns true when e-mail is chosen and the trimmed text matches the platform e-mail pattern,
     * or when contact is chosen; the phone itself is not checked because it comes from the intent.
     * An invalid e-mail focuses the field and sets its error. With neither option checked it
     * returns false without showing the message it builds.
     */
    protected boolean validateInput() {
       String message = null;
        if(radioEmail.isChecked()){
            if(!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()){
                message = getString(R.string.msg_enter_valid_email);
                emailField.requestFocus();
                emailField.setError(message);
                return false;
            }

        }else if(!radioContact.isChecked()){
            message = getString(R.string.msg_select_email_or_phone);
        }
        return message == null;
    }

    /**
     * Posts the address with type 0. A reply with success true shows the server message as a toast
     * and opens the main screen through openMain. Success false shows an error toast chosen by the
     * reply's error code. The progress dialog is hidden only inside the successful-response
     * branch.
     */
    private void requestPasswordReset(String email) {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("type", 0);
            ApiClient.getRetrofit().create(ProviderApi.class)
                    .forgotPassword(ApiClient.createJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                      Response<IsSuccessResponse> response) {

                            if (responseChecker.isResponseSuccessful(response)) {
                                boolean success = response.body().isSuccess();
                                AppUtils.hideProgressDialog();
                                if (success) {
                                    AppUtils.showToast(response.body().getMessage(), ForgotPasswordActivity.this);
                                    openMain();
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), ForgotPasswordActivity.this);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppUtils.hideProgressAndShowNetworkError(ForgotPasswordActivity.this);
                            AppLogger.handleException(ForgotPasswordActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(ForgotPasswordActivity.class.getSimpleName(), e);
        }
    }
}
