/*
 * Singleton that turns server and map-service responses into app state and display models.
 * attachContext must run before any method that reads resources or preferences, because the
 * Context and the SessionManager it sets are used by resource lookups, toasts and every preference
 * write. Settings, trip and provider responses are copied field by field into SessionManager
 * preferences and the CurrentTrip singleton. Earnings and trip data become EarningData, Analytic
 * and Invoice lists for display. The public SimpleDateFormat and DecimalFormat fields let callers
 * share one set of date and number patterns.
 */
package com.jalnoria.eber.driver.api;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.jalnoria.eber.driver.models.datamodels.AdminSettings;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.Invoice;
import com.jalnoria.eber.driver.models.datamodels.ProviderDailyAnalytic;
import com.jalnoria.eber.driver.models.datamodels.ProviderData;
import com.jalnoria.eber.driver.models.datamodels.ProviderEarning;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.jalnoria.eber.driver.utils.AppHelper;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the context
     * stays unset until attachContext is called.
     */
    private static DataManager instance = new DataManager();
    /**
     * Static, so it is shared by the single instance; it is set only in attachContext and is
     * dereferenced without a null check by the save methods.
     */
    private static SessionManager preferences;
    /**
     * Pattern objects built once in the constructor; every date format uses Locale.US, so month
     * names and digits do not follow the device language.
     */
    public SimpleDateFormat utcDateTimeFormat, timeFormat, amPmTimeFormat, dateFormat, monthYearFormat, dayFormat,
            dayMonthYearFormat, localDateTimeFormat;
    /**
     * priceFormat always prints two decimals (12.5 becomes "12.50"), ratioFormat one (12.46
     * becomes "12.5").
     */
    public DecimalFormat priceFormat, ratioFormat;
    /**
     * Pattern "#" prints no fraction and rounds half-even by default, so 2.5 becomes "2" and 3.5
     * becomes "4".
     */
    public DecimalFormat integerFormat;
    /**
     * Set by attachContext; getString, loadCountryList, the parsers' toasts and the report and
     * save methods all read it.
     */
    private Context context;

    private DataManager() {
        // The trailing Z is quoted literal text, so the zone used for parsing and printing comes
        // only from the setTimeZone call below.
        utcDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        amPmTimeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        priceFormat = new DecimalFormat("0.00");
        ratioFormat = new DecimalFormat("0.0");
        integerFormat = new DecimalFormat("#");
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        dayFormat = new SimpleDateFormat("d", Locale.US);
        dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        // Same pattern as utcDateTimeFormat, but it reads and writes in the device zone captured
        // at construction; the quoted Z is still literal text, not a zone marker.
        localDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        localDateTimeFormat.setTimeZone(TimeZone.getDefault());
    }

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Resolves through the attached context, so it throws NullPointerException if attachContext
     * has not been called yet.
     */
    private String getString(int resId) {
        return context.getResources().getString(resId);
    }

    private Analytic createAnalytic(String title, String value) {
        Analytic analytic = new Analytic();
        analytic.setTitle(title);
        analytic.setValue(value);
        return analytic;
    }

    /**
     * Puts the sign before the two-decimal price, e.g. sign "+" and 3.5 give "+3.50"; titleMain is
     * the section heading repeated on every row of one group.
     */
    private EarningData createEarningData(String titleMain, String title, String sign, double price) {
        EarningData earningData = new EarningData();
        earningData.setTitle(title);
        earningData.setTitleMain(titleMain);

        earningData.setPrice(sign + instance.priceFormat.format(price));
        return earningData;
    }

    private Invoice createInvoice(String title, String price) {
        Invoice invoice = new Invoice();
        invoice.setPrice(price);
        invoice.setTitle(title);
        return invoice;
    }

    private Invoice createInvoiceWithSubTitle(String title, String price, String subTitle) {
        Invoice invoice = new Invoice();
        invoice.setPrice(price);
        invoice.setSubTitle(subTitle);
        invoice.setTitle(title);
        return invoice;
    }

    /**
     * This method is used to attach the context and init the SessionManager class.
     *
     * @param context context used for resources and preferences
     */
    public void attachContext(Context context) {
        // preferences is static, so attaching a new context replaces it for every caller of the
        // singleton.
        preferences = SessionManager.getInstance(context);
        this.context = context;
    }

    /**
     * Reads the bundled raw country list into memory and deserializes it with Gson as a JSON array
     * of Country objects.
     */
    public ArrayList<Country> loadCountryList() {
        InputStream is = context.getResources().openRawResource(R.raw.country_list);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int n;
            // Copies one byte per read call until the stream reports end of data with -1.
            while ((n = is.read()) != -1) {
                baos.write(n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are decoded with the platform default charset.
        String jsonString = baos.toString();

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Country> type, which Gson needs
        // to build Country elements rather than generic maps.
        Type countryList = new TypeToken<List<Country>>() {
        }.getType();
        return gson.fromJson(jsonString, countryList);

    }

    /**
     * This method checks an API response. If it is successful and has a body, it returns true;
     * otherwise the error is shown and false is returned.
     *
     * @param response API response
     * @return boolean True if response successful otherwise false
     */
    public boolean isResponseSuccessful(Response<?> response) {
        // Both checks are needed: a 2xx response can still carry a null body, and that case is
        // handled as a failure too.
        if (response.isSuccessful() && response.body() != null) {
            return true;
        } else {
            // The toast is chosen from the HTTP status code, and any open progress dialog is
            // closed here, so callers do not need to close it on failure.
            AppUtils.showHttpErrorToast(response.code(), context);
            AppUtils.hideProgressDialog();
        }
        return false;
    }


    /**
     * Reads only the first destination address and the first element of the first row. It returns
     * null after a toast when status is not "OK", and returns null without a toast on malformed
     * JSON.
     */
    public HashMap<String, String> parseDistanceMatrix(String apiResponse) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            AppLogger.log("DISTANCE_MATRIX", apiResponse);
            JSONObject jsonRootObject = new JSONObject(apiResponse);
            if (jsonRootObject.getString("status").equals("OK")) {
                String destinationAddress = jsonRootObject.getJSONArray("destination_addresses").getString(0);
                JSONObject element = jsonRootObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);

                // The numeric "value" fields are kept as strings, not the human-readable "text"
                // fields.
                String distance = element.getJSONObject("distance").getString("value");
                String duration = element.getJSONObject("duration").getString("value");

                hashMap.put("destination_addresses", destinationAddress);
                hashMap.put("distance", distance);
                hashMap.put("duration", duration);
                return hashMap;
            } else {
                // optString returns an empty string when error_message is absent, so the toast may
                // be blank.
                String errorMessage = jsonRootObject.optString("error_message");
                AppUtils.showToast(errorMessage + "", context);
            }
            return null;
        } catch (JSONException ex) {
            AppLogger.handleException("ParseContent", ex);
            return null;
        }
    }

    /**
     * Uses only the first result: its formatted address (with a fixed fallback text), the location
     * lat and lng as strings, and selected address components. A non-OK status or malformed JSON
     * returns null without a toast.
     */
    public HashMap<String, String> parseGeocodeAddress(String apiResponse) {
        AppLogger.log("ParseContent", apiResponse);
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            JSONObject jsonRootObject = new JSONObject(apiResponse);
            if (jsonRootObject.getString("status").equals("OK")) {
                JSONObject jsonObject = jsonRootObject.getJSONArray("results").getJSONObject(0);
                JSONArray jsonArray = jsonObject.getJSONArray("address_components");
                hashMap.put("formatted_address", jsonObject.optString("formatted_address", "No address found"));
                JSONObject geometry = jsonObject.getJSONObject("geometry");
                hashMap.put("lat", geometry.getJSONObject("location").getString("lat"));
                hashMap.put("lng", geometry.getJSONObject("location").getString("lng"));

                // Getting the length of the address components array
                int length = jsonArray.length();

                // Parse address into addressComponent
                for (int i = 0; i < length; i++) {
                    JSONObject addressComponent = jsonArray.getJSONObject(i);
                    JSONArray types = addressComponent.getJSONArray("types");

                    // Components with an empty types array are skipped, and only each component's
                    // first type decides which key it fills.
                    if (types.length() > 0) {

                        // If two components share the same first type, the later one overwrites
                        // the earlier value in the map.
                        if ("locality".equals(types.get(0).toString())) {
                            String longName = addressComponent.getString("long_name");
                            hashMap.put("locality", longName);
                        } else if ("administrative_area_level_2".equals(types.get(0).toString())) {
                            String longName = addressComponent.getString("long_name");
                            hashMap.put("administrative_area_level_2", longName);
                        } else if ("administrative_area_level_1".equals(types.get(0).toString())) {
                            String longName = addressComponent.getString("long_name");
                            hashMap.put("administrative_area_level_1", longName);
                        } else if ("country".equals(types.get(0).toString())) {
                            // Country is the only component stored twice: the long name under
                            // "country" and the short name under "country_code".
                            String longName = addressComponent.getString("long_name");
                            hashMap.put("country", longName);
                            String sortName = addressComponent.getString("short_name");
                            hashMap.put("country_code", sortName);
                        }
                    }
                }
            } else {
                return null;
            }
            return hashMap;
        } catch (JSONException ex) {
            AppLogger.handleException("ParseContent", ex);
            return null;
        }
    }

    /**
     * Copies the rider's details into the CurrentTrip singleton; the profile image is stored as a
     * full URL built from whatever AppConfig.imageBaseUrl holds at call time.
     */
    public void updateTripUser(User user) {
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setUserFirstName(user.getFirstName());
        currentTrip.setUserLastName(user.getLastName());
        currentTrip.setUserProfileImage(AppConfig.imageBaseUrl + user.getPicture());
        currentTrip.setUserPhone(user.getPhone());
        currentTrip.setPhoneCountryCode(user.getCountryPhoneCode());
        currentTrip.setUserRate(user.getRate());
    }

    /**
     * Appends to caller-owned lists without clearing them. arrListGroup gets three sections in
     * fixed order (trip earning with 6 rows, transactions with 3, payment with 4), and
     * analyticList gets 10 rows. Calling twice on the same lists therefore appends duplicates.
     * isWeekEarning selects the week or the day figures for both parts.
     */
    public void buildEarningReport(EarningResponse earningResponse, ArrayList<ArrayList<EarningData>> arrListGroup,
                                   ArrayList<Analytic> analyticList, boolean isWeekEarning) {
        ProviderEarning providerDayEarning;
        if (isWeekEarning) {
            providerDayEarning = earningResponse.getProviderWeekEarning();
        } else {
            providerDayEarning = earningResponse.getProviderDayEarning();
        }

        // A missing earning block becomes an empty ProviderEarning, so every row still renders
        // using that object's default values.
        if (providerDayEarning == null) {
            providerDayEarning = new ProviderEarning();
        }
        Resources resources = context.getResources();

        String tripEarning = resources.getString(R.string.text_trip_earning);
        String transaction = resources.getString(R.string.text_provider_transactions);
        String payment = resources.getString(R.string.text_payment);

        ArrayList<EarningData> arrListTripEarning = new ArrayList<>();
        ArrayList<EarningData> arrListTransactions = new ArrayList<>();
        ArrayList<EarningData> arrListPayment = new ArrayList<>();
        arrListTripEarning.add(instance.createEarningData(tripEarning, resources.getString(R.string.text_service_price),
                "", providerDayEarning.getServiceTotal()

        ));
        // Only the surge row carries a "+" sign: a surge of 2 shows "+2.00", while the other rows
        // show plain amounts such as "2.00".
        arrListTripEarning.add(instance.createEarningData(tripEarning, resources.getString(R.string.text_surge_price),
                "+", providerDayEarning.getTotalServiceSurgeFees()));
        arrListTripEarning.add(instance.createEarningData(tripEarning, resources.getString(R.string.text_tax_fees),
                "", providerDayEarning.getTotalProviderTaxFees()));
        arrListTripEarning.add(instance.createEarningData(tripEarning, resources.getString(R.string.text_miscellaneous_fees),
                "", providerDayEarning.getTotalProviderMiscellaneousFees()));
        arrListTripEarning.add(instance.createEarningData(tripEarning, resources.getString(R.string.text_toll),
                "", providerDayEarning.getTotalTollAmount()));

        arrListTripEarning.add(instance.createEarningData(tripEarning, resources.getString(R.string.text_tip_amount),
                "", providerDayEarning.getTotalTipAmount()));

        arrListGroup.add(arrListTripEarning);


        arrListTransactions.add(
                instance.createEarningData(transaction, resources.getString(R.string.text_provider_have_cash),
                        "", providerDayEarning.getTotalProviderHaveCash())
        );

        arrListTransactions.add(
                instance.createEarningData(transaction, resources.getString(R.string.text_deduct_wallet_amount),
                        "", providerDayEarning.getTotalDeductWalletAmount())
        );
        arrListTransactions.add(
                instance.createEarningData(transaction, resources.getString(R.string.text_added_wallet_amount),
                        "", providerDayEarning.getTotalAddedWalletAmount())
        );
        arrListGroup.add(arrListTransactions);


        arrListPayment.add(
                instance.createEarningData(payment, resources.getString(R.string.text_total_earning),
                        "", providerDayEarning.getTotalProviderServiceFees())
        );


        arrListPayment.add(
                instance.createEarningData(payment, resources.getString(R.string.text_paid_in_wallet),
                        "", providerDayEarning.getTotalPaidInWalletPayment())
        );
        arrListPayment.add(
                instance.createEarningData(payment, resources.getString(R.string.text_admin_paid),
                        "", providerDayEarning.getTotalTransferredAmount())
        );

        arrListPayment.add(
                instance.createEarningData(payment, resources.getString(R.string.text_pay_to_provider),
                        "", providerDayEarning.getTotalPayToProvider())
        );

        arrListGroup.add(arrListPayment);

        // Chosen with the same isWeekEarning flag, so the analytics cover the same period as the
        // earning sections above.
        ProviderDailyAnalytic providerAnalytic;
        if (isWeekEarning) {
            providerAnalytic = earningResponse.getProviderWeekAnalytic();
        } else {
            providerAnalytic = earningResponse.getProviderDailyAnalytic();
        }

        // Online time goes through AppUtils.formatDuration, while counts are printed as plain
        // integers with String.valueOf.
        analyticList.add(createAnalytic(resources.getString(R.string.text_time_online),
                AppUtils.formatDuration(providerAnalytic.getTotalOnlineTime())));
        analyticList.add(createAnalytic(resources.getString(R.string.text_received_request),
                String.valueOf(providerAnalytic.getReceived())));

        analyticList.add(createAnalytic(resources.getString(R.string.text_accepted_order),
                String.valueOf(providerAnalytic.getAccepted())));


        // Ratios use the two-decimal priceFormat followed by a literal percent sign, e.g. 87.5
        // becomes "87.50%"; the value is printed as given and is not multiplied by 100.
        analyticList.add(createAnalytic(resources.getString(R.string.text_accepted_ratio),
                priceFormat.format(providerAnalytic.getAcceptionRatio()) + "%"));

        analyticList.add(createAnalytic(resources.getString(R.string.text_completed_order),
                String.valueOf(providerAnalytic.getCompleted())));

        analyticList.add(createAnalytic(resources.getString(R.string.text_complete_ratio),
                priceFormat.format(providerAnalytic.getCompletedRatio()) + "%"));
        analyticList.add(createAnalytic(resources.getString(R.string.text_rejected_order),
                String.valueOf(providerAnalytic.getRejected())));

        analyticList.add(createAnalytic(resources.getString(R.string.text_rejected_ratio),
                priceFormat.format(providerAnalytic.getRejectionRatio()) + "%"));

        analyticList.add(createAnalytic(resources.getString(R.string.text_canceled_order),
                String.valueOf(providerAnalytic.getCancelled())));

        analyticList.add(createAnalytic(resources.getString(R.string.text_canceled_ratio),
                priceFormat.format(providerAnalytic.getCancellationRatio()) + "%"));

    }

    /**
     * Adds invoice rows only for strictly positive referral, promo, wallet and waiting-time
     * amounts, in that order, each formatted with the caller's currencyFormat. A null trip or city
     * returns an empty list. The context parameter is passed only to AppUtils.getDistanceUnit; the
     * row titles come from the attached field context through getString.
     */
    public ArrayList<Invoice> createTripInvoice(Context context, Trip trip,
                                                CityType selectedServiceCity, NumberFormat currencyFormat) {
        ArrayList<Invoice> arrayListInvoice = new ArrayList<>();
        if (trip == null || selectedServiceCity == null) {
            return arrayListInvoice;
        }

        AppUtils.getDistanceUnit(context, trip.getUnit());

        if (trip.getReferralPayment() > 0) {
            Invoice referralInvoice = createInvoice(getString(R.string.text_referral_bonus1),
                    currencyFormat.format(trip.getReferralPayment()));
            arrayListInvoice.add(referralInvoice);
        }
        if (trip.getPromoPayment() > 0) {
            Invoice referralInvoice = createInvoice(getString(R.string.text_promo_bonus1),
                    currencyFormat.format(trip.getPromoPayment()));
            arrayListInvoice.add(referralInvoice);
        }
        if (trip.getWalletPayment() > 0) {
            Invoice referralInvoice = createInvoice(getString(R.string.text_wallet1),
                    currencyFormat.format(trip.getWalletPayment()));
            arrayListInvoice.add(referralInvoice);
        }


        if (trip.getWaitingTimeCost() > 0) {
            // The subtitle is the city's waiting-time rate, formatted as currency, with the
            // unit-per-time string appended directly after it.
            Invoice referralInvoice = createInvoiceWithSubTitle(getString(R.string.text_wait_time_cost),
                    currencyFormat.format(trip.getWaitingTimeCost()),
                    currencyFormat.format(selectedServiceCity.getPriceForWaitingTime())
                            + getString(R.string.text_unit_per_time));
            arrayListInvoice.add(referralInvoice);
        }


        return arrayListInvoice;
    }


    /**
     * Persists admin settings and provider session flags, then loads any trip embedded in the
     * response. AppConfig.imageBaseUrl is updated first, so the rider image URL built by
     * updateTripUser uses the new base.
     */
    public void saveSettings(SettingsDetailsResponse settingsDetailsResponse) {
        AdminSettings adminSettings = settingsDetailsResponse.getAdminSettings();
        // An empty or null base URL keeps the previous AppConfig value.
        if (!TextUtils.isEmpty(settingsDetailsResponse.getAdminSettings().getImageBaseUrl())) {
            AppConfig.imageBaseUrl = settingsDetailsResponse.getAdminSettings().getImageBaseUrl();
        }

        preferences.putIsShowEstimation(adminSettings.isShowEstimationInProviderApp());
        preferences.putGoogleApiKey(adminSettings.getAndroidProviderAppGoogleKey());
        // The autocomplete key falls back in order: the dedicated key, then the provider app key,
        // then the key string resource bundled with the app.
        if (!TextUtils.isEmpty(adminSettings.getAndroidPlacesAutoCompleteKey())) {
            preferences.putPlacesAutocompleteKey(adminSettings.getAndroidPlacesAutoCompleteKey());
        } else if (!TextUtils.isEmpty(adminSettings.getAndroidProviderAppGoogleKey())) {
            preferences.putPlacesAutocompleteKey(adminSettings.getAndroidProviderAppGoogleKey());
        } else {
            preferences.putPlacesAutocompleteKey(context.getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));
        }
        preferences.putTwilioNumber(adminSettings.getTwilioNumber());
        preferences.putStripePublishableKey(adminSettings.getStripePublishableKey());
        preferences.putIsProviderEmailVerification(adminSettings.isProviderEmailVerification());
        preferences.putIsProviderSmsVerification(adminSettings.isProviderSms());
        preferences.putContactUsEmail(adminSettings.getContactUsEmail());
        preferences.putAdminPhone(adminSettings.getAdminPhone());
        preferences.putIsWaitSystem(adminSettings.isWaitSystem());
        preferences.putIsProviderPath(adminSettings.isProviderPath());
        preferences.putIsProviderInitiateTrip(adminSettings.isIsProviderInitiateTrip());
        // The socket address and port are taken from AppConfig, not from the server settings.
        preferences.putWebsocketUrl(AppConfig.websocketUrl);
        preferences.putSocketPort(AppConfig.socketPort);
        preferences.putIsOldFilter(adminSettings.isOldFilter());
        // The trip id is cleared here and set again below only when the provider data or the
        // embedded trip response supplies one, so a stale id is not kept.
        preferences.putTripId("");
        preferences.putIsTwilioCallMasking(adminSettings.isTwilioCallMasking());
        if (settingsDetailsResponse.getProviderData() != null) {
            ProviderData providerData = settingsDetailsResponse.getProviderData();
            preferences.putIsReferral(providerData.getIsReferral());
            preferences.putIsDocumentUploaded(providerData.getIsDocumentUploaded());
            if (providerData.getTripId() != null && !providerData.getTripId().isEmpty()) {
                preferences.putTripId(providerData.getTripId());
            }
            if (!TextUtils.isEmpty(providerData.getWalletCurrencyCode())) {
                preferences.putWalletCurrencyCode(providerData.getWalletCurrencyCode());
                AppHelper.getInstance(context).setCurrencyCode(providerData.getWalletCurrencyCode());
            }
            if (providerData.getCountryDetail() != null) {
                preferences.putIsCountryReferral(providerData.getCountryDetail().isReferral());

            }

        } else {
            // Without provider data in the response, the stored session token is cleared.
            preferences.putSessionToken(null);
        }


        TripsResponse tripsResponse = settingsDetailsResponse.getTripsResponse();
        if (tripsResponse == null) {

        } else {
            // The embedded trip response is marked successful before saving, so saveTripResponse
            // takes its storing branch and records the user, the time left and the trip id.
            tripsResponse.setSuccess(true);
            saveTripResponse(tripsResponse);
        }


    }

    /**
     * On success, stores the rider in CurrentTrip, the time left to respond and the trip id, then
     * returns true. Otherwise returns false, and only error code 415 also clears the stored trip
     * id.
     */
    public boolean saveTripResponse(TripsResponse tripsResponse) {
        if (tripsResponse.isSuccess()) {
            updateTripUser(tripsResponse.getUser());
            CurrentTrip.getInstance().setTimeLeft(tripsResponse.getTimeLeftToRespondsTrip());
            preferences.putTripId(tripsResponse.getTripId());
            return true;
        } else if (tripsResponse.getErrorCode() == 415) {
            preferences.putTripId("");
        }
        return false;
    }

    /**
     * On success, shows the server message and always stores the profile and premium fields. When
     * fromSignIn is true it also stores session and account data such as the token, approval
     * flags, login type and referral details. On failure it shows an error toast for the error
     * code and returns false.
     */
    public boolean saveProviderData(ProviderDataResponse providerDataResponse, boolean fromSignIn) {
        if (providerDataResponse.isSuccess()) {
            ProviderData providerData = providerDataResponse.getProviderData();
            AppUtils.showToast(providerDataResponse.getMessage(), context);
            preferences.putProviderId(providerData.getProviderId());
            preferences.putPhone(providerData.getPhone());
            preferences.putBio(providerData.getBio());
            preferences.putAddress(providerData.getAddress());
            preferences.putFirstName(providerData.getFirstName());
            preferences.putZipCode(providerData.getZipcode());
            preferences.putLastName(providerData.getLastName());
            // Stored as a full URL built with the current AppConfig.imageBaseUrl.
            preferences.putProfilePic(AppConfig.imageBaseUrl + providerData.getPicture());
            preferences.putCountryPhoneCode(providerData.getCountryPhoneCode());
            preferences.putGender(providerData.getGender());
            preferences.putEmail(providerData.getEmail());

            preferences.putDatePremiumEnd(providerData.getDatePremiumEnd());
            preferences.putDatePremiumStart(providerData.getDatePremiumStart());
            preferences.putIsPremiumActive(providerData.isIsPremiumActive());

            if (fromSignIn) {
                preferences.putWalletCurrencyCode(providerData.getWalletCurrencyCode());
                preferences.putIsActive(providerData.getIsActive());
                preferences.putSessionToken(providerData.getToken());

                preferences.putSocialUniqueId(providerData.getSocialUniqueId());


                preferences.putIsDocumentUploaded(providerData.getIsDocumentUploaded());
                preferences.putIsApproved(providerData.getIsApproved());

                preferences.putLoginBy(providerData.getLoginBy());
                preferences.putProviderType(providerData.getProviderType());
                preferences.putReferralCode(providerData.getReferralCode());
                preferences.putIsReferral(providerData.getIsReferral());
                preferences.putAccountType(providerData.getAccountType());
                preferences.putAccountNumber(providerData.getAccountNumber());
                // The chat external id reuses the provider id.
                preferences.putChatExternalId(providerData.getProviderId());
                // Partner approval and partner email are written only when the provider type
                // equals 1; for other types the previously stored values stay unchanged.
                if (providerData.getProviderType() == 1) {
                    preferences.putIsPartnerApprovedByAdmin(providerData.getIsPartnerApprovedByAdmin());
                    preferences.putPartnerEmail(providerData.getPartnerEmail());
                }
                if (providerData.getCountryDetail() != null) {
                    preferences.putIsCountryReferral(providerData.getCountryDetail().isReferral());
                }

            }
            return true;

        } else {
            AppUtils.showErrorToast(providerDataResponse.getErrorCode(), context);
        }
        return false;
    }


}
