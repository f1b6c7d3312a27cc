/*
 * Reports the driver's position for the current trip. onSuccess uses the activity's cached
 * location if one exists, and otherwise requests a fresh fix and passes it to reportLocation.
 * Either path builds a JSON payload from session data and, only when local storage is enabled,
 * stores the point through LocationRepository. The insert's callback (LastLocationSender or
 * LocationSender) then loads all stored points and uploads them with the payload. When local
 * storage is off, nothing is sent.
 */
package com.jalnoria.eber.driver.fragments;

import android.location.Location;

import com.jalnoria.eber.driver.roomdata.LocationRepository;
import com.jalnoria.eber.driver.roomdata.SuccessCallback;
import com.jalnoria.eber.driver.utils.NetworkMonitor;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LocationReporter implements SuccessCallback {
    final TripFragment tripFragment;

    LocationReporter(TripFragment tripFragment) {
        this.tripFragment = tripFragment;
    }

    @Override
    public void onSuccess() {
        Location lastLocation = tripFragment.activity.currentLocation;
        if (lastLocation != null) {
            JSONObject location = new JSONObject();
            try {
                location.put("provider_id", tripFragment.activity.session.getProviderId());
                location.put("token", tripFragment.activity.session.getSessionToken());
                location.put("latitude", String.valueOf(lastLocation.getLatitude()));
                location.put("longitude", String.valueOf(lastLocation.getLongitude()));
                // Bearing is always sent as 0, whatever the fix reports.
                location.put("bearing", 0);
                location.put("trip_id", tripFragment.activity.session.getTripId());
                // Outside an active trip the payload's id is 0, while the stored row below still
                // gets the session's id.
                location.put("location_unique_id", tripFragment.activity.session.isTripActive() ? tripFragment.activity.session.getLocationUniqueId() : 0);
                if (NetworkMonitor.getInstance().isLocalStorageEnabled()) {
                    LocationRepository.getInstance(tripFragment.activity).insertLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), tripFragment.activity.session.getLocationUniqueId(), lastLocation.getTime(), new LastLocationSender(this, location));
                }
            } catch (JSONException e) {
                AppLogger.handleException(tripFragment.logTag, e);
            }
        } else {
            // With no cached fix, the lambda runs reportLocation with whatever the helper returns,
            // which may be null.
            tripFragment.activity.locationHelper.requestLocation(tripFragment.activity, location -> reportLocation(location));
        }
    }

    /**
     * Builds the same payload as onSuccess, but for a freshly requested fix. It rejects null and
     * mock fixes and caches an accepted one in currentLocation, so the next onSuccess can skip the
     * request.
     */
    private void reportLocation(Location location) {
        if (location != null && !AppUtils.isMockLocation(location)) {
            tripFragment.activity.currentLocation = location;
            JSONObject obj = new JSONObject();
            try {
                obj.put("provider_id", tripFragment.activity.session.getProviderId());
                obj.put("token", tripFragment.activity.session.getSessionToken());
                obj.put("latitude", String.valueOf(location.getLatitude()));
                obj.put("longitude", String.valueOf(location.getLongitude()));
                obj.put("bearing", 0);
                obj.put("trip_id", tripFragment.activity.session.getTripId());
                obj.put("location_unique_id", tripFragment.activity.session.isTripActive() ? tripFragment.activity.session.getLocationUniqueId() : 0);
                if (NetworkMonitor.getInstance().isLocalStorageEnabled()) {
                    LocationRepository.getInstance(tripFragment.activity).insertLocation(location.getLatitude(), location.getLongitude(), tripFragment.activity.session.getLocationUniqueId(), location.getTime(), new LocationSender(this, obj));
                }
            } catch (JSONException e) {
                AppLogger.handleException(tripFragment.logTag, e);
            }
        } else {
            // For a null or mock fix nothing is stored or sent; only a toast is shown.
            AppUtils.showToast("نظام الحماية من الاحتيال لمثال تاكسي , تم الكشف عن عملية احتيال في نظام هاتفك ..Fake GPS", tripFragment.activity);
        }
    }
}
