/*
 * One entry of points history mapped by Gson; the keys use the spelling ponits, so the field names
 * must keep it to match.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class PonitsHistory {

    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("ponits_description")
    private String ponitsDescription;
    /**
     * The comment id and status are integers, while the added amount below is a String.
     */
    @SerializedName("ponits_comment_id")
    private int ponitsCommentId;
    @SerializedName("ponits_status")
    private int ponitsStatus;
    @SerializedName("added_ponits")
    private String addedponits;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getponitsDescription() {
        return ponitsDescription;
    }

    public int getponitsCommentId() {
        return ponitsCommentId;
    }

    public int getponitsStatus() {
        return ponitsStatus;
    }

    public String getAddedponits() {
        return addedponits;
    }
}
