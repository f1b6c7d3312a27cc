package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.freshchat.consumer.sdk.Freshchat;
import com.jalnoria.eber.driver.models.datamodels.Provider;
import com.jalnoria.eber.driver.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The main screen's support-chat identity and push topic, and the server's pushes as broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private SessionManager session;

    private MainDrawerActivity openMainScreen() {
        session = AppRun.signIn("781234567", "secret2");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return AppRun.start(MainDrawerActivity.class);
    }

    /** Delivers the driver's pending pushes as the host does: a MESSAGING_EVENT start of the declared service. */
    private void deliverPushes(String providerId) throws Exception {
        for (Map<String, String> data : AppRun.backend().takePushes(providerId)) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            data.forEach(intent::putExtra);
            ResolveInfo receiver = app.getPackageManager().resolveService(intent, 0);
            Robolectric.buildService(Class.forName(receiver.serviceInfo.name).asSubclass(android.app.Service.class),
                    intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenGivesFreshchatTheDriversDetails() {
        AppRun.signIn("791234567", "secret1");
        AppRun.start(MainDrawerActivity.class);
        assertTrue(Freshchat.getInstance(app).getUser().toString().contains("firstName=Sami lastName=Haddad"));
        openMainScreen();
        String user = Freshchat.getInstance(app).getUser().toString();
        assertTrue(user, user.contains("firstName=Lina lastName=Khoury email=lina@localhost phone=+962 781234567"));
    }

    @Test
    public void profileInfoSubscribesToTheApprovalTopic() {
        MainDrawerActivity activity = openMainScreen();
        activity.updateProfileInfo(new Provider());
        assertEquals("subscribeToTopic NOT_APPROVED", lastTopic());
        session.putIsApproved(0);
        activity.updateProfileInfo(new Provider());
        assertEquals("subscribeToTopic APPROVED", lastTopic());
    }

    private static String lastTopic() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseMessaging");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void adminDeclineAndApprovePushesTakeTheDriverOfflineAndOnline() throws Exception {
        openMainScreen();
        session.putIsActive(1);
        AppRun.backend().approveProvider("102", false);
        deliverPushes("102");
        assertEquals(0, session.getIsActive());

        Intent unknown = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "PROMOTION");
        Robolectric.buildService(EberMessagingService.class, unknown).create().startCommand(0, 1);
        AppRun.backend().approveProvider("102", true);
        deliverPushes("102");
        assertEquals(1, session.getIsActive());
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ridersCancelPushReopensTheMainScreenWithTheCancelFlag() throws Exception {
        openMainScreen();
        session.putIsTripCancelled(false);
        String tripId = AppRun.backend().createTripRequest("102", 32.55, 35.85, 32.60, 35.90);
        AppRun.backend().cancelTrip(tripId);
        AppRun.backend().cancelTrip(tripId);
        deliverPushes("102");
        assertTrue(session.getIsTripCancelled());
        boolean reopened = false;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            reopened |= started.getBooleanExtra("is_Trip_canceld", false);
        }
        assertTrue(reopened);
    }
}
