/*
 * Signs in one driver before each test, opens a single information screen, and checks what it
 * shows or what it starts: the referral code, credit and share intent, the support contacts that
 * chat, dial or open a messenger, the web pages loaded for FAQ and blog, the news list and one
 * news item, the service types list, and the partner portal link. The intents are read from the
 * queue of started activities kept by Robolectric's activity shadow, and waits go through
 * AppRun.until, because data from the backend arrives after a screen opens.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jalnoria.eber.driver.newdesign.ActivityWebView;
import com.jalnoria.eber.driver.newdesign.Activity_service_managment;
import com.zaincar.partner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's information screens, for driver 1303 (Nour). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Runs before every test, so each screen below is opened under this driver's session.
     */
    @Before
    public void signIn() {
        AppRun.signIn("771303303", "secret5");
    }

    /**
     * Casts to TextView, so an id that belongs to another kind of view fails with
     * ClassCastException rather than returning text.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void referralCreditAndShare() {
        Activity referral = AppRun.drawer(R.id.nav_referral);
        assertEquals("NOUR1303", text(referral, R.id.tvUserReferralCode));
        // The credit comes from the backend after the screen opens, so the test waits for it; the
        // wait's result is ignored and the next line reports the text actually shown.
        AppRun.until(referral, () -> text(referral, R.id.tvUserReferralCradit).equals("3.0 JOD"), 10000);
        assertEquals("3.0 JOD", text(referral, R.id.tvUserReferralCradit));
        referral.findViewById(R.id.btnShareReferralCode).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does, so
        // the action and text are checked on the inner one.
        Intent share = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("My referral code is NOUR1303"));
    }

    @Test
    public void contactSupportChatDialMessenger() {
        Activity contact = AppRun.drawer(R.id.nav_help);
        // Clears older log lines so that the anyMatch below can only find the call made by this
        // click.
        ShadowLog.clear();
        contact.findViewById(R.id.btn_golivechat).performClick();
        assertTrue(ShadowLog.getLogsForTag("Freshchat").stream().anyMatch(l -> l.msg.equals("showConversations")));
        assertEquals("790000000", text(contact, R.id.etAdminEmail));
        // Tapping the number field starts ACTION_DIAL with a tel: URI, which opens the dialer
        // without placing a call.
        contact.findViewById(R.id.etAdminEmail).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:790000000", dial.getDataString());
        contact.findViewById(R.id.etMessangerFb).performClick();
        assertEquals("fb-messenger://user/000000000000000", shadowOf(contact).getNextStartedActivity().getDataString());

        ((ContactUsActivity) contact).session.putAdminPhone("");
        // The admin phone was emptied just above, so the tap must start nothing; the earlier
        // intents are already taken off the queue, which leaves it null.
        contact.findViewById(R.id.etAdminEmail).performClick();
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    @Test
    public void telegramChannel() {
        Activity telegram = AppRun.map(R.id.btnTelegram);
        telegram.findViewById(R.id.btn_gotelegram).performClick();
        assertEquals("http://telegram.me/examplechannel", shadowOf(telegram).getNextStartedActivity().getDataString());
    }

    @Test
    public void faqAndBlogPages() {
        // Both pages are the same ActivityWebView class, and only the URL it loads tells them
        // apart.
        ActivityWebView faq = (ActivityWebView) AppRun.drawer(R.id.nav_faq);
        assertEquals("https://partner.example/faq",
                shadowOf((WebView) faq.findViewById(R.id.webviewActivity)).getLastLoadedUrl());
        ActivityWebView blog = (ActivityWebView) AppRun.drawer(R.id.nav_notificen);
        assertEquals("https://partner.example/blog",
                shadowOf((WebView) blog.findViewById(R.id.webviewActivity)).getLastLoadedUrl());
    }

    @Test
    public void newsListAndDetails() {
        Activity news = AppRun.drawer(R.id.nav_news);
        RecyclerView list = news.findViewById(R.id.rcvWalletData);
        // Waits for both rows to be laid out as child views, because tapping row 1 needs that
        // row's view; getItemCount then shows the adapter holds exactly those two.
        AppRun.until(news, () -> list.getChildCount() == 2, 10000);
        assertEquals(2, list.getAdapter().getItemCount());
        AppRun.tapRow(list, 1);
        Activity details = AppRun.next(news);
        assertEquals("Points double on Fridays", text(details, R.id.txt_title_dea));
        // The body is loaded as HTML data and not from a URL, so it is checked with
        // getLastLoadData.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadData().data
                .contains("Every trip finished on a Friday"));
    }

    @Test
    public void newsListWithTheNetworkDown() {
        // Only opening the list is exercised, inside AppRun.failsOffline; this test makes no
        // assertion of its own.
        AppRun.failsOffline(() -> AppRun.drawer(R.id.nav_news));
    }

    @Test
    public void serviceTypes() {
        Activity_service_managment types = (Activity_service_managment) AppRun.drawer(R.id.service_managemnt);
        RecyclerView list = types.findViewById(R.id.rc_services);
        AppRun.until(types, () -> list.getChildCount() == 2, 10000);
        // The rows' texts are joined into one string, which also serves as the assertion message
        // when a name is missing.
        String shown = AppRun.texts(list, new StringBuilder()).toString();
        assertTrue(shown, shown.contains("Economy") && shown.contains("Seven seats"));
        types.findViewById(R.id.btn_next).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerPortal() {
        MainDrawerActivity main = AppRun.start(MainDrawerActivity.class);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The selection handler is called directly instead of through AppRun.drawer, because this
        // item starts a view intent for a link and no screen of the app.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_zn));
        Intent portal = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://partner-portal.example/", portal.getDataString());
    }
}
