/*
 * Holds the provider profile that Gson fills from a JSON object, binding each field to the
 * snake_case key in its @SerializedName annotation. The class has no setters and no constructor of
 * its own, so values come only from deserialization and are then read through the getters. A key
 * missing from the JSON leaves the Java default: null for the strings and the nested country, 0
 * for the int flags and false for the premium flag.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class ProviderData {

    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("token")
    private String token;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("phone")
    private String phone;
    @SerializedName("picture")
    private String picture;
    @SerializedName("bio")
    private String bio;
    @SerializedName("address")
    private String address;
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("gender")
    private String gender;
    @SerializedName("login_by")
    private String loginBy;
    @SerializedName("social_unique_id")
    private String socialUniqueId;
    @SerializedName("referral_code")
    private String referralCode;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;
    @SerializedName("trip_id")
    private String tripId;
    /**
     * The int fields from here down to isPartnerApprovedByAdmin keep codes and flags as raw
     * integers. Nothing in this class converts them, so a missing key reads as 0 and looks the
     * same as a 0 the server sent.
     */
    @SerializedName("provider_type")
    private int providerType;
    @SerializedName("is_active")
    private int isActive;
    @SerializedName("is_approved")
    private int isApproved;
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;
    @SerializedName("is_referral")
    private int isReferral;
    @SerializedName("is_partner_approved_by_admin")
    private int isPartnerApprovedByAdmin;
    @SerializedName("partner_email")
    private String partnerEmail;
    /**
     * isPremiumActive is a real boolean, unlike the int flags above, so the JSON must send true or
     * false here for Gson to bind it.
     */
    @SerializedName("is_premium_active")
    private boolean isPremiumActive;
    /**
     * The premium start and end dates stay as the server's strings; nothing here parses or checks
     * them, so callers must parse them and handle null.
     */
    @SerializedName("date_premium_start")
    private String datePremiumStart;
    @SerializedName("date_premium_end")
    private String datePremiumEnd;
    /**
     * The nested object is parsed into a Country in the same Gson pass, and stays null when the
     * key is missing or null in the JSON.
     */
    @SerializedName("country_detail")
    private Country countryDetail;
    @SerializedName("account_type")
    private String accountType;
    @SerializedName("account_number")
    private String accountNumber;

    public String getProviderId() {
        return providerId;
    }

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getBio() {
        return bio;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getGender() {
        return gender;
    }

    public String getLoginBy() {
        return loginBy;
    }

    public String getSocialUniqueId() {
        return socialUniqueId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public String getTripId() {
        return tripId;
    }

    public int getProviderType() {
        return providerType;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsApproved() {
        return isApproved;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public int getIsPartnerApprovedByAdmin() {
        return isPartnerApprovedByAdmin;
    }

    public String getPartnerEmail() {
        return partnerEmail;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * The getter is named isIsPremiumActive because the field name already starts with "is"; it
     * returns false when the key was absent.
     */
    public boolean isIsPremiumActive() {
        return isPremiumActive;
    }

    public String getDatePremiumStart() {
        return datePremiumStart;
    }

    public String getDatePremiumEnd() {
        return datePremiumEnd;
    }

    public Country getCountryDetail() {
        return countryDetail;
    }
}
