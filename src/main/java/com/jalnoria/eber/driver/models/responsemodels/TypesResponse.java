package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.TypeDeails1;
import java.util.List;

public class TypesResponse {

    @SerializedName("typelist")
    private List<TypeDeails1> typelist;

    public List<TypeDeails1> getTypelist() {
        return typelist;
    }
}
