/*
 * Drives the welcome screen into registration and checks the form against the test backend. An
 * empty form is refused with a toast. A phone already on file is refused with the server's error
 * and leaves the session untouched. After a switch of country, a new phone registers and leads to
 * the document screen. The pick and type helpers act on the register screen's own views; pick
 * opens a dialog list and taps a row once that row has been laid out.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.permission.activity_permmsion;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A driver registers from the welcome screen; a registered phone is refused. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The list for both the city and the country field is looked up under the id rcvCountryCode in
     * the latest dialog. The assertion makes a list that never loads fail here, before the tap.
     */
    private static void pick(Activity screen, int viewId, int row) {
        screen.findViewById(viewId).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rcvCountryCode);
        assertTrue(AppRun.until(screen, () -> list.getLayoutManager().findViewByPosition(row) != null, 5000));
        AppRun.tap(list.getLayoutManager().findViewByPosition(row));
    }

    private static void type(Activity screen, int viewId, String text) {
        ((EditText) screen.findViewById(viewId)).setText(text);
    }

    @Test
    public void registersWithCountryAndCity() {
        SessionManager session = AppRun.session();
        // The API client is pointed at the test backend before any screen starts, so requests made
        // while the welcome screen loads go there.
        ApiClient.baseUrl = AppRun.backend().baseUrl();
        MainActivity main = AppRun.start(MainActivity.class);
        main.findViewById(R.id.tvRegister).performClick();
        // The first tap on register is run under AppRun.failsOffline. The second tap, on the next
        // line, gives the screen that is cast and used.
        AppRun.failsOffline(() -> AppRun.next(main));
        main.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = (RegisterActivity) AppRun.next(main);
        TextView code = register.findViewById(R.id.tvRegisterCountryCode);
        TextView city = register.findViewById(R.id.tvRegisterCity);
        // The test waits up to twenty seconds for the country code to be filled in, then expects
        // "+962" as the preset value.
        assertTrue(AppRun.until(register, () -> code.length() > 0, 20000));
        assertEquals("+962", code.getText().toString());

        // With every field empty, the click must stop at the first check, which is the name.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(register.getString(R.string.msg_enter_name), ShadowToast.getTextOfLatestToast());

        type(register, R.id.etRegisterFirstName, "Yazan");
        type(register, R.id.etRegisterLastName, "Azzam");
        type(register, R.id.etRegisterEmail, "yazan@mail.example");
        type(register, R.id.etRegisterContactNumber, "791234567");
        type(register, R.id.etRegisterPassword, "secret5");
        // Row 1 of the city list under the preset country is expected to read "Irbid, Jordan".
        pick(register, R.id.tvRegisterCity, 1);
        assertEquals("Irbid, Jordan", city.getText().toString());
        register.findViewById(R.id.btnRegister).performClick();
        String taken = register.getString(R.string.error_code_465);
        // The result of the wait is not asserted; the assertEquals that follows reports the toast
        // that actually appeared.
        AppRun.until(register, () -> taken.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(taken, ShadowToast.getTextOfLatestToast());
        // The refused phone must not have written the typed first name into the session.
        assertNotEquals("Yazan", session.getFirstName());
        // Drains every activity start recorded on the register screen, so any start other than the
        // permission screen fails the loop.
        for (Intent started; (started = shadowOf(register).getNextStartedActivity()) != null; ) {
            // only the welcome screen's permission screen; nothing for the refused phone
            assertEquals(activity_permmsion.class.getName(), started.getComponent().getClassName());
        }

        // Choosing country row 1 gives "+966" and clears the chosen city, so a city is picked
        // again before the retry.
        pick(register, R.id.tvRegisterCountryCode, 1);
        assertEquals("+966", code.getText().toString());
        assertEquals("", city.getText().toString());
        pick(register, R.id.tvRegisterCity, 0);
        type(register, R.id.etRegisterContactNumber, "551234567");
        AppRun.failsOffline(() -> register.findViewById(R.id.btnRegister).performClick());
        register.findViewById(R.id.btnRegister).performClick();
        Activity[] next = new Activity[1];
        // The lambda stores the screen in a one-element array because a Java lambda can only
        // capture effectively final locals.
        assertTrue(AppRun.until(register, () -> (next[0] = AppRun.next(register)) != null, 10000));
        assertTrue(next[0] instanceof DocumentActivity);
        assertEquals("Yazan", session.getFirstName());
        assertEquals("+966", session.getCountryPhoneCode());
        // The new driver is stored with zero for documents uploaded.
        assertEquals(0, session.getIsDocumentUploaded());
    }
}
