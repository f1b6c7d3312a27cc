/*
 * Drives MainDrawerActivity for seed driver 103 against the backend that AppRun.backend()
 * controls. signedInDrawer ends any trip an earlier test left, logs in through the app's own
 * ProviderApi and DataManager, loads the app settings and starts the drawer; requestSent and
 * requestArrives then have the backend create a trip request and wait for it to reach the app over
 * SocketManager's socket. SessionManager's trip flags live on across tests in one process, so
 * signedInDrawer resets them before each start. TripScreenTest builds its trips on these same
 * helpers.
 */
package com.jalnoria.eber.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.jalnoria.eber.driver.AppRun;
import com.jalnoria.eber.driver.EberUpdateService;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.TripHistoryActivity;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.DataManager;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.jalnoria.eber.driver.utils.SocketManager;
import com.zaincar.partner.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The drawer screen with the map, a trip request arriving over the socket, and
 * the rider's cancel. Seed driver 103, whose trips no other test counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** Seed driver 103 signed in through the app's own sign-in and settings storage, drawer opened as openMainDrawer does. */
    static MainDrawerActivity signedInDrawer() throws Exception {
        // Location, background location and notifications are granted up front so the drawer opens
        // without its permission rationale; the location-refused test denies them again
        // afterwards.
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        SessionManager session = AppRun.session();
        // A trip an earlier test left running ends, as its rider would end it: a driver on a trip gets no requests.
        String leftTripId = AppRun.backend().provider("103").get("trip_id").getAsString();
        AppRun.backend().cancelTrip(leftTripId);
        // The base URL is set before getRetrofit() is called, so the ProviderApi created from it
        // talks to the session's server.
        ApiClient.baseUrl = session.getBaseUrl();
        DataManager data = DataManager.getInstance();
        data.attachContext(app);
        ProviderApi api = ApiClient.getRetrofit().create(ProviderApi.class);
        // The login body the app's manual sign-in sends, with an empty device token.
        JSONObject login = new JSONObject().put("phone", "799876543").put("password", "secret3")
                .put("country_phone_code", "+962").put("login_by", "manual").put("device_type", "android")
                .put("device_token", "").put("app_version", "1.0");
        // saveProviderData stores the answer in the session; a true result means the login was
        // accepted, so the provider id and token used by the calls below are in place.
        assertTrue(data.saveProviderData(api.login(ApiClient.createJsonBody(login)).execute().body(), true));
        // One it left completed is paid and its invoice submitted, as the driver ends it on the invoice.
        AppRun.backend().settleCardPayment(leftTripId);
        JSONObject leftTrip = new JSONObject().put("provider_id", session.getProviderId())
                .put("token", session.getSessionToken()).put("trip_id", leftTripId);
        api.payPayment(ApiClient.createJsonBody(leftTrip)).execute();
        api.submitProviderInvoice(ApiClient.createJsonBody(leftTrip)).execute();
        JSONObject settings = new JSONObject().put("provider_id", session.getProviderId())
                .put("token", session.getSessionToken());
        // App settings are saved through the same DataManager path the app uses after sign-in.
        data.saveSettings(api.getAppSettings(ApiClient.createJsonBody(settings)).execute().body());
        AppRun.session();
        session.putIsTripCancelled(false);
        session.putIsTripScreenOpen(false); // an earlier test's trip screen was never stopped
        // CLEAR_TASK starts the drawer as a fresh task rather than on top of screens earlier tests
        // left.
        Intent intent = new Intent(app, MainDrawerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return AppRun.start(MainDrawerActivity.class, intent);
    }

    /** A rider's request over the socket reaches the app, which reopens the drawer screen with the request. */
    static MainDrawerActivity requestArrives(MainDrawerActivity drawer) {
        // Defaults to a cash request.
        return requestArrives(drawer, 1);
    }

    /** As above, with the rider paying by card (0) or cash (1). */
    static MainDrawerActivity requestArrives(MainDrawerActivity drawer, int paymentMode) {
        requestSent(drawer, paymentMode);
        // The socket handler starts a new MainDrawerActivity whose intent is marked as coming from
        // a notification; the request panel shows once its data loads.
        MainDrawerActivity next = (MainDrawerActivity) AppRun.next(drawer);
        assertTrue(next.getIntent().getBooleanExtra("is_from_notification", false));
        View request = next.findViewById(R.id.llTripRequest);
        assertTrue(AppRun.until(next, () -> request.getVisibility() == View.VISIBLE, 10000));
        return next;
    }

    /** The rider's request reaches the app over the socket: its trip id is stored and the drawer screen started again. */
    private static void requestSent(MainDrawerActivity drawer, int paymentMode) {
        // The backend creates the request only after the socket is connected.
        assertTrue(AppRun.until(drawer, () -> SocketManager.getInstance().isConnected(), 10000));
        // Rider u1 asks for a ride from 31.95, 35.91 to 31.99, 35.87; TripScreenTest's route check
        // expects these end points.
        String tripId = AppRun.backend().createTripRequest("103", "u1", paymentMode, 31.95, 35.91, 31.99, 35.87);
        // peekNextStartedActivity leaves the intent queued, so requestArrives can still take it
        // with AppRun.next.
        assertTrue(AppRun.until(drawer, () -> tripId.equals(drawer.session.getTripId())
                && shadowOf(drawer).peekNextStartedActivity() != null, 10000));
    }

    static String text(MainDrawerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mapFillsHeaderDrawerWorksAndDriverGoesOfflineAndOnline() throws Exception {
        MainDrawerActivity drawer = signedInDrawer();
        // The header fills once the provider data loads, so this waits for the seed driver's name.
        assertTrue(AppRun.until(drawer, () -> text(drawer, R.id.textView17).equals("Karim Saleh"), 10000));
        assertEquals(View.VISIBLE, drawer.cardView.getVisibility());
        assertEquals(View.GONE, drawer.titleView.getVisibility());
        assertTrue(text(drawer, R.id.textView7).startsWith("-"));
        // Status 1 goes with the online state; after the toggle below it reads 0 and the button
        // offers "Go online".
        assertEquals(1, drawer.session.getStatus());

        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_histroy, 0);
        // The trip history menu item starts TripHistoryActivity.
        assertEquals(TripHistoryActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());

        // The flag is cleared first so the next step proves that the bad fix sets it.
        drawer.session.putInvalidLocationReported(false);
        // A fix with latitude and longitude left at 0 is refused: lastLocation stays null and the
        // invalid report flag is set.
        drawer.onLocationUpdate(new Location("gps"));
        assertNull(drawer.lastLocation);
        assertTrue(drawer.session.isInvalidLocationReported());
        Location fix = new Location("gps");
        fix.setLatitude(31.95);
        fix.setLongitude(35.91);
        drawer.onLocationUpdate(fix);
        assertNotNull(drawer.lastLocation);

        Application app = ApplicationProvider.getApplicationContext();
        // Going offline sets is_active to 0 and restarts the drawer; started services are cleared
        // before AppRun.next so only the new screen's service starts are seen.
        drawer.findViewById(R.id.btnGoOnline).performClick();
        assertEquals(0, drawer.session.getIsActive());
        shadowOf(app).clearStartedServices();
        MainDrawerActivity offline = (MainDrawerActivity) AppRun.next(drawer);
        assertEquals("Go online", text(offline, R.id.btnGoOnline));
        assertEquals(0, offline.session.getStatus());
        // Offline, the restarted screen starts no update service; online, it starts
        // EberUpdateService.
        assertNull(shadowOf(app).peekNextStartedService());

        offline.findViewById(R.id.btnGoOnline).performClick();
        shadowOf(app).clearStartedServices();
        MainDrawerActivity online = (MainDrawerActivity) AppRun.next(offline);
        assertEquals("Go offline", text(online, R.id.btnGoOnline));
        assertEquals(EberUpdateService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
    }

    /** Location refused on the main screen: the rationale's retry opens the dialog that leads to the app's settings. */
    @Test
    public void locationRefusedRetryLeadsToTheSettingsDialog() throws Exception {
        // signedInDrawer only prepares the session and login; a second drawer is started after the
        // permissions are denied.
        signedInDrawer();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainDrawerActivity drawer = AppRun.start(MainDrawerActivity.class);
        // The rationale's next button leads to a dialog whose enable button opens the settings
        // dialog checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEnable).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertTrue(AppRun.texts(settings.getWindow().getDecorView(), new StringBuilder()).toString()
                .contains(drawer.getString(R.string.msg_permission_notification)));
    }

    /** A new intent while the map shows (as a notification delivers it to the open screen): the map shows the request. */
    @Test
    public void newIntentReachesTheShownMap() throws Exception {
        MainDrawerActivity drawer = signedInDrawer();
        requestSent(drawer, 1);
        // The queued intent is handed to the open drawer through onNewIntent instead of starting a
        // new screen, and the same drawer shows the request.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(drawer, shadowOf(drawer).getNextStartedActivity());
        View request = drawer.findViewById(R.id.llTripRequest);
        assertTrue(AppRun.until(drawer, () -> request.getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void requestOverSocketIsRejectedRefusedWhenCancelledAndAccepted() throws Exception {
        MainDrawerActivity request = requestArrives(signedInDrawer());
        assertEquals("Omar Nasser", text(request, R.id.tvUserName));
        // The countdown becomes visible and reads 30 or less.
        assertTrue(AppRun.until(request, () -> request.remainingTimeView.getVisibility() == View.VISIBLE
                && Integer.parseInt(request.remainingTimeView.getText().toString()) <= 30, 5000));
        String rejected = request.session.getTripId();
        // Rejecting hides the panel, clears the session's trip id and marks the trip rejected on
        // the backend.
        request.findViewById(R.id.btnReject).performClick();
        View panel = request.findViewById(R.id.llTripRequest);
        assertTrue(AppRun.until(request, () -> panel.getVisibility() == View.GONE, 10000));
        assertEquals("", request.session.getTripId());
        assertEquals("rejected", AppRun.backend().trip(rejected).get("status"));

        // Accepting a request the rider has already cancelled is refused, and the request goes.
        MainDrawerActivity late = requestArrives(request);
        // The backend cancels the request before the driver accepts it.
        assertTrue(AppRun.backend().cancelTrip(late.session.getTripId()));
        late.findViewById(R.id.btnAccept).performClick();
        View latePanel = late.findViewById(R.id.llTripRequest);
        assertTrue(AppRun.until(late, () -> latePanel.getVisibility() == View.GONE, 10000));
        assertEquals("", late.session.getTripId());

        // A third request goes to the screen that received the cancelled one; accepting it adds
        // trip_fragment, hides the countdown and keeps the trip id.
        MainDrawerActivity accepted = requestArrives(late);
        String tripId = accepted.session.getTripId();
        accepted.findViewById(R.id.btnAccept).performClick();
        assertTrue(AppRun.until(accepted, () -> accepted.getSupportFragmentManager().findFragmentByTag("trip_fragment") != null, 10000));
        assertEquals("accepted", AppRun.backend().trip(tripId).get("status"));
        assertEquals(View.GONE, accepted.remainingTimeView.getVisibility());
        assertEquals(tripId, accepted.session.getTripId());
    }

    @Test
    public void riderCancelsStartedTripCancelledDialogOnceThenMapWithTheTripEnded() throws Exception {
        // After these steps the button offers "Complete trip", so the trip is started and active.
        MainDrawerActivity request = TripScreenTest.accept(requestArrives(signedInDrawer()));
        String tripId = request.session.getTripId();
        TripScreenTest.step(request, "Start trip");
        TripScreenTest.step(request, "Complete trip");
        assertTrue(request.session.isTripActive());

        // The rider cancels; the push receiver turns the server's message into this broadcast.
        // The open trip screen stays, and sees the cancel with the next location fix.
        assertTrue(AppRun.backend().cancelTrip(tripId));
        // The broadcast action the push receiver sends when the rider cancels.
        LocalBroadcastManager.getInstance(request).sendBroadcast(new Intent("zaincar.partner.USER_CANCEL_TRIP"));
        assertTrue(AppRun.until(request, () -> request.session.getIsTripCancelled(), 5000));
        Location fix = new Location("gps");
        fix.setLatitude(31.95);
        fix.setLongitude(35.91);
        fix.setTime(System.currentTimeMillis());
        // The fix lets the open trip screen act on the cancel; every shown dialog is then
        // searched, so exactly one "Trip cancelled" dialog is proved, not one per path.
        request.onLocationUpdate(fix);
        int shown = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppRun.texts(dialog.getWindow().getDecorView(), new StringBuilder())
                    .toString().contains("Trip cancelled")) {
                shown++;
            }
        }
        assertEquals(1, shown);
        // The cancel flag is consumed, the trip id cleared, the map fragment back and the trip
        // status 0, while the backend records cancelled_by_user.
        assertFalse(request.session.getIsTripCancelled());
        assertTrue(AppRun.until(request, () -> request.session.getTripId().isEmpty(), 10000));
        assertNotNull(request.getSupportFragmentManager().findFragmentByTag("MapFragmentDriver"));
        assertFalse(request.session.isTripActive());
        assertEquals(0, request.session.getTripStatus());
        assertEquals("cancelled_by_user", AppRun.backend().trip(tripId).get("status"));
    }
}
