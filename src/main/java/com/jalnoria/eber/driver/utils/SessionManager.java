/*
 * Keeps the driver app's persistent state as key-value pairs in one private SharedPreferences
 * file, reached through a single process-wide instance made on the first getInstance call. Every
 * setter goes through small helpers that open an editor, write one key and apply it, so each call
 * is its own edit. Getters supply a default for each key that is absent, mostly an empty string, 0
 * or false, with a few exceptions noted below. At logout, clearSession wipes the file after
 * reading the device-level values, and writes them back in the same edit.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaincar.partner.R;

/**
 * The app's stored state: provider profile, session token, trip state, admin settings and the
 * server addresses (base URL, socket URL and port, directions URL), all in one
 * SharedPreferences file.
 */
public class SessionManager {

    /**
     * Name of the preferences file; values already stored on a device stay under this name, so
     * changing it would make every getter return its default.
     */
    public static final String PREF_NAME = "driver_session";

    /**
     * Public so code outside this class can refer to the server-address keys; clearSession carries
     * all four of them across logout.
     */
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_WEBSOCKET_URL = "websocket_url";
    public static final String KEY_SOCKET_PORT = "socket_port";
    public static final String KEY_DIRECTIONS_URL = "directions_url";

    /**
     * Each key must always be written and read with the same type, because SharedPreferences
     * throws ClassCastException when, for example, an int value is read with getString.
     */
    private static final String KEY_PROVIDER_ID = "provider_id";
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_BIO = "bio";
    private static final String KEY_ZIP_CODE = "zip_code";
    private static final String KEY_COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String KEY_PROFILE_PIC = "profile_pic";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_REFERRAL_CODE = "referral_code";
    private static final String KEY_IS_REFERRAL = "is_referral";
    private static final String KEY_IS_COUNTRY_REFERRAL = "is_country_referral";
    private static final String KEY_IS_DOCUMENT_UPLOADED = "is_document_uploaded";
    private static final String KEY_IS_APPROVED = "is_approved";
    private static final String KEY_IS_ACTIVE = "is_active";
    private static final String KEY_IS_PARTNER_APPROVED_BY_ADMIN = "is_partner_approved_by_admin";
    private static final String KEY_PARTNER_EMAIL = "partner_email";
    private static final String KEY_PROVIDER_TYPE = "provider_type";
    private static final String KEY_LOGIN_BY = "login_by";
    private static final String KEY_SOCIAL_UNIQUE_ID = "social_unique_id";
    private static final String KEY_WALLET = "wallet";
    private static final String KEY_WALLET_CURRENCY_CODE = "wallet_currency_code";
    private static final String KEY_USER_POINTS = "user_points";
    private static final String KEY_USER_RATING = "user_rating";
    private static final String KEY_DATE_PREMIUM_START = "date_premium_start";
    private static final String KEY_DATE_PREMIUM_END = "date_premium_end";
    private static final String KEY_IS_PREMIUM_ACTIVE = "is_premium_active";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_APP_SIGNATURE = "app_signature";
    private static final String KEY_MOCK_STATUS = "mock_status";
    private static final String KEY_RESTORE_ID = "restore_id";
    private static final String KEY_CHAT_EXTERNAL_ID = "chat_external_id";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String KEY_ACCOUNT_NUMBER = "account_number";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_COMPANY_NAME = "company_name";
    private static final String KEY_LANGUAGE_CODE = "language_code";

    /**
     * None of these trip keys is in the set clearSession keeps, so logout drops any stored trip
     * id, trip status, stop duration and screen flags.
     */
    private static final String KEY_TRIP_ID = "trip_id";
    private static final String KEY_IS_TRIP_CANCELLED = "is_trip_cancelled";
    private static final String KEY_TRIP_ACTIVE = "trip_active";
    private static final String KEY_TRIP_STATUS = "trip_status";
    private static final String KEY_TRIP_STOP_DURATION = "trip_stop_duration";
    private static final String KEY_LOCATION_UNIQUE_ID = "location_unique_id";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SAVED_STATUS = "saved_status";
    private static final String KEY_INVALID_LOCATION_REPORTED = "invalid_location_reported";
    private static final String KEY_IS_MAIN_SCREEN_VISIBLE = "is_main_screen_visible";
    private static final String KEY_IS_TRIP_SCREEN_OPEN = "is_trip_screen_open";
    private static final String KEY_APP_IN_BACKGROUND = "app_in_background";
    private static final String KEY_OVERLAY_STATE = "overlay_state";

    /**
     * Admin settings are also wiped by clearSession, so they read as their defaults until they are
     * stored again.
     */
    private static final String KEY_GOOGLE_API_KEY = "google_api_key";
    private static final String KEY_PLACES_AUTOCOMPLETE_KEY = "places_autocomplete_key";
    private static final String KEY_TWILIO_NUMBER = "twilio_number";
    private static final String KEY_STRIPE_PUBLISHABLE_KEY = "stripe_publishable_key";
    private static final String KEY_CONTACT_US_EMAIL = "contact_us_email";
    private static final String KEY_ADMIN_PHONE = "admin_phone";
    private static final String KEY_IS_SHOW_ESTIMATION = "is_show_estimation";
    private static final String KEY_IS_PROVIDER_EMAIL_VERIFICATION = "is_provider_email_verification";
    private static final String KEY_IS_PROVIDER_SMS_VERIFICATION = "is_provider_sms_verification";
    private static final String KEY_IS_WAIT_SYSTEM = "is_wait_system";
    private static final String KEY_IS_PROVIDER_PATH = "is_provider_path";
    private static final String KEY_IS_PROVIDER_INITIATE_TRIP = "is_provider_initiate_trip";
    private static final String KEY_IS_OLD_FILTER = "is_old_filter";
    private static final String KEY_IS_TWILIO_CALL_MASKING = "is_twilio_call_masking";
    private static final String KEY_IS_LOGIN_ENABLED = "is_login_enabled";

    /**
     * Device choices that clearSession writes back, so they survive a logout on the same device.
     */
    private static final String KEY_PERMISSIONS_REQUESTED = "permissions_requested";
    private static final String KEY_BATTERY_OPTIMIZATION_REQUESTED = "battery_optimization_requested";
    private static final String KEY_PUSH_NOTIFICATION_SOUND = "push_notification_sound";
    private static final String KEY_REQUEST_SOUND = "request_sound";
    private static final String KEY_PICK_UP_SOUND = "pick_up_sound";
    private static final String KEY_HEAT_MAP = "heat_map";

    /**
     * Created lazily by getInstance, which is synchronized, so every caller shares this one
     * object.
     */
    private static SessionManager sessionManager;
    private final SharedPreferences preferences;
    /**
     * Holds the application context from getInstance, so keeping it in a static instance does not
     * keep an activity alive; it is used for the string resources in getAppName and
     * getCompanyName.
     */
    private final Context context;

    private SessionManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context decides the instance and later contexts are ignored; because the
     * method is synchronized, two threads calling at once still get the same object.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (sessionManager == null) {
            sessionManager = new SessionManager(context.getApplicationContext());
        }
        return sessionManager;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a get
     * right after a put sees the new value; several puts in a row are separate edits, not one
     * atomic change.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Logout: everything of the signed-in provider goes. Device settings (server addresses,
     * language, permission and sound choices, device token) stay.
     */
    public void clearSession() {
        // The kept values must be read before the edit below, because once it is applied they are
        // gone. An absent key yields its getter default, and that default is then stored as a real
        // value: an unset request sound, for example, comes back as a stored true.
        String baseUrl = getBaseUrl();
        // The websocket URL and socket port are read directly with an empty default, the same
        // default getWebsocketUrl uses.
        String websocketUrl = preferences.getString(KEY_WEBSOCKET_URL, "");
        String socketPort = preferences.getString(KEY_SOCKET_PORT, "");
        String directionsUrl = getDirectionsUrl();
        String languageCode = getLanguageCode();
        String deviceToken = getDeviceToken();
        boolean permissionsRequested = isPermissionsRequested();
        boolean batteryOptimizationRequested = isBatteryOptimizationRequested();
        boolean pushNotificationSound = isPushNotificationSoundOn();
        boolean requestSound = isRequestSoundOn();
        boolean pickUpSound = isPickUpSoundOn();
        boolean heatMap = isHeatMapOn();
        // When the edit is applied, SharedPreferences performs clear() before the puts of the same
        // editor, whatever their order in the chain, so exactly these twelve keys remain.
        preferences.edit().clear()
                .putString(KEY_BASE_URL, baseUrl)
                .putString(KEY_WEBSOCKET_URL, websocketUrl)
                .putString(KEY_SOCKET_PORT, socketPort)
                .putString(KEY_DIRECTIONS_URL, directionsUrl)
                .putString(KEY_LANGUAGE_CODE, languageCode)
                .putString(KEY_DEVICE_TOKEN, deviceToken)
                .putBoolean(KEY_PERMISSIONS_REQUESTED, permissionsRequested)
                .putBoolean(KEY_BATTERY_OPTIMIZATION_REQUESTED, batteryOptimizationRequested)
                .putBoolean(KEY_PUSH_NOTIFICATION_SOUND, pushNotificationSound)
                .putBoolean(KEY_REQUEST_SOUND, requestSound)
                .putBoolean(KEY_PICK_UP_SOUND, pickUpSound)
                .putBoolean(KEY_HEAT_MAP, heatMap)
                .apply();
    }

    // Server addresses: seeded by AppSetup, overwritten by a run that points the app elsewhere.

    public void putBaseUrl(String baseUrl) {
        // Stored as given; a null value removes the key, and getBaseUrl then returns an empty
        // string.
        putString(KEY_BASE_URL, baseUrl);
    }

    public String getBaseUrl() {
        // Returns an empty string rather than null when no base URL is stored, so callers can use
        // string methods without a null check.
        return preferences.getString(KEY_BASE_URL, "");
    }

    public void putWebsocketUrl(String websocketUrl) {
        putString(KEY_WEBSOCKET_URL, websocketUrl);
    }

    public String getWebsocketUrl() {
        return preferences.getString(KEY_WEBSOCKET_URL, "");
    }

    public void putSocketPort(String socketPort) {
        putString(KEY_SOCKET_PORT, socketPort);
    }

    public void putDirectionsUrl(String directionsUrl) {
        putString(KEY_DIRECTIONS_URL, directionsUrl);
    }

    public String getDirectionsUrl() {
        return preferences.getString(KEY_DIRECTIONS_URL, "");
    }

    // Provider

    public void putProviderId(String providerId) {
        putString(KEY_PROVIDER_ID, providerId);
    }

    public String getProviderId() {
        // An empty string means no provider is signed in, for instance after clearSession.
        return preferences.getString(KEY_PROVIDER_ID, "");
    }

    public void putSessionToken(String sessionToken) {
        putString(KEY_SESSION_TOKEN, sessionToken);
    }

    public String getSessionToken() {
        // Unlike most getters here, the default is null, so null means no token is stored, as
        // after clearSession; callers must check for it before building requests with it.
        return preferences.getString(KEY_SESSION_TOKEN, null);
    }

    public void putDeviceToken(String deviceToken) {
        putString(KEY_DEVICE_TOKEN, deviceToken);
    }

    public String getDeviceToken() {
        // An empty string when no token has been stored; this value is carried over by
        // clearSession.
        return preferences.getString(KEY_DEVICE_TOKEN, "");
    }

    public void putFirstName(String firstName) {
        putString(KEY_FIRST_NAME, firstName);
    }

    public String getFirstName() {
        return preferences.getString(KEY_FIRST_NAME, "");
    }

    public void putLastName(String lastName) {
        putString(KEY_LAST_NAME, lastName);
    }

    public String getLastName() {
        return preferences.getString(KEY_LAST_NAME, "");
    }

    public void putEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    public String getEmail() {
        return preferences.getString(KEY_EMAIL, "");
    }

    public void putPhone(String phone) {
        putString(KEY_PHONE, phone);
    }

    public String getPhone() {
        return preferences.getString(KEY_PHONE, "");
    }

    public void putAddress(String address) {
        putString(KEY_ADDRESS, address);
    }

    public String getAddress() {
        return preferences.getString(KEY_ADDRESS, "");
    }

    public void putBio(String bio) {
        putString(KEY_BIO, bio);
    }

    public String getBio() {
        return preferences.getString(KEY_BIO, "");
    }

    public void putZipCode(String zipCode) {
        putString(KEY_ZIP_CODE, zipCode);
    }

    public String getZipCode() {
        return preferences.getString(KEY_ZIP_CODE, "");
    }

    public void putCountryPhoneCode(String countryPhoneCode) {
        putString(KEY_COUNTRY_PHONE_CODE, countryPhoneCode);
    }

    public String getCountryPhoneCode() {
        return preferences.getString(KEY_COUNTRY_PHONE_CODE, "");
    }

    public void putProfilePic(String profilePic) {
        putString(KEY_PROFILE_PIC, profilePic);
    }

    public String getProfilePic() {
        return preferences.getString(KEY_PROFILE_PIC, "");
    }

    public void putGender(String gender) {
        putString(KEY_GENDER, gender);
    }

    public void putReferralCode(String referralCode) {
        putString(KEY_REFERRAL_CODE, referralCode);
    }

    public String getReferralCode() {
        return preferences.getString(KEY_REFERRAL_CODE, "");
    }

    /**
     * 0 while the provider has neither applied nor skipped a referral code.
     */
    public void putIsReferral(int isReferral) {
        // Stored as an int, not a boolean, so it must be read back with getIsReferral and never
        // with getBoolean.
        putInt(KEY_IS_REFERRAL, isReferral);
    }

    public int getIsReferral() {
        // After clearSession the key is gone, so this falls back to 0.
        return preferences.getInt(KEY_IS_REFERRAL, 0);
    }

    public void putIsCountryReferral(boolean isCountryReferral) {
        putBoolean(KEY_IS_COUNTRY_REFERRAL, isCountryReferral);
    }

    public boolean getIsCountryReferral() {
        return preferences.getBoolean(KEY_IS_COUNTRY_REFERRAL, false);
    }

    public void putIsDocumentUploaded(int isDocumentUploaded) {
        putInt(KEY_IS_DOCUMENT_UPLOADED, isDocumentUploaded);
    }

    public int getIsDocumentUploaded() {
        // Stored as an int flag; it reads as 0 until a value is stored and again after logout.
        return preferences.getInt(KEY_IS_DOCUMENT_UPLOADED, 0);
    }

    public void putIsApproved(int isApproved) {
        putInt(KEY_IS_APPROVED, isApproved);
    }

    public int getIsApproved() {
        return preferences.getInt(KEY_IS_APPROVED, 0);
    }

    /**
     * 1 while the provider is online (active), 0 when offline.
     */
    public void putIsActive(int isActive) {
        putInt(KEY_IS_ACTIVE, isActive);
    }

    public int getIsActive() {
        // Defaults to 0, so on a fresh install or after logout the provider reads as offline.
        return preferences.getInt(KEY_IS_ACTIVE, 0);
    }

    public void putIsPartnerApprovedByAdmin(int isPartnerApprovedByAdmin) {
        putInt(KEY_IS_PARTNER_APPROVED_BY_ADMIN, isPartnerApprovedByAdmin);
    }

    public void putPartnerEmail(String partnerEmail) {
        putString(KEY_PARTNER_EMAIL, partnerEmail);
    }

    public void putProviderType(int providerType) {
        putInt(KEY_PROVIDER_TYPE, providerType);
    }

    public int getProviderType() {
        // Defaults to 0 when no provider type has been stored.
        return preferences.getInt(KEY_PROVIDER_TYPE, 0);
    }

    public void putLoginBy(String loginBy) {
        putString(KEY_LOGIN_BY, loginBy);
    }

    public String getLoginBy() {
        return preferences.getString(KEY_LOGIN_BY, "");
    }

    public void putSocialUniqueId(String socialUniqueId) {
        putString(KEY_SOCIAL_UNIQUE_ID, socialUniqueId);
    }

    public String getSocialUniqueId() {
        return preferences.getString(KEY_SOCIAL_UNIQUE_ID, "");
    }

    public void putWallet(String wallet) {
        putString(KEY_WALLET, wallet);
    }

    public String getWallet() {
        // Returns null, not an empty string, when no wallet value is stored; format or parse it
        // only after a null check.
        return preferences.getString(KEY_WALLET, null);
    }

    public void putWalletCurrencyCode(String walletCurrencyCode) {
        putString(KEY_WALLET_CURRENCY_CODE, walletCurrencyCode);
    }

    public String getWalletCurrencyCode() {
        return preferences.getString(KEY_WALLET_CURRENCY_CODE, "");
    }

    public void setUserPoints(String userPoints) {
        // Points are kept as a string, whatever format the caller passes in.
        putString(KEY_USER_POINTS, userPoints);
    }

    public String getUserPoints() {
        // Defaults to the string "0", so the value can be shown or parsed as a number before any
        // points have been stored.
        return preferences.getString(KEY_USER_POINTS, "0");
    }

    public void setUserRating(String userRating) {
        putString(KEY_USER_RATING, userRating);
    }

    public void putDatePremiumStart(String datePremiumStart) {
        putString(KEY_DATE_PREMIUM_START, datePremiumStart);
    }

    public void putDatePremiumEnd(String datePremiumEnd) {
        putString(KEY_DATE_PREMIUM_END, datePremiumEnd);
    }

    public void putIsPremiumActive(boolean isPremiumActive) {
        putBoolean(KEY_IS_PREMIUM_ACTIVE, isPremiumActive);
    }

    public void setAndroidId(String androidId) {
        putString(KEY_ANDROID_ID, androidId);
    }

    public String getAndroidId() {
        return preferences.getString(KEY_ANDROID_ID, "");
    }

    public void setAppSignature(String appSignature) {
        putString(KEY_APP_SIGNATURE, appSignature);
    }

    public void putMockStatus(boolean mockStatus) {
        putBoolean(KEY_MOCK_STATUS, mockStatus);
    }

    public boolean getMockStatus() {
        // False until a value is stored, and again after logout.
        return preferences.getBoolean(KEY_MOCK_STATUS, false);
    }

    public void putRestoreId(String restoreId) {
        putString(KEY_RESTORE_ID, restoreId);
    }

    public void putChatExternalId(String chatExternalId) {
        putString(KEY_CHAT_EXTERNAL_ID, chatExternalId);
    }

    public String getChatExternalId() {
        // Also defaults to null, so null marks an absent id, the same as getSessionToken.
        return preferences.getString(KEY_CHAT_EXTERNAL_ID, null);
    }

    public void putAccountType(String accountType) {
        putString(KEY_ACCOUNT_TYPE, accountType);
    }

    public String getAccountType() {
        return preferences.getString(KEY_ACCOUNT_TYPE, "");
    }

    public void putAccountNumber(String accountNumber) {
        putString(KEY_ACCOUNT_NUMBER, accountNumber);
    }

    public String getAccountNumber() {
        return preferences.getString(KEY_ACCOUNT_NUMBER, "");
    }

    public String getAppName() {
        // Falls back to the app_name string resource when no name is stored. Java evaluates the
        // default argument first, so the resource is looked up on every call, even when a stored
        // value exists.
        return preferences.getString(KEY_APP_NAME, context.getString(R.string.app_name));
    }

    public String getCompanyName() {
        // Uses the same app_name resource as its fallback, so with nothing stored the company name
        // equals the app name.
        return preferences.getString(KEY_COMPANY_NAME, context.getString(R.string.app_name));
    }

    public void setLanguageCode(String languageCode) {
        putString(KEY_LANGUAGE_CODE, languageCode);
    }

    public String getLanguageCode() {
        // An empty string when no language has been chosen; clearSession keeps this value.
        return preferences.getString(KEY_LANGUAGE_CODE, "");
    }

    // Trip

    public void putTripId(String tripId) {
        putString(KEY_TRIP_ID, tripId);
    }

    public String getTripId() {
        // An empty string when no trip is stored, for instance after clearSession.
        return preferences.getString(KEY_TRIP_ID, "");
    }

    public void putIsTripCancelled(boolean isTripCancelled) {
        putBoolean(KEY_IS_TRIP_CANCELLED, isTripCancelled);
    }

    public boolean getIsTripCancelled() {
        return preferences.getBoolean(KEY_IS_TRIP_CANCELLED, false);
    }

    /**
     * True while a trip runs: locations then carry the trip id and location_unique_id.
     */
    public void setTripActive(boolean tripActive) {
        putBoolean(KEY_TRIP_ACTIVE, tripActive);
    }

    public boolean isTripActive() {
        // Defaults to false, so after logout no trip counts as running.
        return preferences.getBoolean(KEY_TRIP_ACTIVE, false);
    }

    public void setTripStatus(int tripStatus) {
        putInt(KEY_TRIP_STATUS, tripStatus);
    }

    public int getTripStatus() {
        // Defaults to 0 when no trip status is stored.
        return preferences.getInt(KEY_TRIP_STATUS, 0);
    }

    public void setTripStopDuration(long tripStopDuration) {
        // The only long value in the file; it uses its own editor because the helpers cover only
        // strings, ints and booleans, and it must be read back with getLong.
        preferences.edit().putLong(KEY_TRIP_STOP_DURATION, tripStopDuration).apply();
    }

    public long getTripStopDuration() {
        // 0 when no stop time is stored.
        return preferences.getLong(KEY_TRIP_STOP_DURATION, 0);
    }

    public void setLocationUniqueId(int locationUniqueId) {
        putInt(KEY_LOCATION_UNIQUE_ID, locationUniqueId);
    }

    public int getLocationUniqueId() {
        // Defaults to 0 and is dropped by clearSession along with the other trip keys.
        return preferences.getInt(KEY_LOCATION_UNIQUE_ID, 0);
    }

    public void putStatus(int status) {
        putInt(KEY_STATUS, status);
    }

    public int getStatus() {
        // Kept under its own key, apart from the saved status below, so writing one leaves the
        // other unchanged.
        return preferences.getInt(KEY_STATUS, 0);
    }

    public void setSavedStatus(int savedStatus) {
        putInt(KEY_SAVED_STATUS, savedStatus);
    }

    public int getSavedStatus() {
        return preferences.getInt(KEY_SAVED_STATUS, 0);
    }

    public void putInvalidLocationReported(boolean invalidLocationReported) {
        putBoolean(KEY_INVALID_LOCATION_REPORTED, invalidLocationReported);
    }

    public boolean isInvalidLocationReported() {
        // False until a report is stored, and again after logout.
        return preferences.getBoolean(KEY_INVALID_LOCATION_REPORTED, false);
    }

    public void putIsMainScreenVisible(boolean isMainScreenVisible) {
        putBoolean(KEY_IS_MAIN_SCREEN_VISIBLE, isMainScreenVisible);
    }

    public void putIsTripScreenOpen(boolean isTripScreenOpen) {
        putBoolean(KEY_IS_TRIP_SCREEN_OPEN, isTripScreenOpen);
    }

    public boolean isTripScreenOpen() {
        return preferences.getBoolean(KEY_IS_TRIP_SCREEN_OPEN, false);
    }

    public void setAppInBackground(boolean appInBackground) {
        putBoolean(KEY_APP_IN_BACKGROUND, appInBackground);
    }

    /**
     * 1 shows the floating bubble while the app is in the foreground, 0 hides it.
     */
    public int getOverlayState() {
        // Defaults to 1, so the bubble shows until a 0 is stored; after clearSession the key is
        // gone and the bubble shows again.
        return preferences.getInt(KEY_OVERLAY_STATE, 1);
    }

    // Admin settings

    public void putGoogleApiKey(String googleApiKey) {
        putString(KEY_GOOGLE_API_KEY, googleApiKey);
    }

    public String getGoogleApiKey() {
        // An empty string when the admin settings have not been stored, as after logout.
        return preferences.getString(KEY_GOOGLE_API_KEY, "");
    }

    public void putPlacesAutocompleteKey(String placesAutocompleteKey) {
        putString(KEY_PLACES_AUTOCOMPLETE_KEY, placesAutocompleteKey);
    }

    public void putTwilioNumber(String twilioNumber) {
        putString(KEY_TWILIO_NUMBER, twilioNumber);
    }

    public void putStripePublishableKey(String stripePublishableKey) {
        putString(KEY_STRIPE_PUBLISHABLE_KEY, stripePublishableKey);
    }

    public void putContactUsEmail(String contactUsEmail) {
        putString(KEY_CONTACT_US_EMAIL, contactUsEmail);
    }

    public void putAdminPhone(String adminPhone) {
        putString(KEY_ADMIN_PHONE, adminPhone);
    }

    public String getAdminPhone() {
        return preferences.getString(KEY_ADMIN_PHONE, "");
    }

    public void putIsShowEstimation(boolean isShowEstimation) {
        putBoolean(KEY_IS_SHOW_ESTIMATION, isShowEstimation);
    }

    public void putIsProviderEmailVerification(boolean isProviderEmailVerification) {
        putBoolean(KEY_IS_PROVIDER_EMAIL_VERIFICATION, isProviderEmailVerification);
    }

    public void putIsProviderSmsVerification(boolean isProviderSmsVerification) {
        putBoolean(KEY_IS_PROVIDER_SMS_VERIFICATION, isProviderSmsVerification);
    }

    /**
     * A changed phone number must be verified by SMS first.
     */
    public boolean getIsProviderSmsVerification() {
        // Defaults to false when the admin settings are absent, as after logout.
        return preferences.getBoolean(KEY_IS_PROVIDER_SMS_VERIFICATION, false);
    }

    /**
     * The waiting-time system: stopped time during a trip is tracked.
     */
    public void putIsWaitSystem(boolean isWaitSystem) {
        putBoolean(KEY_IS_WAIT_SYSTEM, isWaitSystem);
    }

    public boolean getIsWaitSystem() {
        // False when the setting is absent, so stopped time is then not tracked.
        return preferences.getBoolean(KEY_IS_WAIT_SYSTEM, false);
    }

    public void putIsProviderPath(boolean isProviderPath) {
        putBoolean(KEY_IS_PROVIDER_PATH, isProviderPath);
    }

    /**
     * The admin asks for the trip's route to be drawn.
     */
    public boolean getIsProviderPath() {
        // False when the setting is absent.
        return preferences.getBoolean(KEY_IS_PROVIDER_PATH, false);
    }

    public void putIsProviderInitiateTrip(boolean isProviderInitiateTrip) {
        putBoolean(KEY_IS_PROVIDER_INITIATE_TRIP, isProviderInitiateTrip);
    }

    public void putIsOldFilter(boolean isOldFilter) {
        putBoolean(KEY_IS_OLD_FILTER, isOldFilter);
    }

    public void putIsTwilioCallMasking(boolean isTwilioCallMasking) {
        putBoolean(KEY_IS_TWILIO_CALL_MASKING, isTwilioCallMasking);
    }

    public boolean isLoginEnabled() {
        // Defaults to true, so login stays allowed whenever the key is absent, including after
        // clearSession.
        return preferences.getBoolean(KEY_IS_LOGIN_ENABLED, true);
    }

    // Device choices

    public void setPermissionsRequested(boolean permissionsRequested) {
        putBoolean(KEY_PERMISSIONS_REQUESTED, permissionsRequested);
    }

    public boolean isPermissionsRequested() {
        // False until stored; clearSession writes the current value back, so the answer survives a
        // logout.
        return preferences.getBoolean(KEY_PERMISSIONS_REQUESTED, false);
    }

    public void setBatteryOptimizationRequested(boolean batteryOptimizationRequested) {
        putBoolean(KEY_BATTERY_OPTIMIZATION_REQUESTED, batteryOptimizationRequested);
    }

    public boolean isBatteryOptimizationRequested() {
        // Like the permission flag, false until stored and carried over by clearSession.
        return preferences.getBoolean(KEY_BATTERY_OPTIMIZATION_REQUESTED, false);
    }

    public void setPushNotificationSoundOn(boolean on) {
        putBoolean(KEY_PUSH_NOTIFICATION_SOUND, on);
    }

    public boolean isPushNotificationSoundOn() {
        // Sound settings default to on: an absent key reads as true, and clearSession then stores
        // that true as a real value.
        return preferences.getBoolean(KEY_PUSH_NOTIFICATION_SOUND, true);
    }

    public void setRequestSoundOn(boolean on) {
        putBoolean(KEY_REQUEST_SOUND, on);
    }

    public boolean isRequestSoundOn() {
        return preferences.getBoolean(KEY_REQUEST_SOUND, true);
    }

    public void setPickUpSoundOn(boolean on) {
        putBoolean(KEY_PICK_UP_SOUND, on);
    }

    public boolean isPickUpSoundOn() {
        return preferences.getBoolean(KEY_PICK_UP_SOUND, true);
    }

    public void setHeatMapOn(boolean on) {
        putBoolean(KEY_HEAT_MAP, on);
    }

    public boolean isHeatMapOn() {
        // Defaults to off, unlike the sound settings, and is also carried over by clearSession.
        return preferences.getBoolean(KEY_HEAT_MAP, false);
    }
}
