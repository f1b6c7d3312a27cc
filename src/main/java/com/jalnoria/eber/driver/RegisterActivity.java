/*
 * Registers a new driver account from the form on this screen. onCreate binds the views and calls
 * loadCountries, and the first country the server returns is passed to selectCountry. That call
 * sets the phone code, the phone length limits and the input filter, and clears the city. Taps on
 * the country code and city views open pickers that change selectedCountry and the city text. The
 * register button runs validateInput and then register, which sends one JSON request and, on a
 * saved response, moves to the start screen. validateInput reads phoneLength and minPhoneLength
 * from the last selectCountry call, so until countries load both are 0 and any non-empty phone
 * number fails the range check.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.adapter.CityAdapter;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.components.CountryPickerDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.listeners.RecyclerClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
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
 * Registers a new driver: name, e-mail, country and phone, city and password. The server answers
 * as it does to a sign-in, so the account is saved the same way and the app goes on from there.
 */
public class RegisterActivity extends BaseActivity {

    private MyFontEdittextView firstNameInput, lastNameInput, emailInput, phoneInput, passwordInput;
    private MyFontTextViewMedium countryCodeView, cityView;
    /**
     * Filled by the country-list response, and handed as the same list to CountryPickerDialog, so
     * the picker shows exactly what loadCountries appended.
     */
    private ArrayList<Country> countries = new ArrayList<>();
    private Country selectedCountry;
    private CountryPickerDialog countryDialog;
    private Dialog cityDialog;
    /**
     * Inclusive maximum and minimum phone digit counts of the selected country, copied in
     * selectCountry; both stay 0 until a country is selected.
     */
    private int phoneLength, minPhoneLength;

    /**
     * The countries, with their phone rules and cities, are the server's.
     */
    private void loadCountries() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        // The response is handled on the callback, so the form is usable with no country set until
        // it arrives.
        ApiClient.getRetrofit().create(ProviderApi.class).getCountryCityList()
                .enqueue(new Callback<CountriesResponse>() {
                    @Override
                    public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                        if (responseChecker.isResponseSuccessful(response)) {
                            AppUtils.hideProgressDialog();
                            // Appends to the field list; the pickers read this list later rather
                            // than the response.
                            countries.addAll(response.body().getCountry());
                            if (!countries.isEmpty()) {
                                // The server's first country becomes the default, which sets the
                                // phone rules before validation can run; an empty list leaves no
                                // country and no limits.
                                selectCountry(countries.get(0));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CountriesResponse> call, Throwable t) {
                        AppUtils.hideProgressAndShowNetworkError(RegisterActivity.this);
                        AppLogger.handleException(RegisterActivity.class.getSimpleName(), t);
                    }
                });
    }

    /**
     * A new country sets the phone length rules and clears the city, which belongs to the country.
     */
    private void selectCountry(Country country) {
        selectedCountry = country;
        // This text is sent later both as country_phone_code and as the prefix passed to
        // formatPhoneNumber, so whatever is shown here is what the server gets.
        countryCodeView.setText(country.getCountryphonecode());
        phoneLength = country.getPhoneNumberLength();
        minPhoneLength = country.getPhoneNumberMinLength();
        // setFilters replaces any filters already on the field, so a change of country swaps the
        // old length cap for the new one rather than stacking them; with a length of 10, an
        // eleventh digit cannot be typed.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(phoneLength);
        phoneInput.setFilters(filters);
        // An empty city fails validation, so after a country change the user must pick a city of
        // the new country.
        cityView.setText("");
    }

    private void showCountryPicker() {
        // The callback's countries parameter shadows the field, so position indexes the list the
        // dialog passes back, not necessarily the field.
        countryDialog = new CountryPickerDialog(this, countries) {
            @Override
            public void onCountrySelected(int position, ArrayList<Country> countries) {
                selectCountry(countries.get(position));
                countryDialog.dismiss();
            }
        };
        countryDialog.show();
    }

    /**
     * The cities of the selected country, with the same search box as the country picker.
     */
    private void showCityPicker() {
        // Before the country list arrives, or for a country without cities, a tap on the city view
        // does nothing.
        if (selectedCountry == null || selectedCountry.getCity() == null) {
            return;
        }
        cityDialog = new Dialog(this);
        cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the country picker layout and its views; only the title and search hint are
        // changed to the city wording.
        cityDialog.setContentView(R.layout.dialog_country_code);
        ((TextView) cityDialog.findViewById(R.id.tvCountryDialogTitle)).setText(getString(R.string.text_select_city));
        MyFontEdittextView searchInput = cityDialog.findViewById(R.id.etCountrySearch);
        searchInput.setHint(getString(R.string.hint_city));
        RecyclerView cityList = cityDialog.findViewById(R.id.rcvCountryCode);
        cityList.setLayoutManager(new LinearLayoutManager(this));
        final CityAdapter cityAdapter = new CityAdapter(selectedCountry.getCity());
        cityList.setAdapter(cityAdapter);
        cityList.addOnItemTouchListener(new RecyclerTouchListener(this, cityList, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the adapter's own list rather than selectedCountry.getCity(), so the
                // tapped row is resolved against what the adapter currently holds.
                cityView.setText(cityAdapter.getCities().get(position).getFullCityName());
                cityDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-runs the adapter's filter with the whole current search text.
                cityAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cityDialog.show();
    }

    private void register() {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("first_name", firstNameInput.getText().toString().trim());
            jsonObject.put("last_name", lastNameInput.getText().toString().trim());
            jsonObject.put("email", emailInput.getText().toString().trim());
            // Sent exactly as typed, unlike the trimmed names and e-mail; validation only checks
            // the trimmed length.
            jsonObject.put("password", passwordInput.getText().toString());
            jsonObject.put("country_phone_code", countryCodeView.getText().toString());
            // The phone number goes in formatted together with the country code, while the code
            // alone also goes in country_phone_code.
            jsonObject.put("phone", AppUtils.formatPhoneNumber(
                    countryCodeView.getText().toString().trim(),
                    phoneInput.getText().toString().trim()));
            // The full city name shown after a pick, not an id.
            jsonObject.put("city", cityView.getText().toString());
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", session.getDeviceToken());
            jsonObject.put("login_by", "manual");
            jsonObject.put("app_version", getAppVersionName());
            ApiClient.getRetrofit().create(ProviderApi.class).register(ApiClient
                    .createJsonBody(jsonObject)).enqueue(new Callback<ProviderDataResponse>() {
                @Override
                public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {
                    if (responseChecker.isResponseSuccessful(response)) {
                        AppUtils.hideProgressDialog();
                        // The activity moves on only when saveProviderData reports success; the
                        // trip singleton is cleared first so the start screen begins with no trip
                        // data held in memory.
                        if (responseChecker.saveProviderData(response.body(), true)) {
                            CurrentTrip.getInstance().clearData();
                            navigateToStartScreen();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProviderDataResponse> call, Throwable throwable) {
                    AppUtils.hideProgressAndShowNetworkError(RegisterActivity.this);
                    AppLogger.handleException(RegisterActivity.class.getSimpleName(), throwable);
                }
            });
        } catch (JSONException e) {
            // The request is not sent when building the body fails.
            AppLogger.handleException(RegisterActivity.class.getSimpleName(), e);
        }
    }

    /**
     * The same checks as sign-in on phone and password, and the profile's on the names.
     */
    protected boolean validateInput() {
        // The first failing check wins; its message is shown and its field, if any, gets focus.
        String message = null;
        EditText editText = null;
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_name);
            editText = firstNameInput;
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_lname);
            editText = lastNameInput;
        } else if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_email);
            editText = emailInput;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            message = getString(R.string.msg_enter_valid_email);
            editText = emailInput;
        } else if (TextUtils.isEmpty(phone)) {
            message = getString(R.string.msg_enter_number);
            editText = phoneInput;
        } else if (phone.length() > phoneLength || phone.length() < minPhoneLength) {
            message = getMobileNumberErrorMessage(minPhoneLength, phoneLength);
            editText = phoneInput;
        } else if (TextUtils.isEmpty(cityView.getText().toString())) {
            // The city is a text view filled by the picker, so editText stays null and only the
            // toast appears.
            message = getString(R.string.msg_select_city);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_password);
            editText = passwordInput;
        } else if (passwordInput.getText().toString().trim().length() < 6) {
            message = getString(R.string.msg_enter_valid_password);
            editText = passwordInput;
        }

        if (message != null) {
            if (editText != null) {
                editText.requestFocus();
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // The activity is the click listener of all three views bound in onCreate; other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.btnRegister:
                if (validateInput()) {
                    register();
                }
                break;
            case R.id.tvRegisterCountryCode:
                showCountryPicker();
                break;
            case R.id.tvRegisterCity:
                showCityPicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_register));
        firstNameInput = findViewById(R.id.etRegisterFirstName);
        lastNameInput = findViewById(R.id.etRegisterLastName);
        emailInput = findViewById(R.id.etRegisterEmail);
        phoneInput = findViewById(R.id.etRegisterContactNumber);
        passwordInput = findViewById(R.id.etRegisterPassword);
        countryCodeView = findViewById(R.id.tvRegisterCountryCode);
        cityView = findViewById(R.id.tvRegisterCity);
        countryCodeView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        // Runs last because its response calls selectCountry, which writes to the views bound
        // above.
        loadCountries();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super.onBackPressed, so it applies to the transition
        // that call starts.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onGpsStateChanged(boolean isGPSOn) {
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

    @Override
    public void onProviderApproved() {
        // Approval and decline from BaseActivity switch the provider online or offline from this
        // screen too.
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume, so this screen receives connectivity and
        // approval changes while shown.
        setConnectivityListener(this);
        setApprovalListener(this);
    }
}
