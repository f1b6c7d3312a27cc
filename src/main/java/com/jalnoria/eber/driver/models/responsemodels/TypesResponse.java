/*
 * Gson fills the one list from the typelist key; when that key is absent, getTypelist returns
 * null.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.TypeDeails;
import java.util.List;

public class TypesResponse {

    @SerializedName("typelist")
    private List<TypeDeails> typelist;

    public List<TypeDeails> getTypelist() {
        return typelist;
    }
}
