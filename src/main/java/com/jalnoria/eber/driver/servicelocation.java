/*
 * Runs as a foreground service that shows a notification linking to SplashScreenActivity and
 * starts a LocationHelper. The service also acts as the helper's callback. onStartCommand creates
 * the notification channel, posts the notification, then creates the helper and the SessionManager
 * once each. When a non-null location arrives, stopTrackingService reads the session. It keeps the
 * service running while a trip is active or the session's active flag is 1, and otherwise takes it
 * out of the foreground or stops it. onDestroy disconnects the helper and does the same
 * version-dependent stop.
 */
package com.jalnoria.eber.driver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.jalnoria.eber.driver.location.LocationHelper;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

public class servicelocation extends IntentService  implements LocationHelper.LocationCallback {
    /**
     * Used both to create the channel and to build the notification on Android O and later, so the
     * two must stay the same.
     */
    String CHANNEL_ID = "Acme_ServiceLocation";
    private SessionManager sessionManager;
    private LocationHelper locationHelper;
    public servicelocation() {
        this("MySendLocationService");
    }
    public servicelocation(String name) {
        // The name argument is not used. The worker thread is always named MySendLocationService.
        super("MySendLocationService");
      }
    private void createNotificationChannel() {
        // Notification channels exist only from Android O. On older versions the notification is
        // built without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


    @Override
    public void onLocationUpdate(Location location) {
        if (location != null) {
            // Only a non-null fix leads to the stop check. Null updates are ignored.
            stopTrackingService();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onFirstLocation(Location location) {

    }

    void stopTrackingService() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // With a trip id set, the service stays in place if either isTripActive or an isActive
        // value of 1 holds. Without a trip id, it stops unconditionally.
        if (sessionManager.getTripId() != null) {
            if (sessionManager.isTripActive() || sessionManager.getIsActive() == 1) {
                return;
            }
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                // stopForeground(true) removes the notification and the foreground status, but
                // does not end the service itself.
                stopForeground(true);
            } else {
                stopSelf();
            }
        } else {
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (locationHelper != null) {
            // Disconnects location updates so the helper stops calling this service after it is
            // destroyed.
            locationHelper.disconnect();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before a notification is posted on it through startForeground
        // below.
        createNotificationChannel();
         Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        // FLAG_IMMUTABLE is needed from Android S, which requires pending intents to state whether
        // they can be changed. Earlier versions get flags 0.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        final Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.msg_service_ticker))
                    .setSmallIcon(R.drawable.ic_stat_zain)
                    .setContentIntent(pendingIntent);
            notification = notificationBuilder.build();
        } else {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.msg_service_ticker));
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setAutoCancel(false);
            notification = notificationBuilder.build();
        }

        // Posts the notification with id 1 and promotes the service to the foreground before
        // location tracking starts.
        startForeground(1, notification);
        // Created only on the first start command, so repeated starts reuse one connected helper
        // rather than opening more.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
            locationHelper.setCallback(this);
            locationHelper.connect();
        }
        if (sessionManager == null) {
            // stopTrackingService reads this field, and it is set the first time a start command
            // arrives.
            sessionManager = SessionManager.getInstance(this);
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, which runs this setup again.
        return START_REDELIVER_INTENT;
    }
}
