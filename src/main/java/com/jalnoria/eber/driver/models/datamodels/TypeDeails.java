/*
 * Holds one service type entry read by Gson: its id from the key _id, plus name, description,
 * image URL and a default-selection flag. There are getters only, and absent keys give null or
 * false.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class TypeDeails {

    @SerializedName("_id")
    private String id;
    @SerializedName("typename")
    private String typename;
    @SerializedName("description")
    private String description;
    @SerializedName("type_image_url")
    private String typeImageUrl;
    /**
     * defaultSelected is fixed by the server value, since no setter can change it on the client.
     */
    @SerializedName("default_selected")
    private boolean defaultSelected;

    public String getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }

    public String getDescription() {
        return description;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }
}
