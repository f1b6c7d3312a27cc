/*
 * Tests the location service that the main screen starts. Each test signs in, opens
 * MainDrawerActivity, takes the service intent it started, builds that service with Robolectric,
 * and waits for the shared socket to connect. Fixes are then fed straight into onLocationUpdate,
 * and their effect is read back from the backend's provider or trip record, from the local
 * location buffer, or from CurrentTrip. Network loss and return are simulated by calling the
 * registered ConnectivityManager callbacks. Other tests cover a repeated start, the stop action,
 * offline buffering, the trip-complete broadcast and the cancel-notification broadcast.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.roomdata.LocationRepository;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.jalnoria.eber.driver.utils.SocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashSet;
import java.util.Set;

/** EberUpdateService as MainDrawerActivity starts it: location over the socket, offline buffer, signals. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * The Robolectric application, whose shadow records granted permissions and the services that
     * were started.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set by startOnline; tests change its active and trip fields to control how the service
     * treats each fix.
     */
    private SessionManager session;

    /** Signs in online, opens the main screen, runs the service it starts, with the network up. */
    private EberUpdateService startOnline(String phone, String password) {
        session = AppRun.signIn(phone, password);
        // Starts from an active driver with no trip, whatever an earlier test left in the shared
        // session.
        session.putIsActive(1);
        session.setTripActive(false);
        session.putTripId("");
        // All three location permissions are granted before the screen opens; the assertion below
        // expects the screen to have started the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AppRun.start(MainDrawerActivity.class);
        // The shadow only records the start, so the service is created and started here by hand
        // with that same intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(EberUpdateService.class.getName(), intent.getComponent().getClassName());
        EberUpdateService service = Robolectric.buildService(EberUpdateService.class, intent).create()
                .startCommand(0, 1).get();
        // Reports a network to the callbacks the service registered, then waits for the singleton
        // socket to connect.
        network(true);
        assertTrue(AppRun.until(null, () -> SocketManager.getInstance().isConnected(), 10000));
        return service;
    }

    /**
     * Calls every registered NetworkCallback directly, as the system would on a change; the
     * connectivity manager itself is left as it is, so getActiveNetwork passes whatever network it
     * already reports.
     */
    private void network(boolean available) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
    }

    /**
     * Accuracy is fixed at 5, and only speed and time vary; the tests pass times 30, 20 and 10
     * seconds in the past, so the fixes stay in order.
     */
    private static Location fix(double latitude, double longitude, float speed, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(time);
        return location;
    }

    private double backendLatitude(String providerId) {
        JsonObject provider = AppRun.backend().provider(providerId);
        // Returns 0 when the provider has no latitude yet; 0 is far from every coordinate used
        // here, so the closeness checks stay false.
        return provider.has("latitude") ? provider.get("latitude").getAsDouble() : 0;
    }

    private long storedLocations() {
        // -1 marks that no answer has come back yet; if the callback does not run within the
        // limit, -1 is returned and the callers' equality checks fail.
        long[] count = {-1};
        LocationRepository.getInstance(app).getLocationCount(value -> count[0] = value);
        AppRun.until(null, () -> count[0] >= 0, 5000);
        return count[0];
    }

    @Test
    public void reportsLocationWhileOnlineAndHandlesTheAck() {
        EberUpdateService service = startOnline("791234567", "secret1");
        long now = System.currentTimeMillis();
        // An inactive driver's fix must not reach the backend, so after a pause the stored
        // latitude still differs from 31.90.
        session.putIsActive(0);
        service.onLocationUpdate(fix(31.90, 35.90, 8, now - 30000));
        AppRun.until(null, () -> false, 500);
        assertTrue(Math.abs(backendLatitude("101") - 31.90) > 0.001);

        session.putIsActive(1);
        // Seeds a distance of 5, so that its reset to 0 below shows the server's reply was
        // applied.
        CurrentTrip.getInstance().setTotalDistance(5);
        service.onLocationUpdate(fix(31.95, 35.91, 8, now - 20000));
        assertTrue(AppRun.until(null, () -> Math.abs(backendLatitude("101") - 31.95) < 0.001, 10000));
        // The ack (no trip: distance 0) is handled, and only then does the next fix go out.
        assertTrue(AppRun.until(null, () -> CurrentTrip.getInstance().getTotalDistance() == 0, 10000));
        // A short pause after the ack; the third fix must then reach the backend as well.
        AppRun.until(null, () -> false, 300);
        service.onLocationUpdate(fix(31.97, 35.93, 8, now - 10000));
        assertTrue(AppRun.until(null, () -> Math.abs(backendLatitude("101") - 31.97) < 0.001, 10000));
    }

    /** Started again, the service adds nothing; its stop action stops it; what it took goes when it ends. */
    @Test
    public void repeatedStartAndStopActionLeaveNothingBehind() {
        EberUpdateService service = startOnline("791234567", "secret1");
        io.socket.client.Socket socket = SocketManager.getInstance().getSocket();
        // Counts the connect listeners now, to show that a second start adds none and that
        // destroying the service removes exactly one.
        int listeners = socket.listeners("connect").size();
        // The wake lock taken by the first start; it stays held through the repeated start and is
        // released only by onDestroy.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Intent start = new Intent(app, EberUpdateService.class).setAction("com.zaincar.action.startforeground");
        service.onStartCommand(start, 0, 2);
        assertEquals(listeners, socket.listeners("connect").size());
        assertTrue(lock.isHeld());
        // The stop action makes the service stop itself and return START_NOT_STICKY; onDestroy is
        // called by hand below to run its cleanup.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(start).setAction("com.zaincar.action.stopforeground"), 0, 3));
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertFalse(lock.isHeld());
        assertEquals(listeners - 1, socket.listeners("connect").size());
    }

    @Test
    public void buffersTripLocationsWhileTheSocketIsDownAndSyncsThem() {
        EberUpdateService service = startOnline("781234567", "secret2");
        // A trip request for provider 102 from 32.55,35.85 to 32.60,35.90; with its id in the
        // session and the trip active, the fixes below count as trip points.
        String tripId = AppRun.backend().createTripRequest("102", "u1", 1, 32.55, 35.85, 32.60, 35.90);
        session.putTripId(tripId);
        session.setTripActive(true);
        CurrentTrip.getInstance().setTotalDistance(0);
        long now = System.currentTimeMillis();
        // Both the socket and the network go down, so trip fixes can only go to the local buffer.
        SocketManager.getInstance().getSocket().disconnect();
        network(false);

        service.onLocationUpdate(fix(32.55, 35.85, 10, now - 30000));
        // The first fix, at speed 10, is stored and the count becomes 1.
        assertTrue(AppRun.until(null, () -> storedLocations() == 1, 5000));
        // Too slow to count: not stored.
        service.onLocationUpdate(fix(32.551, 35.851, 0.5f, now - 20000));
        // Only this third fix raises the count to 2, because the slow fix sent just before it was
        // dropped.
        service.onLocationUpdate(fix(32.57, 35.87, 10, now - 10000));
        assertTrue(AppRun.until(null, () -> storedLocations() == 2, 5000));

        // With the network back, the buffer is sent and emptied; the stored points 32.55,35.85 and
        // 32.57,35.87 lie about 2.9 km apart, which is consistent with both totals passing 2.
        network(true);
        assertTrue(AppRun.until(null, () -> storedLocations() == 0, 10000));
        assertTrue((Double) AppRun.backend().trip(tripId).get("total_distance") > 2);
        assertTrue(AppRun.until(null, () -> CurrentTrip.getInstance().getTotalDistance() > 2, 5000));
        // The thread of each call into the buffer ends with the call.
        Set<String> pools = pools();
        // This count query runs after the pool snapshot, and the wait then checks that no pool
        // outside the snapshot is left alive.
        assertEquals(0, storedLocations());
        assertTrue(AppRun.until(null, () -> pools.containsAll(pools()), 5000));
        // Clears the trip from the shared session so that the next test starts without one.
        session.setTripActive(false);
        session.putTripId("");
        CurrentTrip.getInstance().clearData(); // as the rating ends a trip: a later test's trip starts at 0 minutes
        // The rider ends the request on the server too, so driver 102 signs in later with no trip; the push is dropped.
        AppRun.backend().cancelTrip(tripId);
        AppRun.backend().takePushes("102");
    }

    /** The thread pools alive now, by the "pool-N" of their threads' names. */
    private static Set<String> pools() {
        // Default executor thread names such as pool-3-thread-1 are cut down to pool-3, so each
        // pool counts once, however many threads it has.
        Set<String> pools = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("pool-")) {
                pools.add(thread.getName().replaceAll("-thread-.*", ""));
            }
        }
        return pools;
    }

    @Test
    public void tripCompleteSendsAtOnceAndCancelNotificationRemovesTheTripNotification() {
        EberUpdateService service = startOnline("791234567", "secret1");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification 2687 is the service's own, present once the service has started.
        assertNotNull(shadowOf(notifications).getNotification(2687));
        // The fix arrives while the driver is inactive, so it does not go out by itself; the
        // trip-complete broadcast below sends it, which the backend latitude of 31.80 shows.
        session.putIsActive(0);
        service.onLocationUpdate(fix(31.80, 35.80, 8, System.currentTimeMillis()));
        session.putIsActive(1);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("zaincar.partner.ACTION_ALERT_TRIP_COMPLTE"));
        assertTrue(AppRun.until(null, () -> Math.abs(backendLatitude("101") - 31.80) < 0.001, 10000));

        // A trip request's notification (id 2017) is cancelled; the service's own one stays.
        notifications.notify(2017, new android.app.Notification.Builder(app, "ZainCarDriverLocation")
                .setSmallIcon(com.zaincar.partner.R.drawable.ic_stat_eber).build());
        // Sent as a global broadcast limited to the app's own package, unlike the local broadcast
        // above; the short pause gives its receiver time to run.
        app.sendBroadcast(new Intent("zaincar.partner.CANCEL_NOTIFICATION").setPackage(app.getPackageName()));
        AppRun.until(null, () -> false, 200);
        assertNull(shadowOf(notifications).getNotification(2017));
        assertNotNull(shadowOf(notifications).getNotification(2687));
    }
}
