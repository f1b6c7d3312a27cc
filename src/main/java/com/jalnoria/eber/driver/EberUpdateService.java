/*
 * Runs as a foreground service that keeps a partial wake lock, smooths incoming location fixes and
 * sends them to the server over a shared socket. Fixes arrive from the last-known location and
 * from LocationHelper callbacks, and each one replaces currentLocation. pollLocation then picks a
 * path: an active driver with no trip gets a single-point update, and an active trip stores the
 * point in the local repository first, then sends every stored point together. Network callbacks
 * track availability and reconnect the socket, and a socket connect triggers a poll. Server acks
 * delete stored points, advance the unique id and copy trip totals into CurrentTrip.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.models.responsemodels.ProviderLocationResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.roomdata.LocationRepository;
import com.jalnoria.eber.driver.roomdata.SuccessCallback;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.LocationFilter;
import com.jalnoria.eber.driver.location.LocationHelper;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.jalnoria.eber.driver.utils.SocketManager;
import com.zaincar.partner.R;

import com.google.android.gms.tasks.OnSuccessListener;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the helper's callback so that live fixes arrive in onLocationUpdate.
 */
public class EberUpdateService extends Service implements LocationHelper.LocationCallback {
    /**
     * The binder has no members, so a bound client gets a handle but no methods to call.
     */
    private final LocalBinder binder = new LocalBinder();
    public String logTag = EberUpdateService.class.getSimpleName();
    private NetworkRequest networkRequest;
    private ConnectivityManager.NetworkCallback networkCallback;
    private LocationFilter locationFilter;
    private Location currentLocation;
    private Location previousLocation;
    /**
     * waitingForLocation is true from an emit until its ack arrives, which keeps at most one
     * update in flight; networkAvailable is written only by the network callback.
     */
    private boolean waitingForLocation, networkAvailable;
    private SocketManager socketManager;
    private SessionManager sessionManager;
    private LocationReceiver locationReceiver;
    private LocationHelper locationHelper;
    private ConnectivityManager connectivityManager;
    /**
     * Counts reconnect errors across the service's life and resets only when a restart is
     * attempted.
     */
    int restartAttempts = 0;
    private int startId;
    /**
     * Read from the session on each start and written back in onDestroy.
     */
    private int savedStatus = 0;
    /**
     * The bounds are in km/h and are used by sendTripLocation: a trip fix at or below 3 or at or
     * above 125 is not stored.
     */
    private int minSpeed = 3;
    private int maxSpeed = 125;
    /**
     * Set by the trip-complete broadcast and cleared once the repository has been emptied after an
     * ack.
     */
    private boolean tripCompleted = false;
    private PowerManager.WakeLock wakeLock;

    /**
     * Polling on connect sends the current fix without waiting for the next location update.
     */
    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            pollLocation();
        }
    };

    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.log(logTag, "Socket onDisConnect >>>>>>>>>");
        }
    };

    /**
     * The counter is checked before it is incremented, so errors 1 to 20 see 0 to 19 and the 21st
     * triggers the restart; after the reset it ends at 1, so the next restart comes 20 errors
     * later.
     */
    private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLogger.log(logTag, "Socket ConnectError");

            if (restartAttempts >= 20) {
                AppLogger.log(logTag, "Socket doRestart");

                try {
                    SplashScreenActivity.restartApplication(ZainDriver.getAppContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                restartAttempts = 0;
            }
            AppLogger.log(logTag, "isfirst ++" + restartAttempts);

            restartAttempts++;

        }
    };

    private LocalBroadcastManager localBroadcastManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground status is set in onCreate, before any start command runs; id 2687 differs
        // from the 2017 that cancelNotification removes, so that call leaves this notification
        // alone.
        Notification notification = createNotification(getResources().getString(R.string.app_name));
        startForeground(2687, notification);
        locationHelper = new LocationHelper(this);
        locationHelper.setCallback(this);
        sessionManager = SessionManager.getInstance(this);
        DataManager.getInstance();

        // One receiver and one filter are registered for system broadcasts (not exported on
        // Android 13 and later) and for local broadcasts, so an action sent by either route
        // reaches it.
        locationReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zaincar.partner.ACCEPT_NOTIFICATION");
        intentFilter.addAction("zaincar.partner.CANCEL_NOTIFICATION");
        intentFilter.addAction("zaincar.partner.ACTION_ALERT_TRIP_COMPLTE");
        intentFilter.addAction("zaincar.partner.USER_CANCEL_TRIP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, intentFilter);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(locationReceiver, intentFilter);
        registerNetworkCallback();
        // Holds smoothing state across fixes: updateLocation feeds it every fix the service
        // receives.
        locationFilter = new LocationFilter(15f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both receivers are unregistered inside one try, so an exception from the first one
            // skips the second.
            unregisterReceiver(locationReceiver);
            localBroadcastManager.unregisterReceiver(locationReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Persists the status read at start so that a later instance can restore it.
        sessionManager.setSavedStatus(savedStatus);
        locationHelper.disconnect();
        connectivityManager.unregisterNetworkCallback(networkCallback);
        // Removes this instance's listeners from the singleton socket so that the socket no longer
        // calls into a destroyed service.
        if (socketManager != null) {
            socketManager.getSocket().off("connect", onConnectListener);
            socketManager.getSocket().off("disconnect", onDisconnectListener);
            socketManager.getSocket().off("reconnect_error", onConnectErrorListener);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf with this id stops the service only if no newer start has arrived since.
        this.startId = startId;
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.zaincar.action.stopforeground")) {
                AppLogger.log(logTag, "Received Stop Foreground Intent");
                stopServiceSafely();
                return START_NOT_STICKY;
            }
        }
        // Runs on every start, so the helper is connected again and the last location is fetched
        // again.
        requestLocationUpdate();
        socketManager = SocketManager.getInstance();
        // A repeated start replaces this service's listeners instead of adding them again.
        socketManager.getSocket().off("connect", onConnectListener).on("connect", onConnectListener);
        socketManager.getSocket().off("disconnect", onDisconnectListener).on("disconnect", onDisconnectListener);
        socketManager.getSocket().off("reconnect_error", onConnectErrorListener).on("reconnect_error", onConnectErrorListener);

        SocketManager.getInstance().connectSocket();
        try {
            if (socketManager == null) {
                socketManager = SocketManager.getInstance();
            }
            socketManager.connectSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loaded here and persisted in onDestroy.
        savedStatus = sessionManager.getSavedStatus();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        try {
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock wl = wakeLock != null ? wakeLock : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "power");
            // One lock for the service's life: a repeated start finds it held; onDestroy releases it.
            wakeLock = wl;
            //Acquire the lock
            System.out.println("+++ Acquiring Lock +++");
            if (!wl.isHeld()) {
                wl.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void requestLocationUpdate() {
        // Either coarse or fine permission is enough; without both, nothing is requested and
        // currentLocation keeps its earlier value, null on a first start.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationHelper.connect();
            // Get the user's last known location
            locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null && !AppUtils.isInvalidLocation(location)) {
                        currentLocation = location;
                        updateLocation(currentLocation);

                    }
                }


            });
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (location != null) {
            currentLocation = location;
            updateLocation(currentLocation);
            AppLogger.log("isWaitForLocationUpdate", waitingForLocation + "");
            if (!socketManager.isConnected()) {
                waitingForLocation = false;
            }
            if (!waitingForLocation) {
                pollLocation();
            }
        }
    }

    /**
     * The raw latitude, longitude and accuracy feed the filter before the same Location object is
     * overwritten with the filtered values, so this order matters.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            currentLocation = location;
            locationFilter.update(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
            currentLocation.setLatitude(locationFilter.getLatitude());
            currentLocation.setLongitude(locationFilter.getLongitude());
            currentLocation.setAccuracy(locationFilter.getAccuracy());
            currentLocation.setSpeed(location.getSpeed());
        }
    }

    private boolean isSameLocation(Location lastLocation, Location currentLocation) {
        // Uses exact double equality, and returns false when either argument is null, so a first
        // fix never counts as a repeat.
        return lastLocation != null && currentLocation != null && (lastLocation.getLongitude() == currentLocation.getLongitude() && lastLocation.getLatitude() == currentLocation.getLatitude());
    }

    /**
     * Sends only when the socket is connected and the network is up; otherwise the fix is dropped.
     * The payload has an empty trip id, unique id 0 and a location array holding one [lat, lng,
     * send time] entry.
     */
    private void sendDriverLocation() {
        if (socketManager == null) {
            socketManager = SocketManager.getInstance();
        }
        if (currentLocation != null) {
            if (socketManager.isConnected() && networkAvailable) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("provider_id", sessionManager.getProviderId());
                    jsonObject.put("token", sessionManager.getSessionToken());
                    jsonObject.put("latitude", String.valueOf(currentLocation.getLatitude()));
                    jsonObject.put("longitude", String.valueOf(currentLocation.getLongitude()));
                    // Measured from the previously sent fix; with none, 0 is used.
                    jsonObject.put("bearing", getBearing(previousLocation, currentLocation));
                    jsonObject.put("trip_id", "");
                    jsonObject.put("location_unique_id", 0);
                    JSONArray jsonArray = new JSONArray();
                    JSONArray currentLocArray = new JSONArray();
                    currentLocArray.put(currentLocation.getLatitude());
                    currentLocArray.put(currentLocation.getLongitude());
                    currentLocArray.put(System.currentTimeMillis());
                    jsonArray.put(currentLocArray);
                    jsonObject.put("location", jsonArray);
                    // Records this fix as the previous one before the emit, so the next bearing
                    // starts from it.
                    saveLastLocation(currentLocation);
                    sendLocationToServer(jsonObject);
                } catch (JSONException e) {
                    AppLogger.handleException(logTag, e);
                }
            }
        }
    }

    private void sendTripLocation(final String tripId) {

        if (currentLocation != null) {
            // Fixes older than 100 × 60 × 1000 = 6,000,000 ms, that is 100 minutes, are skipped.
            if (!(System.currentTimeMillis() - currentLocation.getTime() < 100 * 60 * 1000)) {
                return;
            }
            float speedMeterPerSecond = (currentLocation.getSpeed());
            // Converts m/s to km/h: 10 m/s gives 36 km/h, which lies inside the bounds and is
            // stored, while 0.5 m/s gives 1.8 km/h, which is at or below 3.
            float speedKMPerHour = speedMeterPerSecond * 3.6f;
            AppLogger.log("CAR_SPEED", speedKMPerHour+" km");
            // A NaN or out-of-range speed stores nothing; instead it flushes any stored backlog,
            // so while the car is stationary, points saved earlier still get sent.
            if(Float.isNaN(speedKMPerHour) || speedKMPerHour <= minSpeed || speedKMPerHour >= maxSpeed){
                LocationRepository.getInstance(this).getLocationCount((count) -> syncOfflineLocations(tripId, count));
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("provider_id", sessionManager.getProviderId());
                jsonObject.put("token", sessionManager.getSessionToken());
                jsonObject.put("latitude", String.valueOf(currentLocation.getLatitude()));
                jsonObject.put("longitude", String.valueOf(currentLocation.getLongitude()));
                jsonObject.put("bearing", getBearing(previousLocation, currentLocation));
                jsonObject.put("trip_id", tripId);
                // The unique id is sent only during an active trip and is 0 otherwise.
                jsonObject.put("location_unique_id", (sessionManager.isTripActive() ? sessionManager.getLocationUniqueId() : 0));

                if (socketManager == null) {
                    socketManager = SocketManager.getInstance();
                }
                // Online, the point is inserted and SendLocationCallback then reads and sends all
                // stored points. Offline, the point is stored only with a non-empty trip id and a
                // changed position, and it becomes the previous fix only after the insert
                // succeeds, so repeated identical offline fixes are stored once.
                if (socketManager.isConnected() && networkAvailable) {
                    saveLastLocation(currentLocation);
                    LocationRepository.getInstance(this).insertLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), sessionManager.getLocationUniqueId(), currentLocation.getTime(), new SendLocationCallback(this, jsonObject));
                } else if (!TextUtils.isEmpty(tripId) && !isSameLocation(previousLocation, currentLocation)) {
                    LocationRepository.getInstance(this).insertLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), sessionManager.getLocationUniqueId(), currentLocation.getTime(), new SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            saveLastLocation(currentLocation);
                        }
                    });
                }
            } catch (JSONException e) {
                AppLogger.handleException(logTag, e);
            }
        }
    }

    private void saveLastLocation(Location location) {
        // Copies into a separate Location, so the bearing compares two distinct fixes instead of
        // one aliased object.
        if (previousLocation == null) {
            previousLocation = new Location("lastLocation");
        }
        previousLocation.set(location);
    }

    /**
     * Counts polls that found no session token, or no trip with an inactive driver.
     */
    int retryCount = 0;

    /**
     * The counter is checked before it is incremented: polls 1 to 6 see 0 to 5 and the seventh
     * stops the service. Polls that send a location, or that have a token but no current fix,
     * return before the counter moves.
     */
    private void pollLocation() {
        if (sessionManager.getSessionToken() != null) {
            if (currentLocation == null) {
                return;
            }
            if (!sessionManager.isTripActive()) {
                if (sessionManager.getIsActive() == 1) {
                    sendDriverLocation();
                    return;
                } else {

                    if (retryCount > 5) {
                        stopServiceSafely();
                        retryCount = 0;
                    }
                }
            } else {
                sendTripLocation(sessionManager.getTripId());
                return;
            }
        } else {
            if (retryCount > 5) {
                stopServiceSafely();
                retryCount = 0;
            }
        }
        retryCount++;
    }

    /**
     * Package-private so that OfflineLocationCallback can reach it. When the socket is not
     * connected, the payload is dropped and only the singleton is fetched.
     */
    final void sendLocationToServer(final JSONObject jsonObject) {
        if (socketManager != null && socketManager.isConnected()) {
            // Set before the emit so that onLocationUpdate skips polling until the ack arrives.
            waitingForLocation = true;

            socketManager.getSocket().emit(SocketManager.UPDATE_LOCATION_EVENT, jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    if (args != null) {
                        try {
                            // A parse or cast failure is caught, so the pending flag below is
                            // still cleared.
                            JSONObject respObj = (JSONObject) args[0];
                            ProviderLocationResponse providerLocationResponse = ApiClient.getGson().fromJson(respObj.toString(), ProviderLocationResponse.class);
                            handleLocationResponse(providerLocationResponse);
                            // After a parsed ack, every stored point is removed, and tripCompleted
                            // is cleared in the delete's callback.
                            LocationRepository.getInstance(getApplicationContext()).deleteAll(() -> resetTripCompleted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    waitingForLocation = false;
                }

                private void resetTripCompleted() {
                    if (tripCompleted) {
                        tripCompleted = false;
                    }
                }
            });
        } else {
            if (socketManager == null) {
                socketManager = SocketManager.getInstance();
            }
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes notification 2017 only, so the foreground notification 2687 stays.
        notificationManager.cancel(2017);
    }

    /**
     * Location.bearingTo returns degrees east of true north, from -180 to 180; with a missing
     * endpoint this returns 0.
     */
    private float getBearing(Location startLocation, Location endLocation) {
        if (startLocation != null && endLocation != null) {
            float rotation = startLocation.bearingTo(endLocation);
            AppLogger.log(EberUpdateService.class.getName(), "Bearing = " + rotation);
            return rotation;
        } else
            return 0;

    }

    void stopServiceSafely() {
        try {
            // Removes the foreground notification before stopping; any exception from either call
            // is ignored.
            stopForeground(true);
            stopSelf(startId);
        } catch (Exception e) {

        }
    }

    private Notification createNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "";
        // Channels exist only from Android O; creating an existing channel again leaves it
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "ZainCarDriverLocation";
            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    "Location Service", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(androidChannel);
            }

        }

        Intent notificationIntent = new Intent(getApplicationContext(), MainDrawerActivity.class);
        // From Android S, a PendingIntent must state its mutability, so FLAG_MUTABLE is used there
        // and FLAG_UPDATE_CURRENT on older versions.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);

        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme_dark, null))
                .setContentTitle(message)
                .setContentText(getResources().getString(R.string.msg_service))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false);
        // channelId stays empty below O, so the channel is set only where channels exist.
        if (channelId != null && !channelId.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }

        return notificationBuilder.build();
    }

    private int getNotificationIcon() {
        // Lollipop and later use the status-bar drawable; earlier versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_eber : R.mipmap.ic_launcher;
    }

    private void handleLocationResponse(ProviderLocationResponse providerLocationResponse) {
        // A failed response changes nothing. On success during a trip, the stored point with the
        // echoed id is deleted and the local unique id then goes up by one, so later points carry
        // a new id.
        if (providerLocationResponse.isSuccess()) {
            if (sessionManager.isTripActive()) {
                LocationRepository.getInstance(this).deleteLocation(String.valueOf(providerLocationResponse.getLocationUniqueId()), new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        sessionManager.setLocationUniqueId(sessionManager.getLocationUniqueId() + 1);
                    }
                });
            }
            CurrentTrip.getInstance().setTotalDistance(providerLocationResponse.getTotalDistance());
            CurrentTrip.getInstance().setTotalTime(providerLocationResponse.getTotalTime());
        }
    }

    private void registerNetworkCallback() {
        // A request built with no criteria is used only below Android N; from N on, the default
        // network is tracked instead.
        networkRequest = new NetworkRequest.Builder().build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android M, the process is bound to the network that just became
                        // available, and the socket reconnects over it.
                        connectivityManager.bindProcessToNetwork(network);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                networkAvailable = true;
                try {
                    if (socketManager == null) {
                        socketManager = SocketManager.getInstance();
                    }
                    socketManager.connectSocket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                // Clearing the flag blocks sendDriverLocation and sends trip points into offline
                // storage.
                networkAvailable = false;
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                networkAvailable = false;
            }
        };
        // The callbacks read this field when they run, which is after this assignment and
        // registration.
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }

        }
    }

    /**
     * Builds the same fields as a trip update, but the location array is the whole stored backlog;
     * it reads currentLocation, which sendTripLocation has already checked for null.
     */
    private void sendOfflineLocations(String tripId, JSONArray offlineLocationArray) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", sessionManager.getProviderId());
            jsonObject.put("token", sessionManager.getSessionToken());
            jsonObject.put("latitude", String.valueOf(currentLocation.getLatitude()));
            jsonObject.put("longitude", String.valueOf(currentLocation.getLongitude()));
            jsonObject.put("bearing", getBearing(previousLocation, currentLocation));
            jsonObject.put("trip_id", tripId);
            jsonObject.put("location_unique_id", (sessionManager.isTripActive() ? sessionManager.getLocationUniqueId() : 0));
            jsonObject.put("location", offlineLocationArray);
            sendLocationToServer(jsonObject);
        } catch (JSONException e) {
            AppLogger.handleException(logTag, e);
        }
    }

    private void syncOfflineLocations(String tripId, long count) {
        // Skips the read when the repository is empty; the socket is not checked here, so
        // sendLocationToServer drops the batch while disconnected.
        if (count > 0) {
            LocationRepository.getInstance(this).getAllLocations(jsonArray -> {
                sendOfflineLocations(tripId, jsonArray);
            });
        }
    }

    /**
     * The filter also matches an accept action, which has no case here and is ignored.
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "zaincar.partner.CANCEL_NOTIFICATION":
                        cancelNotification();
                        break;
                    case "zaincar.partner.ACTION_ALERT_TRIP_COMPLTE":
                        // Marks completion and polls at once, so the current point is sent without
                        // waiting for the next fix.
                        tripCompleted = true;
                        pollLocation();
                        break;
                    case "zaincar.partner.USER_CANCEL_TRIP":
                        // Only records the cancellation in the session; nothing is sent.
                        sessionManager.putIsTripCancelled(true);
                        break;
                }
            }
        }
    }

    public class LocalBinder extends Binder {
    }

}
