/*
 * Drives the signed-out welcome screen under Robolectric. welcome clears the stored session, sets
 * whether permissions were already asked and starts MainActivity; the tests then tap views and
 * read what happened from the next started activity, the latest dialog or the latest toast. The
 * permissions flag picks the path: true leaves the welcome screen in place, false makes it hand on
 * to activity_permmsion at once. The language test changes both the stored language code and the
 * JVM default locale, and puts both back in a finally block so later tests in the same process
 * start in the device language.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.components.WebViewDialog;
import com.jalnoria.eber.driver.permission.activity_permmsion;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The welcome screen, its permissions screen, language change, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** The welcome screen as the splash opens it without a session. */
    static MainActivity welcome(boolean permissionsRequested) {
        // The session comes from AppRun and is shared by every test in the process, so clearing it
        // drops any sign-in an earlier test left.
        SessionManager session = AppRun.session();
        session.clearSession();
        // With false the welcome screen opens the permissions screen at once; with true it starts
        // nothing by itself, as the two tests below check.
        session.setPermissionsRequested(permissionsRequested);
        return AppRun.start(MainActivity.class);
    }

    static String opened(Activity from) {
        // getNextStartedActivity removes the oldest queued intent, so each call reads what one
        // earlier tap started, and the call throws if that tap started nothing.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void welcomeChoicesOpenSignInAndRegister() {
        MainActivity main = welcome(true);
        // Permissions were already asked, so opening the screen queues no further activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // This host has no valid Play services: the check shows Google's error dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.tvSingIn).performClick();
        assertEquals(SignInActivity.class.getName(), opened(main));
        main.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), opened(main));
        // The language label opens the picker as a LanguageDialog, the same one pickLanguage uses.
        main.findViewById(R.id.tvChangeLanguage).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LanguageDialog);
    }

    @Test
    public void permissionsScreenOpensUntilItsNextButtonIsTapped() {
        MainActivity main = welcome(false);
        Activity permissions = AppRun.next(main);
        assertEquals(activity_permmsion.class, permissions.getClass());
        RecyclerView rows = permissions.findViewById(R.id.rc_perm);
        // Only drawn rows can be reached through getChildAt, so this waits until a few are laid
        // out; the count of 7 is the adapter's, not the drawn views'.
        AppRun.until(permissions, () -> rows.getChildCount() > 4, 2000);
        assertEquals(7, rows.getAdapter().getItemCount());
        // Row 2 is tapped before location is on, so it only shows the enable-first toast naming
        // the location permission.
        rows.getChildAt(2).findViewById(R.id.perToggle).performClick();
        assertEquals(permissions.getString(R.string.txt_enable_first,
                permissions.getString(R.string.permission_location_title)), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.perToggle).performClick();
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // intent; the answer is then fed back by hand with two denials.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permissions).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog toSettings = ShadowDialog.getLatestDialog();
        // The second tap lands on an already dismissed settings dialog, and the dialog stays
        // closed.
        toSettings.findViewById(R.id.btnConfirmNegative).performClick();
        toSettings.findViewById(R.id.btnConfirmNegative).performClick();
        assertFalse(toSettings.isShowing());

        // Next finishes the screen, and a fresh welcome screen then starts nothing, so the
        // permissions-requested flag was kept.
        permissions.findViewById(R.id.btn_next).performClick();
        assertTrue(permissions.isFinishing());
        assertNull(shadowOf(AppRun.start(MainActivity.class)).getNextStartedActivity());
    }

    /** Picks a row of the welcome screen's language dialog as a finger would. */
    static Dialog pickLanguage(MainActivity main, int row) {
        main.findViewById(R.id.tvChangeLanguage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.rcvCountryCode);
        // The tap needs a real child view, so this waits until more than one language row is
        // drawn.
        AppRun.until(main, () -> languages.getChildCount() > 1, 2000);
        AppRun.tap(languages.getChildAt(row));
        return dialog;
    }

    /** The screen that the splash, restarted from the given screen, routes to. */
    static MainActivity restarted(Activity from) {
        // Picking a new language restarts through the splash screen, which routes after a delay;
        // the 20000 wait lets it queue the welcome screen, reached because there is no session.
        Activity splash = AppRun.next(from);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        AppRun.until(splash, () -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        return (MainActivity) AppRun.next(splash);
    }

    @Test
    public void languageChangeRestartsTheAppInThatLanguage() {
        Locale device = Locale.getDefault();
        try {
            MainActivity main = welcome(true);
            // With the stored code already "en", picking row 0 only dismisses the dialog and
            // restarts nothing.
            main.session.setLanguageCode("en");
            assertFalse(pickLanguage(main, 0).isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());

            // Row 1 stores "ar" and finishes the welcome screen, so the restart path below takes
            // over.
            pickLanguage(main, 1);
            assertEquals("ar", main.session.getLanguageCode());
            assertTrue(main.isFinishing());
            MainActivity arabic = restarted(main);
            // The restarted screen's resources carry both the Arabic locale and right-to-left
            // layout, and its labels are the Arabic strings.
            assertEquals("ar", arabic.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getResources().getConfiguration().getLayoutDirection());
            assertEquals("تسجيل الدخول", ((TextView) arabic.findViewById(R.id.tvSingIn)).getText().toString());
            // The terms sentence is built from spans; the first clickable span must cover the
            // Arabic terms title, so the link text is translated too.
            Spanned terms = (Spanned) ((TextView) arabic.findViewById(R.id.by_connecting)).getText();
            ClickableSpan link = terms.getSpans(0, terms.length(), ClickableSpan.class)[0];
            assertEquals("شروط وأحكام الخدمة", terms.subSequence(terms.getSpanStart(link), terms.getSpanEnd(link)).toString());

            pickLanguage(arabic, 0);
            // Row 0 brings English back after another restart.
            assertEquals("Sign in", ((TextView) restarted(arabic).findViewById(R.id.tvSingIn)).getText().toString());
        } finally {
            // Clears the stored code and restores the JVM locale even when an assertion fails.
            AppRun.session().setLanguageCode("");
            Locale.setDefault(device);
        }
    }

    @Test
    public void termsAndPrivacyOpenInTheWebDialog() {
        MainActivity main = welcome(true);
        TextView text = main.findViewById(R.id.by_connecting);
        // The sentence holds exactly two clickable spans, terms first and privacy second, matched
        // in order against the AppConfig URLs.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = {AppConfig.TERMS_URL, AppConfig.PRIVACY_URL};
        for (int i = 0; i < 2; i++) {
            // Each span's onClick is called directly; closing the dialog before the next loop lets
            // getLatestDialog return the new one.
            links[i].onClick(text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof WebViewDialog);
            WebView page = dialog.findViewById(R.id.webViews);
            assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
            dialog.findViewById(R.id.btnClose).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
