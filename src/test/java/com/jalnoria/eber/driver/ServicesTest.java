/*
 * Exercises the driver's background services under Robolectric. It covers the bubble service
 * started from the main drawer and how that service counts stopped time during a trip from a
 * stream of location fixes. It also covers the one-shot location service started by going online
 * and the static helper that stops background services. The helpers build fake location fixes and
 * fill the ActivityManager shadow's list of running services, which is what the stop helper's
 * checks see. The location tests set the trip and online state in the session before they feed in
 * fixes.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.jalnoria.eber.driver.service2nd.ChatHeadService;
import com.jalnoria.eber.driver.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bubble service, the one-shot location service and stopping the background services. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /** The host's list of running services. */
    private void running(Class<?>... services) {
        // Each call replaces the whole list, so any service not passed is reported as not running,
        // and a call with no arguments reports none.
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            list.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
    }

    /**
     * Every fix has the same coordinates, so only speed and time vary; the stopped-time checks
     * depend on the times given here in milliseconds.
     */
    private static Location fix(float speed, long time) {
        Location location = new Location("fused");
        location.setLatitude(31.95);
        location.setLongitude(35.91);
        location.setSpeed(speed);
        location.setTime(time);
        return location;
    }

    @Test
    public void bubbleShowsWhileOnlineAndStoppedTimeIsCounted() {
        SessionManager session = AppRun.signIn("791234567", "secret1");
        session.putIsActive(1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AppRun.start(MainDrawerActivity.class);
        // The update service is the first service started. It is then reported as running, and
        // after five seconds of main-looper time the bubble service is the next service started.
        assertEquals(EberUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        running(EberUpdateService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), intent.getComponent().getClassName());

        // The overlay permission is granted before the service is created, since the bubble is a
        // window drawn over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1).get();
        // A second start command on the same service must not add a second window holding the
        // bubble layout.
        assertEquals(1, bubbles(service));
        // A repeated start keeps the one bubble.
        service.onStartCommand(intent, 0, 2);
        assertEquals(1, bubbles(service));

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        session.setTripActive(true);
        session.putIsWaitSystem(true);
        // These session values and AUTO_TIME set to 1 form the waiting case. Three slow fixes two
        // seconds apart give 14000 - 10000 = 4000 ms of stopped time.
        session.setTripStatus(6);
        service.onLocationUpdate(fix(1, 10000));
        service.onLocationUpdate(fix(1, 12000));
        service.onLocationUpdate(fix(1, 14000));
        assertEquals(4000, session.getTripStopDuration());
        // Still stopped: the time after the counted fix is counted too.
        service.onLocationUpdate(fix(1, 16000));
        service.onLocationUpdate(fix(1, 17000));
        service.onLocationUpdate(fix(12, 18000));
        // Traced: 4000 + 2000 (14000 to 16000) + 1000 (16000 to 17000) = 7000. The 12 m/s fix at
        // 18000 adds nothing.
        assertEquals(7000, session.getTripStopDuration());
        // Restarted by the system, the service adds to the stored time.
        ChatHeadService restarted = Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1).get();
        // The new instance's first fix adds nothing, and the gap from 20000 to 23000 adds 3000, so
        // 7000 + 3000 = 10000 is read back from the session.
        restarted.onLocationUpdate(fix(1, 20000));
        restarted.onLocationUpdate(fix(1, 23000));
        assertEquals(10000, session.getTripStopDuration());
        // With the device clock set by hand the waiting time is not trusted.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        service.onLocationUpdate(fix(1, 24000));
        // With AUTO_TIME at 0, the next fix sets the stored time to zero instead of adding to it.
        assertEquals(0, session.getTripStopDuration());
        session.setTripActive(false);

        // A copy of the start intent carrying the stop-foreground action takes the running service
        // out of the foreground.
        service.onStartCommand(new Intent(intent).setAction("com.zaincar.action.stopforeground"), 0, 3);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private static int bubbles(ChatHeadService service) {
        // The views added through this window manager are read from its Robolectric shadow.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        int bubbles = 0;
        for (android.view.View view : windows.getViews()) {
            bubbles += view.findViewById(com.zaincar.partner.R.id.root_container) != null ? 1 : 0;
        }
        return bubbles;
    }

    @Test
    public void oneShotLocationServiceLeavesTheForegroundOnceOffline() {
        SessionManager session = AppRun.signIn("791234567", "secret1");
        // The driver starts offline with no active trip, so the go-online tap is what starts the
        // location service.
        session.putIsActive(0);
        session.setTripActive(false);
        AppRun.map(com.zaincar.partner.R.id.btnGoOnline);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(servicelocation.class.getName(), intent.getComponent().getClassName());
        servicelocation service = Robolectric.buildService(servicelocation.class, intent).create().startCommand(0, 1).get();
        // The notification's tap intent must be created as an immutable PendingIntent.
        assertTrue(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).isImmutable());
        // A null fix is fed first; neither it nor the next fix may take the service out of the
        // foreground.
        service.onLocationUpdate(null);
        service.onLocationUpdate(fix(10, System.currentTimeMillis()));
        assertFalse(shadowOf(service).isForegroundStopped());
        // Once the session says inactive, the next fix takes the service out of the foreground.
        session.putIsActive(0);
        service.onLocationUpdate(fix(10, System.currentTimeMillis()));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stopBackgroundServicesStopsOnlyWhatRuns() {
        // With only the update service reported, exactly one stop is recorded and the queue is
        // then empty.
        running(EberUpdateService.class);
        MainDrawerActivity.stopBackgroundServices(app);
        assertEquals(EberUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());

        running(ChatHeadService.class, EberUpdateService.class);
        MainDrawerActivity.stopBackgroundServices(app);
        // Both services are stopped when both run, the bubble service first.
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(EberUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
