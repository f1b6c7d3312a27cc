/*
 * Wraps Google Play services location. A GoogleApiClient connection streams fused location
 * updates, and one-shot helpers give the last known fix, a fresh fix and a check of the device
 * location settings. The constructor builds the request and the client and starts connecting.
 * onConnected then requests updates and relays each fix to the LocationCallback set through
 * setCallback, with onFirstLocation fired once before onLocationUpdate. A fix that arrives while
 * no callback is set is dropped and does not count as the first. disconnect removes updates and
 * ends the connection, and connect resumes them.
 */
package com.jalnoria.eber.driver.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationHelper implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Context context;
    private boolean connected = false;
    private LocationCallback callback;
    /**
     * Set once the first fix reaches a non-null callback. It is never reset, so reconnecting does
     * not fire onFirstLocation again.
     */
    private boolean firstLocationSent = false;

    public LocationHelper(Context context) {
        this.context = context;
        createLocationRequest();
        buildApiClient();
        if (!connected) {
            apiClient.connect();
        }

    }

    private void requestLocationUpdates() {
        try {
            // Returns silently unless fine or coarse location is granted, so without permission no
            // updates flow and no error reaches the callback.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            final FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
            // The cached last fix, if any, is delivered at once so the callback need not wait for
            // the first interval.
            Location location = fusedLocationProviderApi.getLastLocation(apiClient);
            if (location != null) {
                onLocationChanged(location);
            }
            // Updates are delivered to this object's onLocationChanged, which forwards them.
            fusedLocationProviderApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLocationUpdates() {

        // Removal needs the same listener instance that requested updates, which is this object.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // On the first fix with a callback set, onFirstLocation and then onLocationUpdate receive
        // the same Location. Later fixes reach only onLocationUpdate.
        if (!firstLocationSent && callback != null) {
            callback.onFirstLocation(location);
            firstLocationSent = true;
        }
        if (callback != null) {
            callback.onLocationUpdate(location);
        }
    }

    /**
     * This object receives both the connection success events and the failure events.
     */
    protected synchronized void buildApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
    }

    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Updates are wanted every 20 seconds, but they may arrive as often as every 10 seconds
        // when other apps request location.
        locationRequest.setInterval(20000);
        locationRequest.setFastestInterval(10000);
        locationRequest.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates can only be requested on a connected client, so streaming starts here.
        requestLocationUpdates();
        if (callback != null) {
            callback.onConnected(bundle);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }//Not in use

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void connect() {
        // When the client already reports isConnected(), updates are requested again directly.
        if (apiClient != null && !apiClient.isConnected()) {
            // Updates then start from onConnected once the connection completes.
            apiClient.connect();
        } else {
            requestLocationUpdates();
        }
    }

    public void disconnect() {
        // Updates are removed only while isConnected() reports true.
        if (apiClient.isConnected()) {
            removeLocationUpdates();
        }
        // A later connect call reconnects, and onConnected requests updates again.
        apiClient.disconnect();
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Where the device settings do not meet the request, the given screen asks the driver to
     * turn on location; its onActivityResult gets request code 1080.
     */
    public void checkLocationSettings(final Activity activity) {
        // The settings are checked against the same interval and priority used for streaming
        // updates.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest).build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only resolvable failures on an activity that is not finishing prompt the
                        // driver. Other failures are ignored.
                        if (e instanceof ResolvableApiException && !activity.isFinishing()) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(activity, 1080);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                                sendIntentException.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * True when either fine or coarse location permission is granted.
     */
    private boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The last known fix, possibly null.
     */
    public void getLastLocation(Context context, OnSuccessListener<Location> listener) {
        // Without permission the listener is never called, unlike in requestLocation.
        if (!hasLocationPermission(context)) {
            return;
        }
        try {
            // Uses FusedLocationProviderClient rather than apiClient, so it does not depend on
            // that connection.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(listener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * One fresh fix for the caller. Null arrives when there is no permission or no fix.
     */
    public void requestLocation(Activity activity, final OnSuccessListener<Location> listener) {
        if (!hasLocationPermission(activity)) {
            // Reports null at once, so the caller hears back on this path too.
            listener.onSuccess(null);
            return;
        }
        try {
            LocationServices.getFusedLocationProviderClient(activity)
                    .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationTokenSource().getToken())
                    .addOnSuccessListener(activity, listener)
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failure is reported as a null location rather than passed on.
                            listener.onSuccess(null);
                        }
                    });
        } catch (SecurityException e) {
            listener.onSuccess(null);
        }
    }

    /**
     * The one callback for fused location results. Only onLocationUpdate must be implemented.
     */
    public interface LocationCallback {
        void onLocationUpdate(Location location);

        default void onConnected(Bundle bundle) {
        }

        /**
         * Fired once, before onLocationUpdate, for the first fix that arrives while a callback is
         * set.
         */
        default void onFirstLocation(Location location) {
        }
    }

}
