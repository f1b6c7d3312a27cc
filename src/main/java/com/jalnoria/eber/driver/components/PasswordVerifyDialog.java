/*
 * Asks the user for one text value, normally a password, in a non-cancelable, full-width dialog
 * with a title, a hint, two buttons and a forgot-password link. The caller's flag and title choose
 * the input type. Button taps and the keyboard's Done action go to abstract callbacks, and the
 * confirm path receives the EditText itself, so the subclass reads and checks its text. None of
 * these paths dismisses the dialog, so closing it is left to the callbacks.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zaincar.partner.R;

public abstract class PasswordVerifyDialog extends Dialog
        implements View.OnClickListener, TextView.OnEditorActionListener {
    private MyFontButton btnDisable, btnEnable;
    private EditText etPassword;
    private MyFontTextView tvForgotPasswordView;
    private MyAppTitleFontTextView tvTitle;
    private TextInputLayout tilPassword;

    public PasswordVerifyDialog(Context context, String title, String buttonEnableName,
                                String buttonDisableName, String hint, boolean isPassword) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_account);
        etPassword = (EditText) findViewById(R.id.etCurrentPassword);
        btnDisable = (MyFontButton) findViewById(R.id.btnDisablePassword);
        btnEnable = (MyFontButton) findViewById(R.id.btnEnablePassword);
        tvTitle = (MyAppTitleFontTextView) findViewById(R.id.tvDialogMessageEnable);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        tvTitle.setText(title);
        btnDisable.setOnClickListener(this);
        btnEnable.setOnClickListener(this);
        btnDisable.setText(buttonDisableName);
        btnEnable.setText(buttonEnableName);
        etPassword.setOnEditorActionListener(this);
        etPassword.setHint(hint);
        // The forgot-password link shares this dialog's click handler.
        tvForgotPasswordView= findViewById(R.id.tvProfileForgotPassword);
        tvForgotPasswordView.setOnClickListener(this);
        // When isPassword is true, the end icon is removed and the input type becomes text with the
        // email-address variation.
        if (isPassword) {
            tilPassword.setEndIconMode(TextInputLayout.END_ICON_NONE);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // This runs after the isPassword branch, so when the title matches the forgot-password
        // string, the numeric type replaces any type set above. The comparison is on the whole
        // string.
        if (context.getResources().getString(R.string.text_forgot_password).equals(title)){
            setNumberInput();
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public void setNumberInput() {
        // Number class with the decimal flag, so the keyboard offers digits and a decimal point
        // only.
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

    }

    public abstract void onDisableClick();
    public abstract void onForgotPasswordClick();

    public abstract void onEnableClick(EditText etPassword);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDisablePassword:
                onDisableClick();
                break;

            case R.id.btnEnablePassword:
                // The field itself is passed rather than its text, so the callback can also set or
                // clear an error on it.
                onEnableClick(etPassword);
                break;
            case R.id.tvProfileForgotPassword:
                onForgotPasswordClick();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done from this field counts; Next or any other action returns false, so the system
        // handles it as usual.
        if (v.getId() == R.id.etCurrentPassword && actionId == EditorInfo.IME_ACTION_DONE) {
            onEnableClick(etPassword);
            // Returning true marks the action as consumed.
            return true;
        }
        return false;
    }
}
