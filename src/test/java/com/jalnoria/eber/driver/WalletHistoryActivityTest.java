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

/** The wallet's history button and the wallet movements it lists. */
@RunWith(RobolectricTestRunner.class)
public class WalletHistoryActivityTest {

    @Test
    public void historyListsWalletMovementsAndAStaleSessionIsRefused() {
        AppRun.signIn("791000038", "secret38");
        Activity_Wallet wallet = AppRun.start(Activity_Wallet.class);
        wallet.walletFragment.getView().findViewById(R.id.btnWalletHistory).performClick();
        AppRun.failsOffline(() -> AppRun.next(wallet));
        wallet.walletFragment.getView().findViewById(R.id.btnWalletHistory).performClick();
        Activity history = AppRun.next(wallet);
        assertTrue(history instanceof WalletHistoryActivity);
        final RecyclerView list = history.findViewById(R.id.rcvWalletData);
        // Seed driver 1038 has three paid trips: a card trip's share is added to the wallet, the
        // commission of each cash trip is taken from it.
        assertTrue(AppRun.until(history, () -> list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null, 10000));
        String rows = AppRun.texts(list, new StringBuilder()).toString();
        assertTrue(rows, rows.contains("Trip 381") && rows.contains("Trip 382") && rows.contains("Trip 384"));
        assertTrue(rows, rows.matches("(?s).*\\n\\+\\d+\\.\\d+\\nUsed in trip\\n.*\\n-\\d+\\.\\d+\\nUsed in trip\\n.*"));

        // Signed in again elsewhere: this session's token no longer holds, the list stays empty.
        AppRun.signIn("791000038", "secret38").putSessionToken("stale");
        wallet.walletFragment.getView().findViewById(R.id.btnWalletHistory).performClick();
        Activity refused = AppRun.next(wallet);
        final RecyclerView empty = refused.findViewById(R.id.rcvWalletData);
        assertTrue(AppRun.until(refused, () -> ShadowToast.shownToastCount() > 0
                && ShadowToast.getTextOfLatestToast().equals(refused.getString(R.string.error_code_451)), 10000));
        assertEquals(0, empty.getAdapter().getItemCount());
    }
}
