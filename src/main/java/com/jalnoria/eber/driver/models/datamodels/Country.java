/*
 * One country as sent by the server, with its phone code, name, phone length rules, referral flag
 * and cities, all set by Gson.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Country {

    @SerializedName("country_phone_code")
    private String countryphonecode;
    @SerializedName("country_name")
    private String countryname;
    /**
     * Two limits are kept: phoneNumberLength and a separate minimum, phoneNumberMinLength.
     */
    @SerializedName("phone_number_length")
    private int phoneNumberLength;
    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;
    @SerializedName("referral")
    private boolean referral;
    /**
     * Stays null rather than empty when the JSON has no city key.
     */
    @SerializedName("city")
    private ArrayList<City> city;

    public String getCountryphonecode() {
        return countryphonecode;
    }

    public String getCountryname() {
        return countryname;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public boolean isReferral() {
        return referral;
    }

    public ArrayList<City> getCity() {
        return city;
    }
}
