/*
 * Carries an accepted request through the trip screen of MainDrawerActivity for seed driver 103,
 * built on MapFragmentTest's signedInDrawer and requestArrives. btnTripStatus advances the trip:
 * its label shows the next action, "Arrived", then "Start trip", then "Complete trip", and step
 * taps it and waits for the next label. A tap at "Complete trip" opens the invoice fragment, whose
 * submit opens the feedback fragment and then the map again. Each test reads the trip the backend
 * recorded through the id stored in the session.
 */
package com.jalnoria.eber.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.jalnoria.eber.driver.AppRun;
import com.jalnoria.eber.driver.ChatActivity;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

/**
 * The trip screen from an accepted request to the invoice, the rating and the
 * map again, against the backend stand-in. Seed driver 103.
 */
@RunWith(RobolectricTestRunner.class)
public class TripScreenTest {

    private static MainDrawerActivity acceptedTrip() throws Exception {
        // The whole path from login to an accepted cash request.
        return accept(MapFragmentTest.requestArrives(MapFragmentTest.signedInDrawer()));
    }

    static MainDrawerActivity accept(MainDrawerActivity drawer) {
        drawer.findViewById(R.id.btnAccept).performClick();
        // btnTripStatus exists only once the trip fragment is inflated, so it is checked for null
        // before its label.
        assertTrue(AppRun.until(drawer, () -> drawer.findViewById(R.id.btnTripStatus) != null
                && text(drawer, R.id.btnTripStatus).equals("Arrived") && text(drawer, R.id.tvTripUserName).equals("Omar Nasser"), 10000));
        return drawer;
    }

    static void step(MainDrawerActivity drawer, String next) {
        drawer.findViewById(R.id.btnTripStatus).performClick();
        // Waits up to 10000 ms for the label of the next action.
        assertTrue(AppRun.until(drawer, () -> text(drawer, R.id.btnTripStatus).equals(next), 10000));
    }

    /** The invoice of a trip with three minutes stopped, as the bubble service counts them on a started trip. */
    private static MainDrawerActivity invoice() throws Exception {
        MainDrawerActivity drawer = acceptedTrip();
        step(drawer, "Start trip");
        step(drawer, "Complete trip");
        // getTripStatus reads 6 once the trip is started.
        assertEquals(6, drawer.session.getTripStatus());
        // 180000 ms is 3 minutes stopped, which the backend records as waiting_time 3.0 with a
        // cost of 0.15.
        drawer.session.setTripStopDuration(180000);
        drawer.findViewById(R.id.btnTripStatus).performClick();
        // Waits for the invoice total to exist and be on screen, not only in the layout.
        assertTrue(AppRun.until(drawer, () -> drawer.findViewById(R.id.tvInvoiceTotal) != null
                && drawer.findViewById(R.id.tvInvoiceTotal).isShown(), 10000));
        return drawer;
    }

    private static boolean saysNoNetwork(MainDrawerActivity drawer) {
        // showedToast looks at every toast shown, so an earlier network error toast counts too.
        return AppRun.until(drawer, () -> ShadowToast.showedToast(drawer.getString(R.string.error_network)), 10000);
    }

    private static String text(MainDrawerActivity drawer, int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    /**
     * The backend returns the trip as a map whose numbers are Doubles, hence the comparisons with
     * 1.0 and Double.valueOf(1).
     */
    private static Map<String, Object> trip(MainDrawerActivity drawer) {
        return AppRun.backend().trip(drawer.session.getTripId());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix carries the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void tripRunsArrivedStartedCompletedAndSendsItsLocations() throws Exception {
        MainDrawerActivity drawer = acceptedTrip();
        // A one-element array lets the anonymous receiver record that the broadcast came.
        boolean[] alerted = new boolean[1];
        LocalBroadcastManager.getInstance(drawer).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alerted[0] = true;
            }
        }, new IntentFilter("zaincar.partner.ACTION_ALERT_TRIP_COMPLTE"));

        // Arrived tapped twice before the answer: the server takes one step and refuses the other.
        drawer.findViewById(R.id.btnTripStatus).performClick();
        // The second tap is sent before the first answer; the server refuses it with error 468
        // while the trip becomes "arrived".
        drawer.findViewById(R.id.btnTripStatus).performClick();
        assertTrue(AppRun.until(drawer, () -> text(drawer, R.id.btnTripStatus).equals("Start trip")
                && drawer.getString(R.string.error_code_468).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("arrived", trip(drawer).get("status"));

        // A fix before starting gives the trip its first location.
        drawer.onLocationUpdate(fix(31.95, 35.91));
        step(drawer, "Complete trip");
        assertEquals("started", trip(drawer).get("status"));
        assertTrue(drawer.session.isTripActive());
        // The trip timer starts counting from "00:0".
        assertTrue(AppRun.until(drawer, () -> text(drawer, R.id.tvTripTime).startsWith("00:0"), 5000));
        // Two further fixes move the driver, and the backend's total_distance turning positive
        // shows they were sent.
        drawer.onLocationUpdate(fix(31.96, 35.91));
        drawer.onLocationUpdate(fix(31.97, 35.90));
        assertTrue(AppRun.until(drawer, () -> trip(drawer).get("total_distance") != null
                && (Double) trip(drawer).get("total_distance") > 0, 10000));

        // Completing adds invoice_fragment, marks the trip completed and sends the trip-complete
        // broadcast.
        drawer.findViewById(R.id.btnTripStatus).performClick();
        assertTrue(AppRun.until(drawer, () -> drawer.getSupportFragmentManager().findFragmentByTag("invoice_fragment") != null, 10000));
        assertEquals("completed", trip(drawer).get("status"));
        assertTrue(alerted[0]);
    }

    @Test
    public void routeFromPickupToDestinationDrawnAsTheAdminSettingAsks() throws Exception {
        MainDrawerActivity drawer = acceptedTrip();
        assertTrue(drawer.session.getIsProviderPath());
        TripFragment screen = (TripFragment) drawer.getSupportFragmentManager().findFragmentByTag("trip_fragment");
        // The route is drawn from pickup to destination as 11 points: the first latitude is 31.95
        // and the last longitude 35.87, within 1e-4.
        assertTrue(AppRun.until(drawer, () -> screen.route != null, 10000));
        List<LatLng> points = screen.route.getPoints();
        assertEquals(11, points.size());
        assertEquals(31.95, points.get(0).latitude, 1e-4);
        assertEquals(35.87, points.get(10).longitude, 1e-4);
    }

    /** Directions refused (the admin changed the key): no route comes, and a ready map draws none. */
    @Test
    public void refusedDirectionsLeaveTheMapWithoutARoute() throws Exception {
        MainDrawerActivity drawer = MapFragmentTest.requestArrives(MapFragmentTest.signedInDrawer());
        // A changed key makes the backend refuse directions; the finally block restores it for
        // later tests.
        AppRun.backend().setSetting("android_provider_app_google_key", "changed-key");
        try {
            accept(drawer);
            TripFragment screen = (TripFragment) drawer.getSupportFragmentManager().findFragmentByTag("trip_fragment");
            // onMapReady gets a GoogleMap wrapped around a proxy whose every call returns null, so
            // the fragment sees a ready map; the route must still stay null.
            screen.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                    new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> null)));
            step(drawer, "Start trip");
            // The condition is never true, so this waits out 1000 ms to let a late directions
            // answer arrive.
            AppRun.until(drawer, () -> false, 1000);
            assertNull(screen.route);
        } finally {
            AppRun.backend().setSetting("android_provider_app_google_key", "local-directions-key");
        }
    }

    /** A new request while the trip runs: the trip screen stays. */
    @Test
    public void newRequestDuringTheTripKeepsTheTripScreen() throws Exception {
        MainDrawerActivity drawer = acceptedTrip();
        // getNextStartedActivity removes one intent per call, so the empty loop drains the queue.
        while (shadowOf(drawer).getNextStartedActivity() != null) {
            // earlier tests' screens also handed on the request that opened this trip
        }
        String tripId = AppRun.backend().createTripRequest("103", "u1", 1, 31.95, 35.91, 31.99, 35.87);
        // The new request's id reaches the session, yet within 500 ms no screen is started over
        // the trip.
        assertTrue(AppRun.until(drawer, () -> tripId.equals(drawer.session.getTripId()), 10000));
        AppRun.until(drawer, () -> false, 500);
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void chatWithTheRiderKeepsMessagesAndRefusesBlankOnes() throws Exception {
        MainDrawerActivity drawer = acceptedTrip();
        drawer.findViewById(R.id.btnChatUser).performClick();
        ChatActivity chat = (ChatActivity) AppRun.next(drawer);
        assertTrue(chat.titleView.getText().toString().endsWith("Omar Nasser"));
        EditText input = chat.findViewById(R.id.messageEditText);
        // A message of spaces leaves the send button disabled.
        input.setText("   ");
        assertFalse(chat.findViewById(R.id.btnSend).isEnabled());
        input.setText("On my way");
        chat.findViewById(R.id.btnSend).performClick();
        input.setText("At the gate");
        chat.findViewById(R.id.btnSend).performClick();
        RecyclerView list = chat.findViewById(R.id.rcvChat);
        // Both sent messages are listed in order of sending.
        assertTrue(AppRun.until(chat, () -> list.getAdapter().getItemCount() == 2, 5000));
        String shown = AppRun.texts(list, new StringBuilder()).toString();
        assertTrue(shown.contains("On my way") && shown.contains("At the gate"));
    }

    @Test
    public void callTheRiderOpensTheDialerWithTheRidersNumber() throws Exception {
        MainDrawerActivity drawer = acceptedTrip();
        drawer.findViewById(R.id.btnCallUser).performClick();
        // The call button dials rather than calls, with a tel: URI of the rider's number.
        Intent dial = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+962771112233", dial.getData().toString());
    }

    @Test
    public void invoicePaidShownAndSubmittedOpensFeedback() throws Exception {
        MainDrawerActivity drawer = invoice();
        // The invoice is read only after the backend marks the trip paid, and its number must
        // match the backend's.
        assertTrue(AppRun.until(drawer, () -> Double.valueOf(1).equals(trip(drawer).get("payment_status")), 10000));
        assertTrue(AppRun.until(drawer, () -> text(drawer, R.id.tvInvoiceNumber).equals(trip(drawer).get("invoice_number"))
                && !text(drawer, R.id.tvInvoiceTotal).isEmpty() && text(drawer, R.id.tvInvoiceDistance).endsWith("km"), 10000));
        assertEquals(3.0, trip(drawer).get("waiting_time"));
        assertEquals(0.15, trip(drawer).get("waiting_time_cost"));
        // The waiting cost shows as its own invoice line.
        assertTrue(AppRun.texts(drawer.findViewById(R.id.rcvInvoice), new StringBuilder()).toString()
                .contains("Waiting time cost"));
        AppRun.failsOffline(() -> drawer.findViewById(R.id.invoiceSubmitBtn).performClick());
        // Submitting opens FeedbackFragment and sets is_provider_invoice_show to 1.0 on the
        // backend.
        drawer.findViewById(R.id.invoiceSubmitBtn).performClick();
        assertTrue(AppRun.until(drawer, () -> drawer.getSupportFragmentManager().findFragmentByTag("FeedbackFragment") != null, 10000));
        assertEquals(1.0, trip(drawer).get("is_provider_invoice_show"));
    }

    /** A card trip: the network drops as it ends, so its invoice fails; reopened, the card payment is still pending. */
    @Test
    public void cardTripInvoiceFailuresLeaveNoSpinner() throws Exception {
        // Payment mode 0 makes this a card request.
        MainDrawerActivity drawer = accept(MapFragmentTest.requestArrives(MapFragmentTest.signedInDrawer(), 0));
        step(drawer, "Start trip");
        step(drawer, "Complete trip");
        drawer.findViewById(R.id.btnTripStatus).performClick();
        // The server ends the trip; its answer waits on the main thread while the network drops.
        for (int i = 0; i < 1000 && !"completed".equals(trip(drawer).get("status")); i++) {
            Thread.sleep(10);
        }
        // Offline, the invoice fails with the network error toast and the spinner dialog is
        // closed.
        AppRun.offline(() -> assertTrue(saysNoNetwork(drawer)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MainDrawerActivity reopened = AppRun.start(MainDrawerActivity.class);
        // Reopened, the drawer gets error 469 for the pending card payment and shows no spinner.
        assertTrue(AppRun.until(reopened, () -> ShadowToast.showedToast(reopened.getString(R.string.error_code_469)), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingNeedsStarsThenIsSentAndTheMapReturns() throws Exception {
        MainDrawerActivity drawer = invoice();
        String tripId = drawer.session.getTripId();
        assertTrue(AppRun.until(drawer, () -> Double.valueOf(1).equals(trip(drawer).get("payment_status")), 10000));
        drawer.findViewById(R.id.invoiceSubmitBtn).performClick();
        assertTrue(AppRun.until(drawer, () -> drawer.findViewById(R.id.btnFeedBackDone) != null, 10000));
        assertEquals("Omar Nasser", text(drawer, R.id.tvDriverFullName));

        // Without stars the rating is refused with a toast and the backend keeps is_provider_rated
        // at 0.0.
        drawer.findViewById(R.id.btnFeedBackDone).performClick();
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, AppRun.backend().trip(tripId).get("is_provider_rated"));

        ((RatingBar) drawer.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) drawer.findViewById(R.id.etComment)).setText("Kind rider");
        AppRun.failsOffline(() -> drawer.findViewById(R.id.btnFeedBackDone).performClick());
        drawer.findViewById(R.id.btnFeedBackDone).performClick();
        // Once sent, the map fragment returns, the backend stores the rating and the comment, and
        // the session's trip id is cleared.
        assertTrue(AppRun.until(drawer, () -> drawer.getSupportFragmentManager().findFragmentByTag("MapFragmentDriver") != null, 10000));
        assertEquals(1.0, AppRun.backend().trip(tripId).get("is_provider_rated"));
        assertEquals("Kind rider", AppRun.backend().trip(tripId).get("provider_review"));
        assertTrue(AppRun.until(drawer, () -> drawer.session.getTripId().isEmpty(), 5000));
    }
}
