/*
 * Holds the values Gson reads from the keys user_ponit, user_rating, p1, p2 and p3. The three p
 * fields are plain ints, the rating is a double, and all values are fixed after parsing.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class dataappandponit {

    @SerializedName("user_ponit")
    private int user_ponit;
    @SerializedName("user_rating")
    private double user_rating;
    @SerializedName("p1")
    private int p1;
    @SerializedName("p2")
    private int p2;
    @SerializedName("p3")
    private int p3;

    public int getUser_ponit() {
        return user_ponit;
    }

    public double getUser_rating() {
        return user_rating;
    }

    public int getP1() {
        return p1;
    }

    public int getP2() {
        return p2;
    }

    public int getP3() {
        return p3;
    }
}
