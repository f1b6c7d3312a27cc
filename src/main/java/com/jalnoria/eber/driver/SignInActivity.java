/*
 * Runs the driver sign-in screen: the user picks a country code, enters phone and password, and a
 * validated form is posted as a login request carrying device details. onCreate loads the country
 * list into the CurrentTrip singleton, which the country picker later reads, and wires the view
 * clicks to onClick. A successful login saves the provider data, clears trip state and moves to
 * the start screen. The forgot-password link first asks the server about the phone number before
 * it opens the reset screen. Connectivity and approval listeners are registered on each resume so
 * the base class reports GPS, internet and approval changes here.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.components.CountryPickerDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.zaincar.partner.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private MyAppTitleFontTextView registerView;
    private MyFontEdittextView passwordInput, phoneInput;
    private MyFontTextViewMedium countryCodeView;
    private MyFontButton signInButton;

    /**
     * Filled once in onCreate and shared with the picker dialog through CurrentTrip.
     */
    private ArrayList<Country> countries;
    /**
     * Null until the user picks an entry in the country picker.
     */
    private Country selectedCountry;
    private FloatingActionButton helpButton;
    private TextView forgotPasswordView;

    private CountryPickerDialog countryDialog;
    /**
     * Length limits of the picked country; both stay 0 until a pick, and only phoneLength feeds
     * the input filter.
     */
    private int phoneLength, minPhoneLength;

    /**
     * Opens the help page in whatever app handles ACTION_VIEW for the link; the clicked view is
     * not used.
     */
    private void openWebsite(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner.example/driver/"));
        startActivity(intent);
    }

    /**
     * Creates and displays a dialog box that lets the user select a country
     */
    private void showCountryPicker() {
        // The dialog lists the countries stored in CurrentTrip by onCreate; the reference is kept
        // in a field so the selection callback can dismiss this same dialog.
        countryDialog =
                new CountryPickerDialog(this, CurrentTrip.getInstance().getCountryCodes()) {
                    @Override
                    public void onCountrySelected(int position, ArrayList<Country> countries) {
                        selectedCountry = countries.get(position);
                        countryCodeView.setText(selectedCountry.getCountryphonecode());
                        // Each pick resets the label and the limits, so picking a country whose
                        // length is 10 caps the phone field at 10 characters.
                        phoneLength = selectedCountry.getPhoneNumberLength();
                        minPhoneLength = selectedCountry.getPhoneNumberMinLength();
                        setPhoneLengthFilter(phoneLength);
                        countryDialog.dismiss();
                    }
                };
        countryDialog.show();
    }

    @Override
    public void onProviderApproved() {
        // Approval changes switch the provider online or offline through the base class.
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
    public void onGpsStateChanged(boolean isGPSOn) {
        // The GPS dialog stays up while GPS is off and is removed once it comes back; the internet
        // dialog below works the same way.
        if (isGPSOn) {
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

    /**
     * Sets the maximum length of the phone number allowed in the input
     *
     * @param length the length of the phone number
     */
    private void setPhoneLengthFilter(int length) {
        // setFilters replaces the whole filter array, so only the latest country's length limit
        // applies.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        phoneInput.setFilters(filters);
    }

    /**
     * loginBy selects the payload: "manual" adds the password, the country code and the phone
     * formatted with that code, and signs out of Firebase, while any other value sends only the
     * device fields. The progress dialog opened first is closed on a saved login, on a refused
     * save and on a network failure.
     */
    private void signIn(String loginBy) {
        AppUtils.showProgressDialog(this, getResources()
                .getString(R.string.msg_waiting_for_sing_in), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            if (loginBy.equalsIgnoreCase("manual")) {
                jsonObject.put("password", passwordInput.getText().toString());
                jsonObject.put("country_phone_code",
                        countryCodeView.getText().toString());
                jsonObject.put("phone", AppUtils.formatPhoneNumber(
                        countryCodeView.getText().toString().trim(),
                        phoneInput.getText().toString().trim()));
                FirebaseAuth.getInstance().signOut();
            }
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", session.getDeviceToken());
            jsonObject.put("login_by", loginBy);
            jsonObject.put("app_version", getAppVersionName());
            ApiClient.getRetrofit().create(ProviderApi.class).login(ApiClient
                    .createJsonBody(jsonObject)).enqueue(new Callback<ProviderDataResponse>() {
                @Override
                public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {
                    // Only a response the checker accepts and whose data it then saves clears the
                    // trip singleton and opens the start screen; a refused save just closes the
                    // dialog and logs.
                    if (responseChecker.isResponseSuccessful(response)) {
                        if (responseChecker.saveProviderData(response.body(), true)) {
                            AppLogger.log("RegisterActivity", "LogIn Success");
                            CurrentTrip.getInstance().clearData();
                            AppUtils.hideProgressDialog();
                            navigateToStartScreen();
                        } else {
                            AppUtils.hideProgressDialog();
                            AppLogger.log("RegisterActivity", "LogIn Failed");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProviderDataResponse> call, Throwable throwable) {
                    // A transport failure closes the progress dialog and shows the network error
                    // before the exception is logged.
                    AppUtils.hideProgressAndShowNetworkError(SignInActivity.this);
                    AppLogger.handleException(SignInActivity.class.getSimpleName(), throwable);
                }
            });


        } catch (JSONException e) {
            // A JSON error is only logged, and no request is sent.
            AppLogger.handleException("SignInActivity", e);
        }
    }

    /**
     * Verifies that the given phone number is currently associated with an account
     *
     * @param countryCode not used; the country code is read from the country code view
     * @param phone       the phone number to be verified
     */
    private void verifyPhoneNumber(String countryCode, final String phone) {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);

        final JSONObject jsonObject = new JSONObject();
        try {
            // The body carries the phone as typed and the trimmed country code from the label.
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code",
                    countryCodeView.getText().toString().trim());
            ApiClient.getRetrofit().create(ProviderApi.class).verifyPhone(ApiClient
                    .createJsonBody(jsonObject)).enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    // A successful answer whose message equals "102" opens the reset screen for
                    // the same phone; a failed answer with error code 103 shows the not-registered
                    // toast; other answers close the dialog and show nothing further.
                    if (responseChecker.isResponseSuccessful(response)) {
                        boolean isPhoneVerified = response.body().isSuccess();
                        AppUtils.hideProgressDialog();
                        if (isPhoneVerified) {
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                if (response.body().getMessage()
                                        .equalsIgnoreCase(String
                                                .valueOf(102))) {
                                    openForgotPassword(phone);
                                }
                            } else {
                                if (response.body().isUserSms()) {

                                }
                            }
                        } else if (response.body().getErrorCode() == 103) {
                            AppUtils.showToast(
                                    getString(R.string.msg_phone_number_not_register),
                                    SignInActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable throwable) {
                    AppUtils.hideProgressAndShowNetworkError(SignInActivity.this);
                    AppLogger.handleException(SignInActivity.class.getSimpleName(), throwable);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(SignInActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Opens an activity to reset the password of the account
     *
     * @param phone the phone number of the account
     */
    private void openForgotPassword(String phone) {
        // Accepts 9 or 10 characters after trimming: "501234567" (9) passes, while an 11-character
        // entry shows a toast quoting the 9 to 10 range and opens nothing.
        if (phone.trim().length() >= 9 && phone.trim().length() <= 10) {
            String phoneNumber = AppUtils.formatPhoneNumber(
                    countryCodeView.getText().toString().trim(),
                    phone);
            // The formatted number is written back into the phone field and sent as the phone
            // extra with the trimmed country code; the reset screen starts unverified, not for
            // result, and with an empty OTP.
            phoneInput.setText(phoneNumber);
            Intent forgotPasswordIntent = new Intent(this, ForgotPasswordActivity.class);
            forgotPasswordIntent.putExtra("country",
                    countryCodeView.getText().toString().trim());
            forgotPasswordIntent.putExtra("phone",
                    phoneNumber.trim());
            forgotPasswordIntent.putExtra("isOpenForResult", false);
            forgotPasswordIntent.putExtra("otpForSMS", "");
            forgotPasswordIntent.putExtra("is_verified", false);
            startActivityWithAnimation(forgotPasswordIntent);
        } else {
            AppUtils.showToast(
                    getString(R.string.msg_please_enter_valid_mobile_number_between,
                            9, 10),
                    this);
        }
    }

    /**
     * Starts the activity with a fade-in and fade-out transition.
     */
    protected void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation replaces the default transition with the slide pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        // Every click listener set in onCreate lands here, except the help button, which has its
        // own lambda.
        switch (view.getId()) {
            case R.id.btnSignIn:
                if (validateLoginInput()) {
                    signIn("manual");
                }
                break;
            case R.id.tvForgotPassword:
                // Forgot password needs at least 9 characters in the phone field; shorter input
                // focuses the field, marks its error and shows a toast.
                if (phoneInput.getText().toString() != "" &&
                        phoneInput.getText().toString().length() >= 9) {
                    verifyPhoneNumber(phoneInput.getText().toString().trim(),
                            phoneInput.getText().toString());
                } else {
                    phoneInput.requestFocus();
                    phoneInput.setError(getResources().getString(R.string.msg_enter_number));
                    AppUtils.showToast(
                            getResources()
                                    .getString(R.string.msg_please_enter_valid_mobile_number1),
                            this);
                }
                break;

            case R.id.tvGoRegister:
                openRegister();
                // Finishing after opening registration removes sign-in from the back stack.
                finish();
                break;
            case R.id.tvCountryCodeLogin:
                showCountryPicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Trip state is cleared each time the screen is created, before any view is wired.
        CurrentTrip.getInstance().clearData();
        signInButton = findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(this);
        forgotPasswordView = findViewById(R.id.tvForgotPassword);
        forgotPasswordView.setOnClickListener(this);
        phoneInput = findViewById(R.id.etContactNumberLogin);
        countryCodeView = findViewById(R.id.tvCountryCodeLogin);
        passwordInput = findViewById(R.id.etSignInPassword);
        // Registering here is what lets onEditorAction receive the password field's keyboard
        // actions.
        passwordInput.setOnEditorActionListener(this);
        registerView = findViewById(R.id.tvGoRegister);
        helpButton = findViewById(R.id.help_btn);
        registerView.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        helpButton.setOnClickListener(v -> openWebsite(v));
        // The country list must be stored in CurrentTrip before showCountryPicker reads it.
        countries = responseChecker.loadCountryList();
        CurrentTrip.getInstance().setCountryCodes(countries);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the password field submits from the keyboard, and only for IME_ACTION_DONE; returning
        // true consumes the event, while false keeps the default handling.
        if (v.getId() == R.id.etSignInPassword) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validateLoginInput()) {
                    signIn("manual");
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Validates the user input when logging in
     *
     * @return true if all the input fields are valid, false otherwise
     */
    protected boolean validateLoginInput() {
        // Checks run in order and stop at the first failure: empty phone, empty password, then a
        // password under 6 characters after trimming, so " abc12 " (5 after trimming) fails. The
        // failing field takes focus and a short toast explains.
        String message = null;
        EditText editText = null;
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_email);
            editText = phoneInput;
            editText.requestFocus();
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_password);
            editText = passwordInput;
            editText.requestFocus();
        } else if (passwordInput.getText().toString().trim().length() < 6) {
            message = getString(R.string.msg_enter_valid_password);
            editText = passwordInput;
            editText.requestFocus();
        }

        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume points the base class's connectivity and approval callbacks
        // at this instance.
        setConnectivityListener(this);
        setApprovalListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
