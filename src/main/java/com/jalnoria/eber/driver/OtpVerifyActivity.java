/*
 * Runs a phone-code check screen: the user types a code into a pin field, and the code is sent to
 * checkOtp along with the phone and country code, either when the trimmed text reaches six
 * characters or when the verify button is pressed. If the server reports success, the screen opens
 * NewPasswordActivity. Phone, country code, email and the forgot-password flag come from the
 * launching intent and feed the hint text, every request body and the next screen's extras. A
 * countdown keeps the resend link disabled; pressing the link restarts the countdown and calls
 * requestOtpForPassword or checkProviderRegistered, depending on the flag. A static loading dialog
 * is shared by the verify button, the text watchers, cancelProgressDialog and onDestroy.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.PinView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerifyActivity extends BaseActivity {
    /**
     * Pin entry field; its text watcher starts verification on its own once the trimmed text is
     * exactly six characters long.
     */
    private PinView otpView;
    private MyFontTextView otpHintView;
    private MyFontTextView editNumberView;
    private MyFontTextView resendCodeView;
    /**
     * Set only by readIntentExtras; used in the hint text, every request body and the extras
     * handed to NewPasswordActivity.
     */
    private String countryPhoneCode, phone;
    private String email;
    /**
     * Static, so it is shared beyond any one instance; set by the verify button and by
     * cancelProgressDialog, and cancelled and cleared in onDestroy.
     */
    public static Dialog progressDialog;
    /**
     * Chooses the resend endpoint: requestOtpForPassword when true, checkProviderRegistered
     * otherwise.
     */
    private boolean fromForgotPassword = false;
    /**
     * Holds the watcher currently attached to otpView, so the resend branch can detach it before
     * attaching a replacement.
     */
    private TextWatcher otpWatcher;
    

    /**
     * Sends the code together with the stored phone and country code to checkOtp. The loading
     * indicator is hidden by every answer and by a request that gets none.
     */
    private void verifyOtp(final String otp) {
        AppUtils.showProgressDialog(OtpVerifyActivity.this, getResources().getString(R.string.msg_loading), false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            // The typed code, phone and country code make up the whole request body.
            jsonObject.put("otpForSMS", otp);
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", countryPhoneCode);
            
            ApiClient.getRetrofit().create(ProviderApi.class).checkOtp(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // Only responses that pass the base class's responseChecker are read here;
                    // anything else gets no further handling in this callback.
                    if (responseChecker.isResponseSuccessful(response)) {
                        IsSuccessResponse isSuccessResponse = response.body();
                        final boolean isSuccess = isSuccessResponse.isSuccess();
                        
                        // Hidden before branching, so both a right and a wrong code clear the
                        // indicator.
                        AppUtils.hideProgressDialog();
                        if (isSuccess) {
                            // The next screen receives the phone, the country code, the typed code
                            // under TokenFirebase and the response's getStripeError value under
                            // token.
                            Intent intent = new Intent(OtpVerifyActivity.this, NewPasswordActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("country_phone_code", countryPhoneCode);
                            intent.putExtra("TokenFirebase", otp);
                            intent.putExtra("token",response.body().getStripeError());
                            openNextScreen(intent);
                        } else {
                            // A rejected code keeps the user on this screen, shows the error on
                            // the pin field and re-enables it for another try.
                            otpView.setError(getString(R.string.msg_otp_wrong));
                            otpView.setEnabled(true);
                        }
                    }
                }
                
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(OtpVerifyActivity.this);
                    AppLogger.handleException(ForgotPasswordActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(ForgotPasswordActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Starts the given screen; overridePendingTransition must come right after startActivity so
     * the slide animations apply to this transition.
     */
    private void openNextScreen(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Without extras, nothing is assigned: phone, country code and email stay null and
     * fromForgotPassword stays false.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // The country code handed on from the forgot-password screen, +962 without one.
            countryPhoneCode = getIntent().getExtras().getString("country", "+962");
            phone = getIntent().getExtras().getString("phone");
            // A missing key reads as false, so the resend link falls back to
            // checkProviderRegistered.
            fromForgotPassword = getIntent().getExtras().getBoolean("isFromForgetPassword");
            email = getIntent().getExtras().getString("email", "");
        }
    }

    @Override
    public void onProviderApproved() {

    }

    @Override
    public void onProviderDeclined() {

    }

    /**
     * Also reached from the edit-number link, which therefore just returns to the previous screen.
     */
    @Override
    public void onNavigationClicked() {
        toggleKeyboard();
        onBackPressed();

    }

    @Override
    public void onGpsStateChanged(boolean isGpsOn) {

    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
        // The internet dialog follows connectivity: dismissed when connected, shown when not.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * After a successful resend, clears the entered code and locks the resend link for a 15-second
     * countdown. On failure, AppUtils turns the server's error code into a toast.
     */
    private void handleVerificationResponse(final VerificationResponse response) {
        final boolean isSuccess = response.isSuccess();
        AppUtils.hideProgressDialog();

        if (isSuccess) {
            otpView.setText("");
            resendCodeView.setEnabled(false);
            new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the minutes within the hour and the seconds within the minute; for
                    // example, 45000 ms left gives 0 - 0 = 0 minutes and 45 - 0 = 45 seconds.
                    resendCodeView.setText(getString(R.string.msg_resend_otp_time, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    resendCodeView.setText(getString(R.string.msg_resend_code));
                    resendCodeView.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Same hint rebuild as in onCreate, but with the second hint string,
                        // applied once the lock ends.
                        otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_2)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), countryPhoneCode, phone)));
                    } else {
                        otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_2))), countryPhoneCode, phone)));
                    }
                }
            }.start();

        } else {
            AppUtils.showErrorToast(response.getErrorCode(), this);
        }
    }

    /**
     * Asks checkProviderRegistered to send a fresh code for this phone, country code and email;
     * the answer goes to handleVerificationResponse.
     */
    private void resendOtp(final String countryPhoneCode, final String phoneNumber, final String email) {
        AppUtils.showProgressDialog(OtpVerifyActivity.this, getResources().getString(R.string.msg_loading), false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneNumber);
            jsonObject.put("country_phone_code", countryPhoneCode);
            jsonObject.put("email", email);
            
            ApiClient.getRetrofit().create(ProviderApi.class).checkProviderRegistered(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        // Only a non-null body reaches handleVerificationResponse, which is where
                        // the loading indicator is hidden on this path.
                        if (response.body() != null)
                            handleVerificationResponse(response.body());
                    }
                }
                
                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(OtpVerifyActivity.this);
                    AppLogger.handleException(OtpVerifyActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("SignInActivity", e);
        }
    }

    /**
     * Used on the forgot-password path to request a new code from requestOtpForPassword; the phone
     * is trimmed and the country code is sent as is.
     */
    private void sendPhoneOtp(final String phone, final String countryPhoneCode) {
        AppUtils.showProgressDialog(OtpVerifyActivity.this, getResources().getString(R.string.msg_loading), false, null);
        
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone.trim());
            jsonObject.put("country_phone_code", countryPhoneCode);
            
            ApiClient.getRetrofit().create(ProviderApi.class).requestOtpForPassword(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        VerificationResponse verificationResponse = response.body();
                        final boolean isSuccess = verificationResponse.isSuccess();
                        
                        AppUtils.hideProgressDialog();
                        if (isSuccess) {
                            if (!TextUtils.isEmpty(verificationResponse.getMessage())) {
                                verificationResponse.getMessage().equalsIgnoreCase(String.valueOf(102));
                            }
                        } else {
                            // Only error code 103 produces a message (the not-registered toast);
                            // other failure codes show nothing.
                            if (verificationResponse.getErrorCode() == 103) {
                                AppUtils.showToast(getString(R.string.msg_phone_number_not_register), OtpVerifyActivity.this);
                            }
                        }
                    }
                }
                
                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppUtils.hideProgressAndShowNetworkError(OtpVerifyActivity.this);
                    AppLogger.handleException(SignInActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(SignInActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the three views registered in onCreate.
        switch (view.getId()) {
            case R.id.btnVerifyOtp:
                // The dialog is created here, but the OTP request itself shows its own loading
                // indicator through AppUtils.showProgressDialog.
                progressDialog = AppUtils.showProgressDialog(OtpVerifyActivity.this, getResources().getString(R.string.msg_loading), false, null);
                verifyOtp(otpView.getText().toString().trim());
                break;
            case R.id.tvEditMobileNumber:
                // The edit-number link reuses the back navigation, sending the user to the screen
                // where the number was entered.
                onNavigationClicked();
                break;
            case R.id.tvResendCodeTime:
                // Locked until the countdown below reaches onFinish.
                resendCodeView.setEnabled(false);
                // Detaching the old watcher first keeps exactly one watcher on otpView; without
                // it, each resend would add another and verifyOtp would run once per attached
                // watcher.
                otpView.removeTextChangedListener(otpWatcher);
                otpView.addTextChangedListener(otpWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        AppLogger.log(tag, count + "");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Fires only at exactly six characters after trimming: " 123456 " starts
                        // verification, while five or seven characters do nothing.
                        if (s.toString().trim().length() == 6) {
                            // Replaces the shared dialog with a fresh one before verifyOtp shows
                            // its own indicator.
                            cancelProgressDialog(progressDialog);
                            verifyOtp(otpView.getText().toString().trim());
                        }
                    }
                });


                // Restarts the 60-second lock; for example, about 60000 ms left shows 1 minute and
                // 0 seconds, and 59000 ms shows 0 and 59.
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        resendCodeView.setText(getString(R.string.msg_resend_otp_time, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }

                    @Override
                    public void onFinish() {
                        resendCodeView.setText(getString(R.string.msg_resend_code));
                        resendCodeView.setEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_2)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), countryPhoneCode, phone)));
                        } else {
                            otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_2))), countryPhoneCode, phone)));
                        }
                    }
                }.start();
                // The flag from the intent decides which endpoint sends the new code.
                if (fromForgotPassword) {
                    sendPhoneOtp(phone, countryPhoneCode);
                } else {
                    resendOtp(countryPhoneCode, phone, email);
                }

                break;

        }
    }

    /**
     * readIntentExtras must run before the hint is built, because the hint text is formatted from
     * countryPhoneCode and phone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        readIntentExtras();
        otpView = findViewById(R.id.otp_view);
        findViewById(R.id.btnVerifyOtp).setOnClickListener(this);
        otpHintView = findViewById(R.id.tvOtpHint);
        editNumberView = findViewById(R.id.tvEditMobileNumber);
        resendCodeView = findViewById(R.id.tvResendCodeTime);
        editNumberView.setOnClickListener(this);
        resendCodeView.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The styled string resource is converted to HTML, its format placeholders are filled
            // with country code then phone, and the result is parsed back so the styling survives
            // the substitution. From Android N on, the conversion uses
            // TO_HTML_PARAGRAPH_LINES_CONSECUTIVE; older versions use the single-argument call.
            otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), countryPhoneCode, phone)));
        } else {
            otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number))), countryPhoneCode, phone)));
        }
        // Resend stays disabled until the first 60-second countdown finishes.
        resendCodeView.setEnabled(false);
        // Kept in otpWatcher so a later resend can swap it out instead of stacking a second
        // watcher.
        otpView.addTextChangedListener(otpWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLogger.log(tag, count + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().trim().length() == 6) {
                    cancelProgressDialog(progressDialog);
                    verifyOtp(otpView.getText().toString().trim());
                }
            }
        });


        // Initial lock on the resend link; onFinish re-enables it and switches the hint to the
        // second string.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendCodeView.setText(getString(R.string.msg_resend_otp_time, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                resendCodeView.setText(getString(R.string.msg_resend_code));
                resendCodeView.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_2)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), countryPhoneCode, phone)));
                } else {
                    otpHintView.setText(Html.fromHtml(String.format(Html.toHtml(new SpannedString(getResources().getText(R.string.msg_hint_otp_send_number_2))), countryPhoneCode, phone)));
                }
            }
        }.start();

        toggleKeyboard();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered on every resume, so approval and connectivity callbacks reach
        // this screen whenever it returns to the foreground.
        setApprovalListener(this);
        setConnectivityListener(this);

    }

    /**
     * Cancels the shared dialog if it is still showing; the finally block clears the static field
     * even if cancel throws, so the field no longer points at this screen's dialog.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            } finally {
                progressDialog = null;
            }
        }
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Does nothing for a null dialog. Otherwise it cancels the dialog if it is showing, and the
     * finally block then always opens a new loading dialog and stores it in progressDialog, so the
     * field ends up holding a showing dialog whether or not the old one was visible.
     */
    public void cancelProgressDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            } finally {
                progressDialog = AppUtils.showProgressDialog(OtpVerifyActivity.this, getResources().getString(R.string.msg_loading), false, null);

            }
        }
    }

}
