/*
 * Contact screen that offers three ways to reach support: dialing the admin phone stored in the
 * session, opening Freshchat conversations, and opening Facebook Messenger with a web fallback.
 * onCreate binds the views and sends all their clicks to onClick. It then fills the two fields
 * through populateContactInfo, and when the session holds a chat external id it identifies the
 * user to Freshchat. Connectivity and GPS changes show or dismiss the base activity's dialogs, and
 * provider approval switches the driver online or offline.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.freshchat.consumer.sdk.Freshchat;
import com.zaincar.partner.R;


public class ContactUsActivity extends BaseActivity {
    private MyFontEdittextView adminEmailField, adminPhoneField;
    private MyFontTextView thankYouText;
    private LinearLayout messengerLayout;
    private MyFontButton liveChatButton;

    /**
     * Opens the dialer with the given number.
     */
    private void dialPhone(String phoneNo) {
        // TextUtils.isEmpty treats null as empty, so a missing number opens nothing.
        if (!TextUtils.isEmpty(phoneNo)) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user must place the
            // call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNo));
            startActivity(intent);
        }
    }

    /**
     * Opens the Freshchat conversations screen.
     */
    private void openLiveChat(String str) {
        try {
            // Any exception from Freshchat is printed and swallowed, so the screen stays open if
            // the chat cannot be shown.
            Freshchat.showConversations(getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens Messenger, falling back to the Facebook web page.
     */
    private void openMessenger(String userId) {
        try {
            // If no installed app handles the fb-messenger scheme, startActivity throws and the
            // catch opens the web page instead.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb-messenger://user/" + userId));
            startActivity(intent);
        } catch (Exception e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/" + userId));
            // This fallback is not guarded here, so a failure propagates to the caller; onClick
            // wraps the call in its own try.
            startActivity(browserIntent);
        }

    }

    /**
     * Sets the contact values on the views.
     */
    private void populateContactInfo() {
        adminEmailField.setText(session.getAdminPhone());
        adminPhoneField.setText(getResources().getString(R.string.enter_Live_Chat));
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
        // The internet dialog is shown while offline and dismissed as soon as connectivity
        // returns.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsStateChanged(boolean isEnable) {
        if (isEnable) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // Each view id maps to one action: the email field dials the admin phone, the phone field
        // and the live chat button open Freshchat, and the messenger row opens Messenger. Unknown
        // ids do nothing.
        switch (view.getId()) {
            case R.id.btn_golivechat:
                try {
                    openLiveChat("awe");
                } catch (Exception e) {

                }
                break;
            case R.id.etAdminEmail:
                dialPhone(session.getAdminPhone());
                break;
            case R.id.etAdminPhoneNo:
                openLiveChat(session.getAdminPhone());
                break;
            case R.id.etMessangerFb:
                try {
                    openMessenger("000000000000000");
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_contact_us));
        adminEmailField = (MyFontEdittextView) findViewById(R.id.etAdminEmail);
        messengerLayout = (LinearLayout) findViewById(R.id.etMessangerFb);
        thankYouText = (MyFontTextView) findViewById(R.id.tvThankYouFor);
        adminPhoneField = (MyFontEdittextView) findViewById(R.id.etAdminPhoneNo);
        liveChatButton = (MyFontButton) findViewById(R.id.btn_golivechat);
        // Every clickable view registers this activity, so all their taps go through onClick.
        liveChatButton.setOnClickListener(this);
        thankYouText.setText(getString(R.string.txt_contact_us));
        adminEmailField.setOnClickListener(this);
        adminPhoneField.setOnClickListener(this);
        messengerLayout.setOnClickListener(this);

        populateContactInfo();
        try {
            // Freshchat is identified only when an external id exists. Any SDK exception is
            // printed rather than stopping onCreate.
            if (null != session.getChatExternalId()) {
                Freshchat.getInstance(getApplicationContext()).identifyUser(session.getChatExternalId(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProviderApproved() {
        // Approval by the base activity's flow puts the driver online even from this screen.
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

}
