/*
 * Opens settings from the drawer for a signed-in driver. It checks that each switch flips its
 * value in the session, that the flipped state shows when settings are opened again, and that the
 * language row opens the language dialog. It also checks that the chosen speaking language is
 * stored on the server. The second test reads the stored value back with its own HTTP request to
 * the test backend instead of through the app.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.LanguageDialog;
import com.zaincar.partner.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Settings from the drawer, for driver 1303 (Nour): preferences kept in the session, speaking languages saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void soundAndHeatMapKeptInTheSessionAndLanguagePickerOpens() {
        AppRun.signIn("771303303", "secret5");
        SettingActivity settings = (SettingActivity) AppRun.drawer(R.id.nav_settings);
        // The values are read before tapping, so the checks hold whatever the stored starting
        // values are.
        boolean heatMap = settings.session.isHeatMapOn();
        boolean requestSound = settings.session.isRequestSoundOn();
        boolean pickUpSound = settings.session.isPickUpSoundOn();
        AppRun.tap(settings.findViewById(R.id.switchHeatMap));
        AppRun.tap(settings.findViewById(R.id.switchRequestSound));
        AppRun.tap(settings.findViewById(R.id.switchPickUpSound));
        assertTrue(heatMap != settings.session.isHeatMapOn());
        assertTrue(requestSound != settings.session.isRequestSoundOn());
        assertTrue(pickUpSound != settings.session.isPickUpSoundOn());
        AppRun.tap(settings.findViewById(R.id.tvLanguage));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LanguageDialog);

        // A new settings screen must show the switches in their flipped state, which comes from
        // the session.
        SettingActivity again = (SettingActivity) AppRun.drawer(R.id.nav_settings);
        assertTrue(heatMap != ((SwitchCompat) again.findViewById(R.id.switchHeatMap)).isChecked());
        assertTrue(requestSound != ((SwitchCompat) again.findViewById(R.id.switchRequestSound)).isChecked());
    }

    @Test
    public void speakingLanguagesReachTheServer() throws Exception {
        AppRun.signIn("771303303", "secret5");
        SettingActivity settings = (SettingActivity) AppRun.drawer(R.id.nav_settings);
        RecyclerView languages = settings.findViewById(R.id.rcvSpeakingLanguage);
        // Two speaking-language rows are expected; row 1 is then selected.
        AppRun.until(settings, () -> languages.getChildCount() == 2, 5000);
        AppRun.tapRow(languages, 1);
        assertTrue(languages.getChildAt(1).isSelected());
        // The toolbar button saves. Under AppRun.failsOffline the screen must stay open, and only
        // the second click finishes it.
        AppRun.failsOffline(() -> settings.findViewById(R.id.btnToolBar).performClick());
        assertFalse(settings.isFinishing());
        settings.findViewById(R.id.btnToolBar).performClick();
        AppRun.until(settings, settings::isFinishing, 10000);
        assertTrue(settings.isFinishing());

        // The provider id and session token are posted as JSON to provider/app_settings.
        JSONObject launch = new JSONObject().put("provider_id", "1303").put("token", settings.session.getSessionToken());
        String answer = new OkHttpClient().newCall(new Request.Builder().url(AppRun.backend().baseUrl() + "provider/app_settings")
                .post(RequestBody.create(MediaType.get("application/json"), launch.toString())).build())
                .execute().body().string();
        // The whole answer is the assertion message, so a failure shows what came back. The
        // languages array must hold exactly the one selected language.
        assertTrue(answer, new JSONObject(answer).getJSONObject("provider_data").getJSONArray("languages").toString()
                .equals("[\"ar\"]"));
    }
}
