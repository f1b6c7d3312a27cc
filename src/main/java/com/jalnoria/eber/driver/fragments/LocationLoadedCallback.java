/*
 * Receives the stored locations loaded for LastLocationSender, attaches them to its payload under
 * "location" and asks the trip fragment to send that payload to the server.
 */
package com.jalnoria.eber.driver.fragments;

import com.jalnoria.eber.driver.roomdata.JsonArrayCallback;
import com.jalnoria.eber.driver.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;

class LocationLoadedCallback implements JsonArrayCallback {
    final LastLocationSender sender;

    LocationLoadedCallback(LastLocationSender lastLocationSender) {
        this.sender = lastLocationSender;
    }

    @Override
    public void onResult(JSONArray locations) {
        try {
            // put overwrites any earlier "location" entry on this payload.
            sender.payload.put("location", locations);
            sender.reporter.tripFragment.sendLocationToServer(sender.payload);
        } catch (JSONException e) {
            AppLogger.handleException(sender.reporter.tripFragment.logTag, e);
        }
    }
}
