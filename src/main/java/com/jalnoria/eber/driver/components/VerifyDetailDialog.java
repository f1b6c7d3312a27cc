/*
 * Collects verification input for email, phone or both in a non-cancelable, full-width dialog. The
 * two flags reveal the matching fields. The Verify button passes both EditTexts to onVerifyClick,
 * and Cancel calls onCancelClick; neither button closes the dialog.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zaincar.partner.R;

public abstract class VerifyDetailDialog extends Dialog implements View.OnClickListener {

    private MyFontButton btnVerify, btnCancel;
    private EditText etEmailVerify, etSMSVerify;

    public VerifyDetailDialog(Context context, boolean isNeedToShowEmail,
                              boolean isNeedToShowPhone) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_detail);
        etEmailVerify = (EditText) findViewById(R.id.etEmailVerify);
        etSMSVerify = (EditText) findViewById(R.id.etSMSVerify);
        btnVerify = (MyFontButton) findViewById(R.id.btnVerify);
        btnCancel = (MyFontButton) findViewById(R.id.btnVerifyCancel);
        btnVerify.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // A false flag leaves the field with whatever visibility the layout gives it; this code
        // only ever turns fields on.
        if (isNeedToShowEmail) {
            etEmailVerify.setVisibility(View.VISIBLE);
        }
        if (isNeedToShowPhone) {
            etSMSVerify.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public abstract void onCancelClick();

    public abstract void onVerifyClick(EditText etEmail, EditText etPhoneNumber);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVerify:
                // Both fields go to the callback even when one is hidden, so the callback must use
                // the same flags to know which one to read.
                onVerifyClick(etEmailVerify, etSMSVerify);
                break;

            case R.id.btnVerifyCancel:
                onCancelClick();
                break;
        }
    }

}
