/*
 * Shows a full-width, title-less confirmation dialog built from one layout, with a title, a
 * message and up to two buttons. A null or empty negative text hides the right button and leaves
 * it without a listener, so only the left one can be pressed. onClick dispatches on the view id to
 * the subclass's onPositiveClick or onNegativeClick and never dismisses the dialog itself.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.partner.R;

/**
 * Two-button confirmation with a title and a message. The positive button is the left one; an
 * empty negative text hides the right one. Subclasses supply the button actions and dismiss the
 * dialog themselves.
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Public so owners can restyle or disable the positive button after construction; the negative
     * button is only reached through onClick.
     */
    public MyFontButton leftButton;
    private MyFontButton rightButton;

    public ConfirmDialog(Context context, String title, String message,
                         String positiveText, String negativeText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_confirm);
        MyAppTitleFontTextView tvTitle = findViewById(R.id.tvConfirmTitle);
        MyFontTextView tvMessage = findViewById(R.id.tvConfirmMessage);
        leftButton = findViewById(R.id.btnConfirmPositive);
        rightButton = findViewById(R.id.btnConfirmNegative);
        tvTitle.setText(title);
        tvMessage.setText(message);
        leftButton.setText(positiveText);
        leftButton.setOnClickListener(this);
        // TextUtils.isEmpty is true for both null and "", so either value gives a one-button
        // dialog.
        if (TextUtils.isEmpty(negativeText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(negativeText);
            rightButton.setOnClickListener(this);
        }

        // Width is widened to MATCH_PARENT and the window background made transparent, so the
        // layout's own card shape shows edge to edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();

    @Override
    public void onClick(View v) {
        // Only the two button ids are matched; any other view that routes here does nothing.
        switch (v.getId()) {
            case R.id.btnConfirmPositive:
                onPositiveClick();
                break;

            case R.id.btnConfirmNegative:
                onNegativeClick();
                break;
        }
    }
}
