/*
 * Shows a screen with one button that opens a channel's telegram.me web link through an
 * ACTION_VIEW intent, so any app registered for such links can handle it. onCreate sets up the
 * layout and toolbar and makes the activity the button's click listener, and onClick passes the
 * channel name to openTelegram. The GPS and connectivity callbacks show or dismiss the dialogs
 * provided by BaseActivity, and the approval callbacks do nothing here.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.zaincar.partner.R;

public class Activity_telegram extends BaseActivity {
    MyFontButton btnGoTelegram;


    @Override
    public void onNavigationClicked() {
        onBackPressed();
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
    public void onProviderApproved() {

    }

    @Override
    public void onProviderDeclined() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telegram);
        initToolbar();
        setToolbarTitle("Example Telegram");

        btnGoTelegram = (MyFontButton) findViewById(R.id.btn_gotelegram);

        btnGoTelegram.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gotelegram:
                try {
                    openTelegram("examplechannel"); //without '@'
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    void openTelegram(String id) {
        try {
            // The id is appended directly after the host path, so it must be the bare channel
            // name; a leading '@' would become part of the path.
            Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/" + id));
            startActivity(telegram);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
