/*
 * Loads the given URL in a full-size, undimmed dialog with a close icon that calls onCloseClick;
 * the dialog does not dismiss itself.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zaincar.partner.R;

public abstract class WebViewDialog extends Dialog implements View.OnClickListener{
    private WebView webViews;
    private ImageView btnClose;

    public WebViewDialog(Context context, String webUrl) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_zain);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setDimAmount(0);
        webViews=(WebView)findViewById(R.id.webViews);
        btnClose=(ImageView)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        // With a plain WebViewClient set, links the page opens load inside this WebView instead of
        // being handed to another app.
        webViews.setWebViewClient(new WebViewClient());
        // The page starts loading in the constructor, before the dialog is shown.
        webViews.loadUrl(webUrl);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        configure();
    }

    private void configure() {

    }

    public abstract void onCloseClick();


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnClose:
                onCloseClick();
                break;
        }
    }
}
