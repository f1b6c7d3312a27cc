/*
 * Shows a web page inside the app. onCreate sets up the toolbar and a WebView with JavaScript
 * enabled and a default WebViewClient. loadPageFromIntent then picks the page and the toolbar
 * title from the integer extra "webview".
 */
package com.jalnoria.eber.driver.newdesign;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoria.eber.driver.BaseActivity;
import com.zaincar.partner.R;

public class ActivityWebView extends BaseActivity {

    private WebView webView;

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
        onBackPressed();
    }

    @Override
    public void onGpsStateChanged(boolean state) {
        if (state) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStateChanged(boolean isAvailable) {
        if (isAvailable) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webvuew);

        initToolbar();
        webView = (WebView) findViewById(R.id.webviewActivity);
        // Setting a plain WebViewClient makes link navigation load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());

        // Enable JavaScript for the web content
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The FAQ title is the default and stays when no page is picked.
        setToolbarTitle(getResources().getString(R.string.txt_menu_FAQ));
        loadPageFromIntent();
    }

    private void loadPageFromIntent() {
        if (getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when the key is missing. Any value other than 1 or 2 matches
            // no case, so nothing loads.
            int webviewValue = getIntent().getExtras().getInt("webview");
            switch (webviewValue) {
                // A value of 1 loads the blog under the notification title, and 2 loads the FAQ
                // page under the FAQ title.
                case 1:
                    setToolbarTitle(getResources().getString(R.string.text_notificen));
                    webView.loadUrl("https://partner.example/blog");
                    break;
                case 2:
                    setToolbarTitle(getResources().getString(R.string.txt_menu_FAQ));
                    webView.loadUrl("https://partner.example/faq");
                    break;
            }
        }
    }
}
