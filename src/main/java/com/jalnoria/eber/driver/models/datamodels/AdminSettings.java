/*
 * Holds admin-side settings read from a server response; Gson fills each field from the JSON key
 * in its @SerializedName. The class has getters only, so values come solely from deserialization.
 * An absent key leaves a boolean false and a String null.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class AdminSettings {

    @SerializedName("image_base_url")
    private String imageBaseUrl;
    /**
     * When this is false, the provider app is meant to skip showing trip estimates.
     */
    @SerializedName("show_estimation_in_provider_app")
    private boolean showEstimationInProviderApp;
    /**
     * Two separate keys are kept, one for the general app key and one for place autocomplete.
     */
    @SerializedName("android_provider_app_google_key")
    private String androidProviderAppGoogleKey;
    @SerializedName("android_places_auto_complete_key")
    private String androidPlacesAutoCompleteKey;
    @SerializedName("twilio_number")
    private String twilioNumber;
    /**
     * Only the publishable key of the payment service arrives here.
     */
    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;
    @SerializedName("provider_email_verification")
    private boolean providerEmailVerification;
    @SerializedName("provider_sms")
    private boolean providerSms;
    @SerializedName("contact_us_email")
    private String contactUsEmail;
    @SerializedName("admin_phone")
    private String adminPhone;
    @SerializedName("wait_system")
    private boolean waitSystem;
    @SerializedName("provider_path")
    private boolean providerPath;
    @SerializedName("is_provider_initiate_trip")
    private boolean isProviderInitiateTrip;
    @SerializedName("old_filter")
    private boolean oldFilter;
    /**
     * Flag for masking phone numbers on calls between parties.
     */
    @SerializedName("twilio_call_masking")
    private boolean twilioCallMasking;
    /**
     * The version code arrives as a String, so comparing it with an integer version needs a parse
     * first.
     */
    @SerializedName("android_provider_app_version_code")
    private String androidProviderAppVersionCode;
    /**
     * Read together with the version code to decide whether an update is forced.
     */
    @SerializedName("android_provider_app_force_update")
    private boolean androidProviderAppForceUpdate;

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public boolean isShowEstimationInProviderApp() {
        return showEstimationInProviderApp;
    }

    public String getAndroidProviderAppGoogleKey() {
        return androidProviderAppGoogleKey;
    }

    public String getAndroidPlacesAutoCompleteKey() {
        return androidPlacesAutoCompleteKey;
    }

    public String getTwilioNumber() {
        return twilioNumber;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public boolean isProviderEmailVerification() {
        return providerEmailVerification;
    }

    public boolean isProviderSms() {
        return providerSms;
    }

    public String getContactUsEmail() {
        return contactUsEmail;
    }

    public String getAdminPhone() {
        return adminPhone;
    }

    public boolean isWaitSystem() {
        return waitSystem;
    }

    public boolean isProviderPath() {
        return providerPath;
    }

    public boolean isIsProviderInitiateTrip() {
        return isProviderInitiateTrip;
    }

    public boolean isOldFilter() {
        return oldFilter;
    }

    public boolean isTwilioCallMasking() {
        return twilioCallMasking;
    }

    public String getAndroidProviderAppVersionCode() {
        return androidProviderAppVersionCode;
    }

    public boolean isAndroidProviderAppForceUpdate() {
        return androidProviderAppForceUpdate;
    }
}
