/*
 * Covers two confirmations on the main screen, which is reached by signing in through SignInTest's
 * helpers. Logging out is cancelled, then confirmed offline, then confirmed online. Only the
 * online confirm clears the session token and starts MainActivity with the task-clearing flags.
 * Back is asked about first: declining keeps the screen and confirming finishes it.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.material.navigation.NavigationView;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the drawer, exit from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** The main screen as sign-in opens it for seed driver 101. */
    static MainDrawerActivity mainScreen() {
        SignInActivity signIn = SignInTest.signInScreen();
        // SignInTest.signIn's result is passed to AppRun.start as the intent for the main screen.
        return AppRun.start(MainDrawerActivity.class, SignInTest.signIn(signIn, "791234567", "secret1"));
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndOpensWelcome() {
        MainDrawerActivity main = mainScreen();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Calls the navigation listener directly instead of opening the drawer and tapping.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_log_out));
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnConfirmNegative).performClick();
        assertFalse(ask.isShowing());
        // Declining closes the dialog and leaves the session token set.
        assertTrue(main.session.getSessionToken().length() > 0);

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_log_out));
        AppRun.failsOffline(() -> ShadowDialog.getLatestDialog()
                .findViewById(R.id.btnConfirmPositive).performClick());
        assertTrue(main.session.getSessionToken().length() > 0);

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_log_out));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmPositive).performClick();
        // Logout finishes asynchronously, so frames run until a started activity is recorded.
        AppRun.until(main, () -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        // Masking with CLEARS_TASK requires every bit of it to be set in the intent's flags.
        assertEquals(SignInTest.CLEARS_TASK, welcome.getFlags() & SignInTest.CLEARS_TASK);
        assertTrue(TextUtils.isEmpty(main.session.getSessionToken()));
    }

    @Test
    public void backAsksThenClosesTheApp() {
        MainDrawerActivity main = mainScreen();
        // Back only opens the confirmation; declining it leaves the screen running.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmNegative).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmPositive).performClick();
        assertTrue(main.isFinishing());
    }
}
