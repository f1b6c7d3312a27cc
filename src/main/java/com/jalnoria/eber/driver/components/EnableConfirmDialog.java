/*
 * Shows a non-cancelable, full-width confirm dialog with a caller-supplied message and two buttons
 * with caller-supplied labels. A click dismisses the dialog and then calls the matching abstract
 * callback, so a subclass supplies both actions. When the message equals the internet-enable
 * string, a loading label is also shown and counts down for thirty seconds.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.partner.R;

public abstract class EnableConfirmDialog extends Dialog implements
        View.OnClickListener {

    private MyFontButton btnDisable, btnEnable;
    private MyFontTextView tvMessage,tvLoading;

    public EnableConfirmDialog(Context context, CharSequence message,
                               String btnDisableName, String btnEnableName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_enable);
        tvMessage = (MyFontTextView) findViewById(R.id.tvDialogMessageEnable);
        tvLoading = (MyFontTextView)findViewById(R.id.tvLoading);
        btnDisable = (MyFontButton) findViewById(R.id.btnDisable);
        btnDisable.setText(btnDisableName);
        btnEnable = (MyFontButton) findViewById(R.id.btnEnable);
        btnEnable.setText(btnEnableName);

        tvMessage.setText(message);
        btnDisable.setOnClickListener(this);
        btnEnable.setOnClickListener(this);

        // The window is stretched to the screen width and given a transparent background, so the
        // layout's own shape is what shows.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The loading label starts hidden and is revealed only by the exact text match below; any
        // other message, even one that differs by a single space, leaves it hidden.
        tvLoading.setVisibility(View.GONE);
        if(tvMessage.getText().toString().equals(context.getString(R.string.msg_internet_enable))){
            tvLoading.setVisibility(View.VISIBLE);
            // counts down the seconds shown in the loading label
            new CountDownTimer(30000,1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction; for example, 15400 ms left shows 15.
                    tvLoading.setText(String.valueOf(millisUntilFinished/1000));
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
        // Back presses and outside taps are ignored, so one of the two buttons is the only way to
        // close the dialog.
        setCancelable(false);
    }



    public abstract void onDisableClick();

    public abstract void onEnableClick();

    @Override
    public void onClick(View v) {
        // Each branch dismisses before calling its callback, so the dialog is already closed when
        // the callback runs.
        switch (v.getId()) {
            case R.id.btnDisable:
                dismiss();
                onDisableClick();
                break;

            case R.id.btnEnable:
                dismiss();
                onEnableClick();
                break;
        }
    }
}
