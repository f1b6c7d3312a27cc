package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.ui.wallet.Activity_Wallet;
import com.zaincar.partner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 44: the wallet's history button and the wallet movements it lists. */
@RunWith(RobolectricTestRunner.class)
public class WalletHistoryActivityTest {

    @Test
    public void historyListsWalletMovementsAndAStaleSessionIsRefused() {
        AppRun.signIn("791234567", "secret1");
        Activity_Wallet wallet = AppRun.start(Activity_Wallet.class);
        wallet.walletFragment.getView().findViewById(R.id.btnWalletHistory).performClick();
        Activity history = AppRun.next(wallet);
        assertTrue(history instanceof WalletHistoryActivity);
        final RecyclerView list = history.findViewById(R.id.rcvWalletData);
        // Seed driver 101 has two paid cash trips: the commission of each is taken from the wallet.
        assertTrue(AppRun.until(history, () -> list.getAdapter().getItemCount() >= 2
                && list.findViewHolderForAdapterPosition(1) != null, 10000));
        String rows = AppRun.texts(list, new StringBuilder()).toString();
        assertTrue(rows, rows.contains("Used in trip") && rows.contains("Trip 1") && rows.contains("Trip 3"));
        assertTrue(rows, rows.matches("(?s).*\\n-\\d+\\.\\d+\\n.*"));

        // Signed in again elsewhere: this session's token no longer holds, the list stays empty.
        AppRun.signIn("791234567", "secret1").putSessionToken("stale");
        wallet.walletFragment.getView().findViewById(R.id.btnWalletHistory).performClick();
        Activity refused = AppRun.next(wallet);
        final RecyclerView empty = refused.findViewById(R.id.rcvWalletData);
        assertTrue(AppRun.until(refused, () -> ShadowToast.shownToastCount() > 0
                && ShadowToast.getTextOfLatestToast().contains("451"), 10000));
        assertEquals(0, empty.getAdapter().getItemCount());
    }
}
