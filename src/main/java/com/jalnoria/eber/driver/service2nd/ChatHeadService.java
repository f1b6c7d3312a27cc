/*
 * Runs a foreground service that keeps a draggable floating overlay on screen and receives
 * location fixes. onStartCommand posts the ongoing notification, attaches the overlay when drawing
 * over other apps is allowed, and connects a LocationHelper whose fixes arrive in
 * onLocationUpdate. Each fix shows, removes or keeps the overlay based on the app's background
 * state and the session's overlay state. While automatic time is on and an active waiting trip in
 * status 6 reports speed, the fix also adds slow spells to the trip stop duration kept in
 * SessionManager. windowManager doubles as the sign that an overlay is attached, since hideOverlay
 * sets it back to null.
 */
package com.jalnoria.eber.driver.service2nd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.jalnoria.eber.driver.SplashScreenActivity;
import com.jalnoria.eber.driver.ZainDriver;
import com.jalnoria.eber.driver.location.LocationHelper;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import java.util.concurrent.TimeUnit;

/**
 * Implements LocationHelper.LocationCallback so the helper created in onStartCommand delivers its
 * fixes to this service.
 */
public class ChatHeadService extends Service implements LocationHelper.LocationCallback {


    /**
     * Set when an overlay is added and cleared by hideOverlay. onStartCommand and onLocationUpdate
     * test it for null to decide whether a new overlay must be added.
     */
    private WindowManager windowManager;
    private View overlayView;
    private LocationHelper locationTracker;
    /**
     * Channel id shared by createNotificationChannel and both notification builders, so on API 26+
     * the foreground notification posts to the channel created here.
     */
    String channelId = "Zaincar_ServiceLocation";
    private SessionManager sessionManager;
    /**
     * Latest start id, kept so that later stopSelf calls in onDestroy and hideOverlay refer to
     * this start.
     */
    private int startId;
    /**
     * Speed in km/h below which a fix counts as stationary; compared with the converted speed in
     * onLocationUpdate.
     */
    private float speedThreshold = 10;
    /**
     * Fix time in ms at which the current slow spell began; 0 means no spell is open.
     */
    private long stationaryStartTime;
    /**
     * Running stop total in ms. Before each spell is added it is raised to the stored session
     * value when that is larger.
     */
    private long stoppedDuration;
    long elapsedTime = 0;

    int hideCounter = 0;

    /**
     * Inflates and attaches the overlay when none exists or when isCheckFlag is true. With true, a
     * fresh view is always inflated and added, so callers pass true only while none is attached.
     */
    private void showOverlay(boolean isCheckFlag) {
        if (overlayView == null || isCheckFlag) {
            try {
                overlayView = LayoutInflater.from(this).inflate(R.layout.overlay, null);

                final int LAYOUT_FLAG;
                // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases use
                // TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
                }

                // The wrap-content window never takes focus, so key input stays with the app
                // underneath, and it is laid out in screen coordinates.
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);

                // Anchoring at the top start corner makes x and y offsets from that corner; the
                // overlay starts 100 px down.
                layoutParams.gravity = Gravity.START | Gravity.TOP;layoutParams.x = 0;layoutParams.y = 100;
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.addView(overlayView, layoutParams);
                View rootContainer = overlayView.findViewById(R.id.root_container);
                // lets the overlay be dragged around the screen
                rootContainer.setOnTouchListener(new View.OnTouchListener() {
                    // The window position and raw touch point recorded at ACTION_DOWN are the base
                    // for every following move.
                    private int initialX;private int initialY;private float initialTouchX;private float initialTouchY;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {case MotionEvent.ACTION_DOWN:initialX = layoutParams.x;
                                                                                        initialY = layoutParams.y;
                                                                                        initialTouchX = event.getRawX();

                                                                                        initialTouchY = event.getRawY();
                                                                                        return true;

                            // The new position is the start position plus the finger's raw
                            // movement. Example: start x 0, down at raw x 50, move to 80 gives x
                            // 30.
                            case MotionEvent.ACTION_MOVE:layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                                                                                layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                                                                                windowManager.updateViewLayout(overlayView, layoutParams);
                                                                                return true;

                            case MotionEvent.ACTION_UP:float endX = event.getRawX();
                                                                                        float endY = event.getRawY();
                                                                                        return true;
                        }
                        // Other actions are not consumed.
                        return false;
                    }
                });

            } catch (Exception e) {e.printStackTrace(); }
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Below that, the channel id passed to the
        // compat builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(channelId, "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        // Removes the overlay only while one is attached. hideOverlay clears windowManager after
        // removing, so a hidden overlay is not removed twice.
        if (overlayView != null && windowManager != null) { windowManager.removeView(overlayView); }
        // Stops location updates before the service ends.
        if (locationTracker != null) locationTracker.disconnect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { stopForeground(true); } else { stopSelf(startId); }
        super.onDestroy();
    }

    /**
     * The stop action only runs stopForeground or stopSelf, and returns without starting anything
     * again.
     */
    @Override public int onStartCommand(final Intent intent, int flags, final int startId) {
        int sdkInt = Build.VERSION.SDK_INT;
        this.startId = startId;
        // A null intent, a missing action or any action other than the stop one goes on to the
        // start path below.
        if (intent != null && intent.getAction() != null && !intent.getAction().equals("com.zaincar.action.startforeground")) {
            if (intent.getAction().equals("com.zaincar.action.stopforeground")) {
                if (sdkInt >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf(startId);
                }
                return Service.START_NOT_STICKY;
            }
        }
        final Notification notification;
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used there.
        if (sdkInt >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (sdkInt >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.msg_service_ticker))
                    .setSmallIcon(R.drawable.ic_stat_zain).setContentIntent(pendingIntent).build();
        } else {
            // Below API 26 the compat builder is used with default priority.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.msg_service_ticker));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setAutoCancel(false);
            notification = builder.build();

        }startForeground(195, notification);
        // The overlay is shown only with draw-over-apps permission. Passing windowManager == null
        // gives true only when no overlay is attached, so a repeated start command does not add a
        // second view.
        if (sdkInt >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            showOverlay(windowManager == null);
            new Handler().postDelayed(() -> {

            }, 2000);
        }
        // The location helper and session are created once, so repeated start commands keep the
        // same tracking.
        if (locationTracker == null) {
            locationTracker = new LocationHelper(this);
            locationTracker.setCallback(this);
            locationTracker.connect();
        }
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(this);

        }
        CurrentTrip.getInstance();
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if it
        // is killed.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onLocationUpdate(Location location) {
        // With overlay state 1, an overlay is added when none is attached and the app is in the
        // foreground, and removed while the app is in the background. With state 0 it is removed
        // with isFromHide true.
        if (windowManager == null && !ZainDriver.getInstance().isInBackground() && sessionManager.getOverlayState() == 1) {
            showOverlayIfPermitted();
        } else if (ZainDriver.getInstance().isInBackground() && sessionManager.getOverlayState() == 1) {
            hideOverlay(false);
        } else if (sessionManager.getOverlayState() == 0) {
            hideOverlay(true);
        }
        // Stop timing subtracts fix times from each other and runs only while the device's
        // automatic time setting is on.
        if (isAutoTimeEnabled()) {
            if (sessionManager.isTripActive() && sessionManager.getIsWaitSystem() && sessionManager.getTripStatus() == 6
                    && location.hasSpeed()) {
                try {
                    // m/s to km/h
                    float speed = location.getSpeed() * 3.6f;
                    AppLogger.log("TripStopSystem", speed + " speed ");
                    // The first slow fix only opens a spell. Later slow fixes return unchanged
                    // until 3 s have passed, and then the whole span is added and a new spell
                    // opens at that fix. Example: slow fixes at 10000, 12000 and 14000 ms open a
                    // spell, return (2000 < 3000), then add 4000 and open one at 14000.
                    if (speed < speedThreshold) {
                        if (stationaryStartTime == 0) {
                            stationaryStartTime = location.getTime();
                            return;
                        }
                        elapsedTime = location.getTime() - stationaryStartTime;
                        if (elapsedTime < 3000) {
                            return;
                        }
                        AppLogger.log("TripStopSystem", TimeUnit.MILLISECONDS.toSeconds(elapsedTime) + "ss");
                        try {
                            // A stored total larger than this field becomes the base. Example:
                            // stored 5000 with field 0 gives 5000; a 4000 ms spell then saves
                            // 9000.
                            if (sessionManager.getTripStopDuration() > stoppedDuration) {
                                stoppedDuration = sessionManager.getTripStopDuration();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stoppedDuration += elapsedTime;
                        sessionManager.setTripStopDuration(stoppedDuration);
                    }
                    // A fast fix closes the spell; a slow spell that has just been counted goes
                    // on from this fix.
                    stationaryStartTime = speed < speedThreshold ? location.getTime() : 0;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // An active status-6 trip without the wait system or a speed keeps its stop state.
            // Only the other cases fall through to the reset.
            if (sessionManager.getTripStatus() == 6 && sessionManager.isTripActive()) {
                return;
            }
        }
        // Clears the stored total and the spell state so the next waiting spell starts from zero.
        sessionManager.setTripStopDuration(0);
        stoppedDuration = 0;
        stationaryStartTime = 0;
        elapsedTime = 0;
    }

    @Override
    public void onConnected(Bundle bundle) { }

    @Override
    public void onFirstLocation(Location location) { }

    /**
     * Removes the attached overlay and nulls windowManager so the next show adds a fresh view.
     * With isFromHide and hideCounter above 3, it also stops the foreground service.
     */
    protected void hideOverlay(final boolean isFromHide) {
        if (windowManager != null && overlayView != null) {
            overlayView.setVisibility(View.GONE);
            windowManager.removeView(overlayView);
            windowManager = null;
            if (hideCounter > 3) {
                if (isFromHide) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
                    else stopSelf(startId);
                    hideCounter = 0;
                }
                hideCounter++;
            }
        }
    }
    /**
     * Reads Settings.Global.AUTO_TIME with 0 as the default when unset; only 1 counts as on.
     */
    public boolean isAutoTimeEnabled() {
        int autoTimeSetting = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
        return autoTimeSetting == 1;
    }

    /**
     * Passes true, so showOverlay always inflates a new view. The only caller reaches this while
     * windowManager is null.
     */
    protected void showOverlayIfPermitted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                showOverlay(true);
            }
        }
    }
}
