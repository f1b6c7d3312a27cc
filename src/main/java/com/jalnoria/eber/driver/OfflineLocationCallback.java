/*
 * Receives every stored trip point from the repository, sets them as the location array on the
 * payload that sendTripLocation built, and emits that payload through the service, which completes
 * the online trip-update path.
 */
package com.jalnoria.eber.driver;

import com.jalnoria.eber.driver.roomdata.JsonArrayCallback;
import com.jalnoria.eber.driver.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;

class OfflineLocationCallback implements JsonArrayCallback {

    final SendLocationCallback sendCallback;

    OfflineLocationCallback(SendLocationCallback sendCallback) {

        this.sendCallback = sendCallback;
    }

    @Override
    public void onResult(JSONArray locations) {
        try {
            // Sets the location key on the payload shared with SendLocationCallback.
            sendCallback.locationJson.put("location", locations);
            sendCallback.service.sendLocationToServer(sendCallback.locationJson);
        } catch (JSONException e) {
            AppLogger.handleException(sendCallback.service.logTag, e);
        }
    }
}
