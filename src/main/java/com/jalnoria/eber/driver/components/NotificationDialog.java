/*
 * Shows a message in a full-width, non-cancelable dialog with one close button and no dimming
 * behind it; the button calls onCloseClick.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.partner.R;

public abstract class NotificationDialog extends Dialog implements
        View.OnClickListener {


    private MyFontButton btnClose;
    private MyFontTextView tvMessage;

    public NotificationDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notification_window);
        tvMessage = (MyFontTextView) findViewById(R.id.tvNotifyMessage);
        btnClose = (MyFontButton) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        tvMessage.setText(message);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // A dim amount of 0 leaves the screen behind the dialog fully visible.
        getWindow().setDimAmount(0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public abstract void onCloseClick();

    @Override
    public void onClick(View v) {
        // The dialog does not dismiss itself; onCloseClick must do that, or the dialog stays open,
        // since it cannot be cancelled.
        onCloseClick();
    }
}
