/*
 * Drives the points screen for one signed-in driver. open() starts it and waits for the tier
 * costs, then the test checks the server's balance, a refused redemption, an accepted redemption
 * and the double-tap guard. It ends with the history list, first online and then with the network
 * down.
 */
package com.jalnoria.eber.driver.newdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.AppRun;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Points screen as the drawer header's points area opens it (its listener comes with the map
 * screen), for driver 1303 (2000 points): redeem a tier, then the history.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private Activity_r open() {
        Activity_r points = AppRun.start(Activity_r.class);
        TextView tier1 = points.findViewById(R.id.p1d);
        // The tier labels fill in after the screen starts, so the costs are read only once the
        // first tier shows 1800. The second tier must then read 3400.
        AppRun.until(points, () -> tier1.getText().toString().equals("1800 Ponit"), 10000);
        assertEquals("3400 Ponit", ((TextView) points.findViewById(R.id.p2d)).getText().toString());
        return points;
    }

    @Test
    public void redeemATierAndSeeTheHistory() {
        // Setting the local value to "0" means the 2000 checked below can only have come from the
        // server.
        AppRun.signIn("771303303", "secret5").setUserPoints("0");
        open();
        // The server's balance shows on the next visit.
        Activity_r points = open();
        TextView balance = points.findViewById(R.id.balance);
        assertEquals("2000", balance.getText().toString());
        String refused = points.getString(R.string.error_code_45923);

        // Tier two costs 3400, which is more than the 2000 held, so it is refused with the
        // error_code_45923 toast.
        points.findViewById(R.id.li2).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        points.findViewById(R.id.li1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A second tap on tier one while its confirmation is open shows the spam_protection toast.
        // The dialog kept from the first tap is the one confirmed.
        points.findViewById(R.id.li1).performClick();
        assertEquals(points.getString(R.string.spam_protection), ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.btnConfirmPositive).performClick();
        // 2000 - 1800 = 200: the balance on screen and the session's stored points both drop by
        // the tier one cost.
        AppRun.until(points, () -> balance.getText().toString().equals("200"), 10000);
        assertEquals("200", balance.getText().toString());
        assertEquals("200", points.session.getUserPoints());

        points.findViewById(R.id.btn_ponits_history).performClick();
        Act_Ponits_History history = (Act_Ponits_History) AppRun.next(points);
        RecyclerView list = history.findViewById(R.id.rcvWalletData);
        // Three history rows are expected, and they include a trip entry and the redemption just
        // made.
        AppRun.until(history, () -> list.getChildCount() == 3, 10000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list, new StringBuilder()).toString().contains("Trip INV1003"));
        assertTrue(AppRun.texts(list, new StringBuilder()).toString().contains("Redeemed for 5.0 JOD"));

        // The history opened with the network down.
        AppRun.failsOffline(() -> {
            points.findViewById(R.id.btn_ponits_history).performClick();
            AppRun.next(points);
        });
    }
}
