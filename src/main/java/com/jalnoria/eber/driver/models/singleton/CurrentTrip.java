/*
 * The instance exists from class load and every field is a plain field with no locking, so any
 * caller holding it reads what the last setter wrote. Strings start as empty strings and numbers
 * start at zero, and clearData returns them to that state. The getters and setters pass values and
 * the country list straight through, with no checks and no copying.
 */
package com.jalnoria.eber.driver.models.singleton;

import com.jalnoria.eber.driver.models.datamodels.Country;

import java.util.ArrayList;

/**
 * Single process-wide holder of the trip in progress: its passenger, the time left to answer a
 * request, its running totals and unit, plus the country list for the phone pickers. Every caller
 * shares the one instance that getInstance returns.
 */
public class CurrentTrip
{
    /**
     * This is created when the class loads, so getInstance needs no null check and no lock.
     */
    private static CurrentTrip currentTrip = new CurrentTrip();

    /**
     * A reader gets an empty string rather than null until a setter stores something else; a
     * setter can still store null.
     */
    private String userFirstName = "";
    private String userLastName = "";
    private String userProfileImage = "";
    private String userPhone = "";
    private String phoneCountryCode = "";
    private double userRate;
    private int timeLeft;
    private double totalDistance;
    private double totalTime;
    /**
     * This is an int code; AppUtils.getDistanceUnit reads 1 as kilometres and any other value as
     * miles.
     */
    private int unit;
    /**
     * The list starts empty, and is null only if setCountryCodes stores null.
     */
    private ArrayList<Country> countryCodes = new ArrayList<>();


    /**
     * The constructor is private, so the static field holds the only instance.
     */
    private CurrentTrip()
    {
    }

    public static CurrentTrip getInstance() {

        return currentTrip;
    }

    /**
     * Resets every field to its initial value.
     */
    public void clearData()
    {
        userFirstName = "";
        userLastName = "";
        userProfileImage = "";
        userPhone = "";
        phoneCountryCode = "";
        userRate = 0.0;
        timeLeft = 0;
        totalDistance = 0.0;
        totalTime = 0.0;
        unit = 0;
        // This assigns a new list instead of calling clear(), so a list a caller took earlier from
        // getCountryCodes keeps its entries but is no longer the one held here.
        countryCodes = new ArrayList<>();
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserProfileImage() {
        return userProfileImage;
    }

    public void setUserProfileImage(String userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public double getUserRate() {
        return userRate;
    }

    public void setUserRate(double userRate) {
        this.userRate = userRate;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * This returns the held list itself, so changes a caller makes to it show in this instance.
     */
    public ArrayList<Country> getCountryCodes() {
        return countryCodes;
    }

    /**
     * This stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setCountryCodes(ArrayList<Country> countryCodes) {
        this.countryCodes = countryCodes;
    }
}
