/*
 * Final step of the fresh-fix path: adds the stored locations array to LocationSender's payload
 * under "location" and hands it to the trip fragment for sending; a JSON error is only logged.
 */
package com.jalnoria.eber.driver.fragments;

import com.jalnoria.eber.driver.roomdata.JsonArrayCallback;
import com.jalnoria.eber.driver.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;

class ServerLocationCallback implements JsonArrayCallback {
    final LocationSender sender;

    ServerLocationCallback(LocationSender locationSender) {
        this.sender = locationSender;
    }

    @Override
    public void onResult(JSONArray locations) {
        try {
            sender.payload.put("location", locations);
            sender.reporter.tripFragment.sendLocationToServer(sender.payload);
        } catch (JSONException e) {
            AppLogger.handleException(sender.reporter.tripFragment.logTag, e);
        }
    }
}
