/*
 * Same role as LastLocationSender for fixes from reportLocation: after the insert succeeds, it
 * loads all stored locations and passes them, with the payload, to ServerLocationCallback for
 * upload.
 */
package com.jalnoria.eber.driver.fragments;

import com.jalnoria.eber.driver.roomdata.LocationRepository;
import com.jalnoria.eber.driver.roomdata.SuccessCallback;

import org.json.JSONObject;

class LocationSender implements SuccessCallback {
    final LocationReporter reporter;
    final JSONObject payload;

    LocationSender(LocationReporter r, JSONObject object) {
        this.reporter = r;
        this.payload = object;
    }

    @Override
    public void onSuccess() {
        LocationRepository.getInstance(this.reporter.tripFragment.activity)
                .getAllLocations(new ServerLocationCallback(this));
    }
}
