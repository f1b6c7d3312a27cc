/*
 * Holds the rider summary nested in trip replies, mapped by Gson from the name, picture, phone and
 * rate keys, with getters only.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("phone")
    private String phone;
    /**
     * rate is a double, so fractional ratings are kept; a missing key reads as 0.0 and cannot be
     * told from a real zero.
     */
    @SerializedName("rate")
    private double rate;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public double getRate() {
        return rate;
    }
}
