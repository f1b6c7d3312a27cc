/*
 * Start screen offering sign-in, registration and a language choice, plus a line of text whose two
 * underlined parts open the terms or privacy page in a WebViewDialog. onCreate connects the shared
 * socket, checks Google Play services and fills the version label and linked text. It also opens
 * the permissions screen while the session has not recorded a permissions request. Clicks arrive
 * through onClick for the three text views and through ClickableSpan objects for the links.
 * onResume registers this screen for approval and connectivity callbacks.
 */
package com.jalnoria.eber.driver;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.WebViewDialog;
import com.jalnoria.eber.driver.utils.AppConfig;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.SocketManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zaincar.partner.R;

/**
 * Main screen where the user can register or sign in, change language and see terms and conditions.
 */
public class MainActivity extends BaseActivity {

    private MyFontTextView versionText, signInText, registerText;
    private TextView connectingText;
    private LanguageDialog languageDialog;
    private WebViewDialog termsDialog;

    private void checkGooglePlayServices() {
        int status;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                .getInstance();
        status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // A fixable Play services problem shows the library's resolution dialog with request code
        // 12. An unfixable one is logged and closes this screen.
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(MainActivity.this, status, 12)
                        .show();
            } else {
                AppLogger.log("Google Play Service", "This device is not supported.");
                finish();
            }
        }
    }

    /**
     * The reference is cleared only when the dialog was showing, which lets a later
     * showTermsDialog build a fresh one.
     */
    private void dismissTermsDialog() {

        if (termsDialog != null) {
            if (termsDialog.isShowing()) {
                termsDialog.dismiss();
                termsDialog = null;
            }
        }

    }

    private void showLanguageDialog() {
        // Returns early while a language dialog is already visible, so taps never stack dialogs.
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }

        languageDialog = new LanguageDialog(MainActivity.this) {
            @Override
            public void onLanguageSelected(String language, String code) {
                // Picking a different language stores the code, closes every activity in the task
                // and reopens the splash screen so the interface is rebuilt. Picking the current
                // code only closes the dialog.
                if (!TextUtils.equals(session.getLanguageCode(), code)) {
                    session.setLanguageCode(code);
                    finishAffinity();
                    openSplash();
                }
                dismiss();
            }
        };
        languageDialog.show();

    }

    private void showTermsDialog(String url) {
        // Skips when a terms dialog is already up or the activity is finishing, so at most one
        // dialog is shown and none on a closing window.
        if ((termsDialog != null && termsDialog.isShowing()) || isFinishing()) {
            return;
        }

        termsDialog = new WebViewDialog(MainActivity.this, url) {
            @Override
            public void onCloseClick() {
                dismissTermsDialog();
            }
        };
        termsDialog.show();

    }

    /**
     * Approval callbacks hand straight to goOnline and goOffline.
     */
    @Override
    public void onProviderApproved() {
        goOnline();
    }

    @Override
    public void onProviderDeclined() {
        goOffline();
    }

    @Override
    public void onNavigationClicked() {

    }

    @Override
    public void onGpsStateChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvSingIn: {
                openSignIn();
                break;
            }
            case R.id.tvRegister: {
                openRegister();
                break;
            }
            case R.id.tvChangeLanguage: {
                showLanguageDialog();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SocketManager.getInstance().connectSocket();
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        signInText = (MyFontTextView) findViewById(R.id.tvSingIn);
        registerText = (MyFontTextView) findViewById(R.id.tvRegister);
        connectingText = (TextView) findViewById(R.id.by_connecting);
        registerText.setOnClickListener(this);
        signInText.setOnClickListener(this);

        findViewById(R.id.tvChangeLanguage).setOnClickListener(this);

        checkGooglePlayServices();
        versionText.setText(getResources().getString(R.string.text_version, getAppVersionName()));
        SpannableString spanTxt = new SpannableString(getString(R.string.text_trems_and_condition_main2));
        ClickableSpan termsAndConditionsSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                showTermsDialog(AppConfig.TERMS_URL);
            }

        };

        ClickableSpan policySpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                showTermsDialog(AppConfig.PRIVACY_URL);
            }

        };
        // The spans use fixed character ranges 59 to 77 and 82 to 96 of the resource string. Each
        // translation must therefore be at least 96 characters long or setSpan throws, and the
        // links cover whatever text falls at those offsets.
        spanTxt.setSpan(termsAndConditionsSpan, 59, 77, 0);
        spanTxt.setSpan(policySpan, 82, 96, 0);
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLUE), 59, 77, 0);
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLUE), 82, 96, 0);
        spanTxt.setSpan(new UnderlineSpan(), 59, 77, 0);
        spanTxt.setSpan(new UnderlineSpan(), 82, 96, 0);
        // The ClickableSpan objects receive taps only with LinkMovementMethod set on the text
        // view.
        connectingText.setMovementMethod(LinkMovementMethod.getInstance());
        connectingText.setText(spanTxt, TextView.BufferType.SPANNABLE);
        connectingText.setSelected(true);

        // The permissions screen opens only until the session records that permissions were
        // requested.
        if (!session.isPermissionsRequested()) {
            openPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectivityListener(this);
    }
}
