/*
 * Bridges a completed local location insert to an upload: once the row is stored, it loads every
 * stored location and hands them, with the prepared payload, to LocationLoadedCallback.
 */
package com.jalnoria.eber.driver.fragments;

import com.jalnoria.eber.driver.roomdata.LocationRepository;
import com.jalnoria.eber.driver.roomdata.SuccessCallback;

import org.json.JSONObject;

class LastLocationSender implements SuccessCallback {
    final LocationReporter reporter;
    final JSONObject payload;

    LastLocationSender(LocationReporter r, JSONObject object) {
        this.reporter = r;
        this.payload = object;
    }

    @Override
    public void onSuccess() {
        LocationRepository.getInstance(reporter.tripFragment.activity)
                .getAllLocations(new LocationLoadedCallback(this));
    }
}
