/*
 * Checks the sign-in screen and the flows reached from it against the test backend: input checks
 * and a wrong password, the help link, a forgotten password reset through SMS code entry, and the
 * referral screen shown before the main screen. signInScreen clears the session and starts the
 * screen. signIn fills both fields, taps and returns the next started activity, or null when only
 * a toast appeared. pickCountry chooses a row of the country dialog. The forgot-password test
 * walks four screens in order, each taken from the previous screen's next started activity.
 * StartTest also uses these helpers.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign in, help website, forgotten password, referral code. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** A screen opened with the task cleared (new task, clear task), so back leaves the app. */
    static final int CLEARS_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /** The sign-in screen as the welcome screen opens it, with no session. */
    static SignInActivity signInScreen() {
        SessionManager session = AppRun.session();
        session.clearSession();
        // After the session is cleared, the client's base URL is reset to the session's value, so
        // an address set by an earlier test is not used.
        ApiClient.baseUrl = session.getBaseUrl();
        return AppRun.start(SignInActivity.class);
    }

    /** Types phone and password, taps sign in and waits for the screen the answer leads to. */
    static Intent signIn(SignInActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.etContactNumberLogin)).setText(phone);
        ((EditText) screen.findViewById(R.id.etSignInPassword)).setText(password);
        // Earlier toasts are cleared, so the wait below ends on this attempt's result and not a
        // stale toast.
        ShadowToast.reset();
        screen.findViewById(R.id.btnSignIn).performClick();
        // The wait stops on whichever comes first. The peek leaves the intent queued for the get
        // on the next line, which returns null when only a toast appeared.
        AppRun.until(screen, () -> shadowOf(screen).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null, 10000);
        return shadowOf(screen).getNextStartedActivity();
    }

    static void pickCountry(SignInActivity screen, int row) {
        screen.findViewById(R.id.tvCountryCodeLogin).performClick();
        RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.rcvCountryCode);
        // The wait is for more than one row, so row 1 exists; its result is not asserted.
        AppRun.until(screen, () -> countries.getChildCount() > 1, 2000);
        AppRun.tap(countries.getChildAt(row));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInChecksInputThenOpensTheStartScreen() {
        SignInActivity screen = signInScreen();
        pickCountry(screen, 0);
        assertEquals("+962", ((TextView) screen.findViewById(R.id.tvCountryCodeLogin)).getText().toString());

        // Each refused attempt returns null and leaves its reason in the latest toast: the email
        // message for an empty phone.
        assertEquals(null, signIn(screen, "", "secret1"));
        assertEquals(screen.getString(R.string.msg_enter_email), toast());
        // The short password "abc" is refused with the valid-password message.
        assertEquals(null, signIn(screen, "7912345670", "abc"));
        assertEquals(screen.getString(R.string.msg_enter_valid_password), toast());
        // A wrong password on a known phone gives error 452.
        assertEquals(null, signIn(screen, "791234567", "wrong1"));
        assertEquals(screen.getString(R.string.error_code_452), toast());

        // The correct credentials are tried once under AppRun.failsOffline, where no screen may
        // open.
        AppRun.failsOffline(() -> assertEquals(null, signIn(screen, "7912345670", "secret1")));

        // The typed "7912345670" is stored as "791234567", as asserted below.
        Intent next = signIn(screen, "7912345670", "secret1");
        assertEquals(MainDrawerActivity.class.getName(), next.getComponent().getClassName());
        // Masking the flags with both bits checks that both are set, whatever other flags the
        // intent carries.
        assertEquals(CLEARS_TASK, next.getFlags() & CLEARS_TASK);
        assertEquals("791234567", screen.session.getPhone());
        assertEquals("101", screen.session.getProviderId());
        assertTrue(screen.session.getSessionToken().length() > 0);
    }

    @Test
    public void helpButtonOpensTheDriverWebsite() {
        SignInActivity screen = signInScreen();
        screen.findViewById(R.id.help_btn).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://partner.example/driver/", intent.getDataString());
    }

    @Test
    public void forgottenPasswordIsResetThroughTheSmsCode() {
        SignInActivity screen = signInScreen();
        pickCountry(screen, 1);
        assertEquals("+966", ((TextView) screen.findViewById(R.id.tvCountryCodeLogin)).getText().toString());
        EditText phone = screen.findViewById(R.id.etContactNumberLogin);
        phone.setText("7912");
        // A four-digit phone sets an error on the field.
        screen.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(screen.getString(R.string.msg_enter_number), phone.getError().toString());

        phone.setText("501201001");
        AppRun.failsOffline(() -> screen.findViewById(R.id.tvForgotPassword).performClick());
        screen.findViewById(R.id.tvForgotPassword).performClick();
        AppRun.until(screen, () -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Activity forgot = AppRun.next(screen);
        ((RadioButton) forgot.findViewById(R.id.rbContactNo)).setChecked(true);
        AppRun.failsOffline(() -> forgot.findViewById(R.id.btn_done).performClick());
        forgot.findViewById(R.id.btn_done).performClick();
        AppRun.until(forgot, () -> shadowOf(forgot).peekNextStartedActivity() != null, 10000);
        Activity otp = AppRun.next(forgot);
        EditText pin = otp.findViewById(R.id.otp_view);
        // Picks a code that is wrong for certain: whichever of "000000" and "111111" differs from
        // the code the backend sent.
        pin.setText("000000".equals(AppRun.backend().sentCode("501201001")) ? "111111" : "000000");
        AppRun.until(otp, () -> pin.getError() != null, 10000);
        assertEquals(otp.getString(R.string.msg_otp_wrong), pin.getError().toString());

        AppRun.failsOffline(() -> pin.setText(AppRun.backend().sentCode("501201001")));

        // Resend is open after a minute; a new code is checked once, however often it was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppRun.failsOffline(() -> otp.findViewById(R.id.tvResendCodeTime).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String sent = AppRun.backend().sentCode("501201001");
        otp.findViewById(R.id.tvResendCodeTime).performClick();
        // Waits until the backend holds a different code and the latest dialog is no longer
        // showing.
        AppRun.until(otp, () -> !sent.equals(AppRun.backend().sentCode("501201001"))
                && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        pin.setError(null); // as typing on the keyboard hides the old error
        pin.setText(AppRun.backend().sentCode("501201001"));
        AppRun.until(otp, () -> shadowOf(otp).peekNextStartedActivity() != null, 10000);
        // A short wait for an error that should not appear; the next line asserts that none did.
        AppRun.until(otp, () -> pin.getError() != null, 1000);
        assertEquals(null, pin.getError());
        Activity reset = AppRun.next(otp);
        ((EditText) reset.findViewById(R.id.etNewPassword)).setText("fresh55");
        ((EditText) reset.findViewById(R.id.etConfirmPassword)).setText("fresh55");
        AppRun.failsOffline(() -> reset.findViewById(R.id.btnUpdatePassword).performClick());
        reset.findViewById(R.id.btnUpdatePassword).performClick();
        AppRun.until(reset, () -> shadowOf(reset).peekNextStartedActivity() != null, 10000);
        Intent welcome = shadowOf(reset).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        // After the password update, the welcome screen opens with the task cleared.
        assertEquals(CLEARS_TASK, welcome.getFlags() & CLEARS_TASK);

        SignInActivity again = signInScreen();
        pickCountry(again, 1);
        // Signed in again on the same country, the old password gives error 452 and the new one
        // opens a screen.
        assertEquals(null, signIn(again, "501201001", "secret3"));
        assertEquals(again.getString(R.string.error_code_452), toast());
        assertNotNull(signIn(again, "501201001", "fresh55"));
    }

    @Test
    public void referralCodeIsCheckedThenAppliedBeforeTheMainScreen() {
        SignInActivity screen = signInScreen();
        Intent next = signIn(screen, "791201002", "secret4");
        // This account goes to the referral screen instead of the drawer.
        assertEquals(RefferralApplyActivity.class.getName(), next.getComponent().getClassName());
        // The referral screen is started with the returned intent, so it gets the intent's extras.
        Activity referral = AppRun.start(RefferralApplyActivity.class, next);
        EditText code = referral.findViewById(R.id.etReferralCode);
        // Submitting an empty code sets the referral error on the field.
        referral.findViewById(R.id.btnReferralSubmit).performClick();
        assertEquals(referral.getString(R.string.error_referral), code.getError().toString());

        code.setText("NOPE99");
        referral.findViewById(R.id.btnReferralSubmit).performClick();
        View invalid = referral.findViewById(R.id.llInvalidReferral);
        // An unknown code must show the invalid-referral view within ten seconds.
        assertTrue(AppRun.until(referral, () -> invalid.getVisibility() == View.VISIBLE, 10000));

        code.setText("SAMI101");
        AppRun.failsOffline(() -> referral.findViewById(R.id.btnReferralSubmit).performClick());
        referral.findViewById(R.id.btnReferralSubmit).performClick();
        AppRun.until(referral, () -> shadowOf(referral).peekNextStartedActivity() != null, 10000);
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(referral).getNextStartedActivity().getComponent().getClassName());
        // After a valid code, the session records the referral flag as 1.
        assertEquals(1, ((BaseActivity) referral).session.getIsReferral());
    }
}
