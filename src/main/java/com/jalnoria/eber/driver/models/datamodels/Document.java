/*
 * One provider document entry mapped by Gson. Each optional piece of data comes as a flag plus its
 * value: an expiry date and a unique code.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Document {

    /**
     * Taken from the JSON key _id, not id.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("document_picture")
    private String documentPicture;
    /**
     * Paired with expiredDate, which is a plain String and is not parsed here.
     */
    @SerializedName("is_expired_date")
    private boolean isExpiredDate;
    @SerializedName("expired_date")
    private String expiredDate;
    /**
     * Paired with uniqueCode below.
     */
    @SerializedName("is_unique_code")
    private boolean isUniqueCode;
    @SerializedName("unique_code")
    private String uniqueCode;
    @SerializedName("name")
    private String name;
    /**
     * An integer option read as is; no meaning is attached to it in this class.
     */
    @SerializedName("option")
    private int option;

    public String getId() {
        return id;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getName() {
        return name;
    }

    public int getOption() {
        return option;
    }
}
