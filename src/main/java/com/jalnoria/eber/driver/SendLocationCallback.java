/*
 * Runs after a trip point has been inserted: it then loads every stored point and hands the
 * pending payload to OfflineLocationCallback, so the new point is written before the batch is
 * read.
 */
package com.jalnoria.eber.driver;

import com.jalnoria.eber.driver.roomdata.LocationRepository;
import com.jalnoria.eber.driver.roomdata.SuccessCallback;

import org.json.JSONObject;

class SendLocationCallback implements SuccessCallback {

    final EberUpdateService service;
    final JSONObject locationJson;

    SendLocationCallback(EberUpdateService service, JSONObject locationJson) {
        this.service = service;
        this.locationJson = locationJson;
    }

    @Override
    public void onSuccess() {
        LocationRepository.getInstance(service).getAllLocations(new OfflineLocationCallback(this));
    }
}
