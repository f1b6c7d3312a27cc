/*
 * A language entry with a JSON id and a local selected flag that starts false. Only the id is set
 * by the constructor.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Language {

    @SerializedName("id")
    private String id;
    /**
     * Has no annotation, so Gson would match it by its field name if the key appeared.
     */
    private boolean selected;

    public Language(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
