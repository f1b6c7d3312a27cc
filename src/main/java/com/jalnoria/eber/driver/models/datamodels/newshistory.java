/*
 * Holds one news item, filled either by Gson from the four annotated keys or rebuilt from a Parcel
 * so it can be passed between Android components.
 */
package com.jalnoria.eber.driver.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class newshistory implements Parcelable {

    @SerializedName("news_title")
    private String news_title;
    @SerializedName("news_short_body")
    private String news_short_body;
    @SerializedName("news_body")
    private String news_body;
    @SerializedName("picture")
    private String picture;

    /**
     * Reads the strings in the exact order writeToParcel writes them; changing the order on only
     * one side would put each value into the wrong field.
     */
    protected newshistory(Parcel in) {
        news_title = in.readString();
        news_short_body = in.readString();
        news_body = in.readString();
        picture = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to size arrays for
     * parcelled lists.
     */
    public static final Creator<newshistory> CREATOR = new Creator<newshistory>() {
        @Override
        public newshistory createFromParcel(Parcel in) {
            return new newshistory(in);
        }

        @Override
        public newshistory[] newArray(int size) {
            return new newshistory[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: title, short
        // body, body, picture.
        dest.writeString(news_title);
        dest.writeString(news_short_body);
        dest.writeString(news_body);
        dest.writeString(picture);
    }

    public String getNews_title() {
        return news_title;
    }

    public String getNews_short_body() {
        return news_short_body;
    }

    public String getNews_body() {
        return news_body;
    }

    public String getPicture() {
        return picture;
    }
}
