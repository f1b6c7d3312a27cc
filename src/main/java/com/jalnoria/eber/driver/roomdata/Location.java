package com.jalnoria.eber.driver.roomdata;

import java.io.Serializable;

/**
 * Row of the "Location" table in the local database.
 *
 * <p>Each Location object represents a geographical position with coordinates,
 * timestamp, and a unique identifier, all stored as text except the id.</p>
 */
public class Location implements Serializable {
    /**
     * This stays 0 until read back from the table. Inserting with 0 lets the database assign the
     * id.
     */
    private int locationId;
    /**
     * Coordinates, time and unique id are kept as text to match the TEXT columns. A null field is
     * stored as SQL NULL.
     */
    private String latitude;
    private String longitude;
    private String time;
    private String locationUniqueId;

    public int getLocationId() {
        return locationId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getUniqueId() {
        return locationUniqueId;
    }

    public String getLongitude() {
        return longitude;
    }
    public String getTime() {
        return time;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

        public void setUniqueId(String uniqueId) {
        this.locationUniqueId = uniqueId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


    public void setTime(String time) {
        this.time = time;
    }
}
