/*
 * Delivers the server's pushes the way Firebase Cloud Messaging would. Pushes queued by the
 * backend are sent as the FCM receive broadcast; the library then has the host start the app's
 * messaging service, and the test builds that service and runs it until it stops itself. Around
 * this path the tests check the token from a new-token intent, the user details the main screen
 * gives Freshchat, the approval topic waiting to be subscribed, and what admin approval and rider
 * cancel pushes do to the session and to the activities started.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.jalnoria.eber.driver.models.datamodels.Provider;
import com.jalnoria.eber.driver.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The main screen's support-chat identity and push topic, the server's pushes through Firebase
 * Cloud Messaging as broadcasts, and the token the library issues.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application; its shadow records the services and activities that the pushes
     * start.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set by openMainScreen; the push tests read its active and cancelled fields after delivery.
     */
    private SessionManager session;

    private MainDrawerActivity openMainScreen() {
        session = AppRun.signIn("781234567", "secret2");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return AppRun.start(MainDrawerActivity.class);
    }

    /**
     * Delivers the driver's pending pushes as the host does: FCM's broadcast to the library's
     * receiver (high priority, so the library starts the app's service rather than binding it).
     */
    private void deliverPushes(String providerId) {
        // Takes every push the backend holds for that provider and delivers each one in turn.
        AppRun.backend().takePushes(providerId).forEach(this::deliverPush);
    }

    private void deliverPush(Map<String, String> data) {
        // Limited to the app's package so that only the library's receiver gets it; each key of
        // the push data becomes one string extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        data.forEach(push::putExtra);
        app.sendBroadcast(push.addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        runStartedMessagingService();
    }

    /** Runs the messaging service that the library had the host start, until it stops itself. */
    private void runStartedMessagingService() {
        Intent[] started = new Intent[1];
        // Polls the started services until one carries the MESSAGING_EVENT action; any other
        // started service taken off the queue on the way is skipped.
        AppRun.until(null, () -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && "com.google.firebase.MESSAGING_EVENT".equals(started[0].getAction()), 5000);
        // The shadow only records the start, so the service is built here with the captured
        // intent.
        Service service = Robolectric.buildService(EberMessagingService.class, started[0]).create().startCommand(0, 1).get();
        AppRun.until(null, () -> shadowOf(service).isStoppedBySelf(), 5000);
        // Idles the main looper so that work the service posted there, such as starting
        // activities, runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No Play services here to issue a token: the library's own new-token intent hands one on. */
    @Test
    public void newTokenFromTheLibraryBecomesTheSessionsDeviceToken() {
        // The processor is called directly rather than through a broadcast, and it still ends in
        // the app's messaging service receiving the token.
        new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "token-4711").addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        runStartedMessagingService();
        assertEquals("token-4711", AppRun.session().getDeviceToken());
    }

    @Test
    public void mainScreenGivesFreshchatTheDriversDetails() {
        openMainScreen();
        String user = Freshchat.getInstance(app).getUser().toString();
        // The whole user string is the assertion message, so a failure shows what Freshchat was
        // given.
        assertTrue(user, user.contains("firstName=Lina lastName=Khoury email=lina@localhost phone=+962 781234567"));
    }

    /** Under Robolectric the library can't reach FCM: the subscription waits in its pending store. */
    @Test
    public void profileInfoSubscribesToTheApprovalTopic() {
        MainDrawerActivity activity = openMainScreen();
        // An approved driver's queue ends with the approved topic; once approval is cleared,
        // updateProfileInfo appends the not-approved topic after it.
        assertTrue(pendingTopicsEndWith("S!APPROVED,"));
        session.putIsApproved(0);
        activity.updateProfileInfo(new Provider());
        assertTrue(pendingTopicsEndWith("S!APPROVED,S!NOT_APPROVED,"));
    }

    private boolean pendingTopicsEndWith(String operations) {
        // Reads the pending topic operations from the library's shared preferences and waits until
        // they end with the expected string; a missing queue reads as empty.
        return AppRun.until(null, () -> app.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").endsWith(operations), 5000);
    }

    @Test
    public void adminDeclineAndApprovePushesTakeTheDriverOfflineAndOnline() {
        openMainScreen();
        session.putIsActive(1);
        // Declining provider 102 queues a push that sets the session inactive.
        AppRun.backend().approveProvider("102", false);
        deliverPushes("102");
        assertEquals(0, session.getIsActive());

        // A push of another type comes in between; after approval the driver is active again, and
        // the main screen is the next activity started.
        deliverPush(java.util.Collections.singletonMap("type", "PROMOTION"));
        AppRun.backend().approveProvider("102", true);
        deliverPushes("102");
        assertEquals(1, session.getIsActive());
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ridersCancelPushReopensTheMainScreenWithTheCancelFlag() {
        openMainScreen();
        session.putIsTripCancelled(false);
        String tripId = AppRun.backend().createTripRequest("102", "u1", 1, 32.55, 35.85, 32.60, 35.90);
        AppRun.backend().cancelTrip(tripId);
        AppRun.backend().cancelTrip(tripId);
        deliverPushes("102");
        assertTrue(session.getIsTripCancelled());
        boolean reopened = false;
        // Takes every started activity off the queue, because the reopened main screen need not be
        // the first; any one with the cancel flag counts.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            reopened |= started.getBooleanExtra("is_Trip_canceld", false);
        }
        assertTrue(reopened);
    }
}
