/*
 * Holds one of the provider's vehicles as Gson maps it from JSON, plus one client-side selection
 * flag. All server fields are read-only, and only isSelected can change after parsing, through
 * setIsSelected.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class VehicleDetail {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("model")
    private String model;
    @SerializedName("plate_no")
    private String plateNo;
    @SerializedName("color")
    private String color;
    /**
     * passingYear is kept as a string, so no numeric checks or comparisons happen here.
     */
    @SerializedName("passing_year")
    private String passingYear;
    @SerializedName("service_type")
    private String serviceType;
    @SerializedName("type_image_url")
    private String typeImageUrl;
    @SerializedName("is_document_uploaded")
    private boolean isDocumentUploaded;
    @SerializedName("is_documents_expired")
    private boolean isDocumentsExpired;
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getColor() {
        return color;
    }

    public String getPassingYear() {
        return passingYear;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public boolean getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public boolean isIsDocumentsExpired() {
        return isDocumentsExpired;
    }

    public boolean isIsSelected() {
        return isSelected;
    }

    /**
     * This is the only setter in the class, and it changes only this object's field.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
