/*
 * Exercises the wallet page for signed-in drivers. Each test opens the screen from the drawer or
 * the map, then acts on the page's views through find(). The helpers balance(), toast() and
 * dialog() wait for the asynchronous server answers before anything is asserted. The tests cover
 * the balance, the card code top-up with its format check and double-tap guard, transfers that
 * only a sales account can make, and the support chat request. They also cover the amount panel,
 * the shipping centres list and the separate payment screen.
 */
package com.jalnoria.eber.driver.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.AppRun;
import com.jalnoria.eber.driver.PaymentActivity;
import com.zaincar.partner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Wallet screen from the drawer, as driver 102 (Lina): balance, card code, transfer (sales account 104), sales, amount panel, centres. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The screen under test. Tests that sign in again or reopen the screen replace it, so the
     * helpers always act on the latest one.
     */
    private Activity_Wallet wallet;

    @Before
    public void openWallet() {
        AppRun.signIn("781234567", "secret2");
        wallet = (Activity_Wallet) AppRun.drawer(R.id.nav_wallet);
    }

    /** A view of the wallet page (the screen's own layout repeats its ids). */
    private <T extends View> T find(int id) {
        return wallet.walletFragment.getView().findViewById(id);
    }

    /**
     * Waits for the " JOD" suffix, because the text before the server answers is in another form.
     */
    private String balance() {
        TextView amount = find(R.id.tvWalletAmount);
        AppRun.until(wallet, () -> amount.getText().toString().endsWith("JOD"), 10000);
        return amount.getText().toString();
    }

    private static double number(String balance) {
        // Strips the currency and the thousands separators so that sums can be compared, for
        // example "1,204.50 JOD" gives 1204.5.
        return Double.parseDouble(balance.replace(" JOD", "").replace(",", ""));
    }

    private void toast(String text) {
        // Waits for this exact text, so a toast left over from an earlier step cannot satisfy the
        // check.
        AppRun.until(wallet, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private Dialog dialog(int buttonId) {
        // The wait requires a showing dialog that holds the given button, so a dialog from an
        // earlier click that is closed or different does not count.
        AppRun.until(wallet, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(buttonId) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void balanceFromTheServer() {
        // The balance text is passed as the failure message and must be digits, two decimals and "
        // JOD".
        assertTrue(balance(), balance().matches("\\d+\\.\\d\\d JOD"));
        // The balance and the centres load as the screen opens; each tells its failure.
        AppRun.failsOffline(() -> {
            wallet = (Activity_Wallet) AppRun.drawer(R.id.nav_wallet);
            // Offline, the balance request and the centres request each show their own toast, so
            // exactly two are expected.
            AppRun.until(wallet, () -> ShadowToast.shownToastCount() == 2, 10000);
        });
        assertEquals(2, ShadowToast.shownToastCount());
        wallet.findViewById(R.id.btn_irbid).performClick();
        // The centres never loaded, so filtering by a city leaves the list empty.
        assertEquals(0, ((RecyclerView) wallet.findViewById(R.id.rcvCenters)).getAdapter().getItemCount());
    }

    @Test
    public void topUpWithCardCodeOncePerTenSeconds() {
        double before = number(balance());
        TextView code = find(R.id.editTextTextPassword);
        // Eight digits are too few for a card code and give the msg_enter_card_number toast.
        code.setText("4444 5555");
        find(R.id.btn_appplyCard).performClick();
        toast(wallet.getString(R.string.msg_enter_card_number));

        code.setText("444455556666");
        // Twelve digits are regrouped as you type into three blocks of four, joined by dashes.
        assertEquals("4444-5555-6666", code.getText().toString());
        find(R.id.btn_appplyCard).performClick();
        toast(wallet.getString(R.string.payment_c_added));
        // A valid code adds 10 to the balance read before the top-up.
        AppRun.until(wallet, () -> number(balance()) == before + 10, 5000);
        assertEquals(before + 10, number(balance()), 0.001);

        // Applying again right after a success is stopped by the spam_protection toast.
        find(R.id.btn_appplyCard).performClick();
        toast(wallet.getString(R.string.spam_protection));

        // The driver leaves the screen before the next code's answer arrives.
        ActivityController<Activity_Wallet> left =
                Robolectric.buildActivity(Activity_Wallet.class, wallet.getIntent()).setup();
        // The page of a second wallet instance, which is built to be left while its request is
        // still open.
        View page = left.get().walletFragment.getView();
        ((TextView) page.findViewById(R.id.editTextTextPassword)).setText("111122223333");
        page.findViewById(R.id.btn_appplyCard).performClick();
        left.get().onBackPressed();
        // Destroying the screen before the answer arrives must not lose it: the success toast
        // still appears afterwards.
        left.pause().stop().destroy();
        toast(wallet.getString(R.string.payment_c_added));
    }

    @Test
    public void transferOnlyFromASalesAccount() {
        // Account 102 is not a sales account, so the transfer section stays hidden.
        assertEquals(View.GONE, wallet.findViewById(R.id.ConstSaller).getVisibility());

        AppRun.signIn("770000104", "secret7");
        wallet = (Activity_Wallet) AppRun.drawer(R.id.nav_wallet);
        double before = number(balance());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ConstSaller).getVisibility());
        find(R.id.btn_apply_send).performClick();
        // Sending with no number prompts for a phone number first.
        toast(wallet.getString(R.string.text_hint_enter_PhoneNumber));

        ((TextView) wallet.findViewById(R.id.txt_number)).setText("791234567");
        // Sending offline fails, and so does confirming offline. After each failure the flow
        // starts again from the send button.
        AppRun.failsOffline(() -> find(R.id.btn_apply_send).performClick());
        find(R.id.btn_apply_send).performClick();
        Dialog confirm = dialog(R.id.btnConfirmPositive);
        AppRun.failsOffline(() -> confirm.findViewById(R.id.btnConfirmPositive).performClick());
        find(R.id.btn_apply_send).performClick();
        dialog(R.id.btnConfirmPositive).findViewById(R.id.btnConfirmPositive).performClick();
        toast(wallet.getString(R.string.payment_c_added));
        // A completed transfer takes 4.5 off the sales account's balance.
        AppRun.until(wallet, () -> number(balance()) == before - 4.5, 5000);
        assertEquals(before - 4.5, number(balance()), 0.001);
    }

    @Test
    public void askSalesToRecharge() {
        // Clears the log so that only the lines logged by this click are checked.
        ShadowLog.clear();
        find(R.id.btnsales).performClick();
        assertTrue(ShadowLog.getLogsForTag("Freshchat").stream()
                .anyMatch(log -> log.msg.equals("identifyUser 102 null")));
        assertTrue(ShadowLog.getLogsForTag("Freshchat").stream()
                .anyMatch(log -> log.msg.startsWith("sendMessage") && log.msg.contains("أريد شحن حسابي 102")));
        assertTrue(ShadowLog.getLogsForTag("Freshchat").stream()
                .anyMatch(log -> log.msg.equals("showConversations")));
    }

    @Test
    public void addMoneyAsksForACard() {
        balance();
        // The first click only opens the amount panel. The second click, with 0 entered, asks for
        // a credit card.
        find(R.id.tvSubmitWalletAmount).performClick();
        assertEquals(View.VISIBLE, find(R.id.llSubmitWalletAmount).getVisibility());
        ((TextView) find(R.id.etWalletAmount)).setText("0");
        find(R.id.tvSubmitWalletAmount).performClick();
        assertEquals(wallet.getString(R.string.msg_plz_add_credit_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shippingCentresFilterAndNavigate() {
        wallet = (Activity_Wallet) AppRun.map(R.id.btnShippingCenters);
        // Opening from the map's shipping centres button lands on the pager's second page, index
        // 1.
        assertEquals(1, wallet.walletPager.getCurrentItem());
        RecyclerView list = wallet.findViewById(R.id.rcvCenters);
        AppRun.until(wallet, () -> list.getAdapter().getItemCount() == 3, 10000);
        assertEquals(3, list.getAdapter().getItemCount());

        wallet.findViewById(R.id.btn_irbid).performClick();
        // The Irbid filter keeps one of the three centres.
        AppRun.until(wallet, () -> list.getChildCount() == 1, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("University street kiosk",
                ((TextView) list.getChildAt(0).findViewById(R.id.TitleCenter)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_dirction).performClick();
        Intent chooser = shadowOf(wallet).getNextStartedActivity();
        // The direction button starts a chooser, and the navigation intent it wraps carries the
        // centre's coordinates.
        Intent maps = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=32.5568,35.8469", maps.getDataString());
    }

    @Test
    public void paymentScreenUsedCardAndAmountPanel() {
        // The payment screen must fail visibly when it starts with the network down.
        AppRun.failsOffline(() -> AppRun.start(PaymentActivity.class));
        PaymentActivity payment = AppRun.start(PaymentActivity.class);
        TextView amount = payment.findViewById(R.id.tvWalletAmount);
        AppRun.until(payment, () -> amount.getText().toString().endsWith("JOD"), 10000);
        ((TextView) payment.findViewById(R.id.editTextTextPassword)).setText("777788889999");
        payment.findViewById(R.id.btn_appplyCard).performClick();
        // This card code is refused with the error_code_460 text.
        String refused = payment.getString(R.string.error_code_460);
        AppRun.until(payment, () -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        payment.findViewById(R.id.tvSubmitWalletAmount).performClick();
        payment.findViewById(R.id.tvSubmitWalletAmount).performClick();
        assertEquals(payment.getString(R.string.msg_plz_add_credit_card), ShadowToast.getTextOfLatestToast());
        // The first back press only closes the amount panel. The second one finishes the screen.
        payment.onBackPressed();
        assertEquals(View.GONE, payment.findViewById(R.id.llSubmitWalletAmount).getVisibility());
        assertTrue(!payment.isFinishing());
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
    }
}
