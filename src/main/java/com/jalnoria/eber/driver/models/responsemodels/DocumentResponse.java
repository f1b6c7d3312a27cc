/*
 * Wraps the document list reply with the success flag, error code, message and upload state.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Document;
import java.util.List;

public class DocumentResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * This is null rather than empty when the server omits documentlist, so callers must check it
     * before iterating.
     */
    @SerializedName("documentlist")
    private List<Document> documentlist;
    /**
     * This is an int here, while VehicleDetail reads a key of the same name as a boolean.
     */
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Document> getDocumentlist() {
        return documentlist;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }
}
