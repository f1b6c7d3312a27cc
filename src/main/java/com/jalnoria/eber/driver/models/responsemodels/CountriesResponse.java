/*
 * Wraps the country list under the JSON key country; getCountry returns null, not an empty list,
 * when the key is absent.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Country;
import java.util.List;

public class CountriesResponse {

    @SerializedName("country")
    private List<Country> country;

    public List<Country> getCountry() {
        return country;
    }
}
