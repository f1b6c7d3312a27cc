/*
 * Holds one shipping history entry that Gson reads from the JSON keys name, city, description and
 * location; all four are strings with getters only, and any missing key leaves null.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Shippinghistory {

    @SerializedName("name")
    private String name;
    @SerializedName("city")
    private String city;
    @SerializedName("description")
    private String description;
    @SerializedName("location")
    private String location;

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }
}
