/*
 * Covers app start. It checks the application object and its socket listener, the splash screen's
 * settings request and routing by session, and the retry dialog on a server error. It also checks
 * an admin version check, the network callback at launch, and the no-internet and GPS-off dialogs.
 * launch starts the splash and returns the screen it opens. screen reduces an intent to its
 * class's simple name with the leading dot. monitor reads private fields of the NetworkMonitor
 * singleton by reflection, so tests can drive its ConnectivityManager and callback directly. Some
 * tests set ApiClient's static retrofit field to null around changes of base URL.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.utils.NetworkMonitor;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.jalnoria.eber.driver.utils.SocketManager;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The application object, the splash's settings and routing, update check, GPS and internet. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher screen and waits for the screen it routes to. */
    static Intent launch() {
        Activity s = AppRun.start(SplashScreenActivity.class);
        // Waits up to twenty seconds for the splash to start its next screen; peek keeps the
        // intent queued for the get below.
        AppRun.until(s, () -> shadowOf(s).peekNextStartedActivity() != null, 20000);
        return shadowOf(s).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        String name = intent == null ? "" : intent.getComponent().getClassName();
        // Keeps the text from the last dot on, so "com.jalnoria.eber.driver.MainActivity" gives
        // ".MainActivity".
        return name.substring(name.lastIndexOf('.'));
    }

    static Object monitor(String field) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on NetworkMonitor itself, and setAccessible
        // opens private ones.
        java.lang.reflect.Field f = NetworkMonitor.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(NetworkMonitor.getInstance());
    }

    @Test
    public void applicationSubscribesToNewRequestsOnceTheMainScreenIsCreated() {
        ZainDriver app = ApplicationProvider.getApplicationContext();
        assertSame(app, ZainDriver.getInstance());
        Intent main = SignInTest.signIn(SignInTest.signInScreen(), "791234567", "secret1");
        // The event name includes single quotes and the provider id 101 that this sign-in stores.
        String event = "'get_new_request_101'";
        // Any listener is removed first, so the hasListeners check shows that creating the main
        // drawer added it.
        SocketManager.getInstance().getSocket().off(event);
        AppRun.start(MainDrawerActivity.class, main);
        assertFalse(app.isInBackground());
        assertTrue(SocketManager.getInstance().getSocket().hasListeners(event));
    }

    @Test
    public void splashSavesSettingsAndRoutesByTheSession() throws Exception {
        SessionManager session = AppRun.session();
        session.clearSession();
        // A provider id with an expired token must route to the welcome screen and clear the
        // token.
        session.putProviderId("101");
        session.putSessionToken("expired");
        assertEquals(".MainActivity", screen(launch()));
        assertTrue(TextUtils.isEmpty(session.getSessionToken()));
        // The admin phone saved by the splash from the settings answer is checked.
        assertEquals("790000000", session.getAdminPhone());

        SignInTest.signIn(SignInTest.signInScreen(), "791234567", "secret1");
        // After a real sign-in, the splash routes straight to the main drawer.
        assertEquals(".MainDrawerActivity", screen(launch()));

        // A server that answers with an error (no such address: 404) gets the retry dialog.
        java.lang.reflect.Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // The cached client is dropped so the next request is built on the "gone/" address set
        // below.
        retrofit.set(null, null);
        session.putBaseUrl(AppRun.backend().baseUrl() + "gone/");
        try {
            Activity splash = AppRun.start(SplashScreenActivity.class);
            AppRun.until(splash, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
            android.app.AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(retry.isShowing());
            assertEquals(splash.getString(R.string.text_re_try),
                    retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            // Restored in finally, so later tests do not keep the "gone/" address or its cached
            // client.
            retrofit.set(null, null);
            ApiClient.baseUrl = AppRun.session().getBaseUrl();
        }
    }

    @Test
    public void updateLookupFailsUnderTheHostAndTheSplashRoutesOnPastANewerAdminVersion() {
        AppRun.session().clearSession();
        // The backend reports admin version "1.1", and the splash must still route to the welcome
        // screen; finally puts back "1.0".
        AppRun.backend().setSetting("android_provider_app_version_code", "1.1");
        try {
            assertEquals(".MainActivity", screen(launch()));
        } finally {
            AppRun.backend().setSetting("android_provider_app_version_code", "1.0");
        }
    }

    /** As in a new process: the system's onAvailable on registering must not send the settings request early. */
    @Test
    public void networkCallbackAtLaunchLeavesTheSplashOnItsOwnAddress() throws Exception {
        AppRun.session().clearSession();
        java.lang.reflect.Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        // An empty base URL and no cached client stand for a process started fresh.
        ApiClient.baseUrl = "";
        Activity splash = AppRun.start(SplashScreenActivity.class);
        ConnectivityManager network = (ConnectivityManager) monitor("connectivityManager");
        ((ConnectivityManager.NetworkCallback) monitor("networkCallback")).onAvailable(network.getActiveNetwork());
        AppRun.until(splash, () -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        assertEquals(".MainActivity", screen(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void noInternetAndGpsOffShowTheirDialogsUntilTheyAreBack() throws Exception {
        AppRun.session().clearSession();
        // The process-wide network monitor, as the first screen registered it.
        NetworkMonitor.getInstance().register(ApplicationProvider.getApplicationContext());
        ConnectivityManager network = (ConnectivityManager) monitor("connectivityManager");
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The active network is replaced by a disconnected Wi-Fi network; the connected one is
        // kept to restore later.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        Activity splash = AppRun.start(SplashScreenActivity.class);
        AppRun.until(splash, () -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog internet = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.msg_internet_enable),
                ((TextView) internet.findViewById(R.id.tvDialogMessageEnable)).getText().toString());
        internet.findViewById(R.id.btnEnable).performClick();
        // The dialog's enable button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        shadowOf(network).setActiveNetworkInfo(connected);
        ((ConnectivityManager.NetworkCallback) monitor("networkCallback")).onAvailable(network.getActiveNetwork());
        AppRun.until(splash, () -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        assertFalse(internet.isShowing());
        Activity welcome = AppRun.next(splash);
        assertEquals(MainActivity.class, welcome.getClass());

        LocationManager location = (LocationManager) welcome.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        welcome.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The condition is never true, so this only runs the loop for 200 ms while the broadcast
        // is handled.
        AppRun.until(welcome, () -> false, 200);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.msg_gps_enable),
                ((TextView) gps.findViewById(R.id.tvDialogMessageEnable)).getText().toString());
        gps.findViewById(R.id.btnEnable).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(welcome).getNextStartedActivity().getAction());
        // Turning GPS back on while the network provider stays off must close the dialog within
        // two seconds.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        welcome.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppRun.until(welcome, () -> !gps.isShowing(), 2000);
        assertFalse(gps.isShowing());
    }
}
