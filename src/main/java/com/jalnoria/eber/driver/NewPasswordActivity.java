/*
 * Lets a user set a new password by typing it twice, checking both entries on the device and then
 * posting the password to the reset-password endpoint. The request also carries the phone number,
 * the country code and two tokens taken from the launching intent. onCreate reads the intent
 * extras and binds the views before the update button gets its listener, so onClick always finds
 * them set. A progress dialog opens before the asynchronous call, and the Retrofit callbacks close
 * it. On success the screen calls openMain and toasts the server's message.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.api.ApiClient;
import com.jalnoria.eber.driver.api.ProviderApi;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.zaincar.partner.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordActivity extends BaseActivity {
	private MyFontEdittextView newPasswordView, confirmPasswordView;

	private String phone;
	private String tokenFirebase;
	private String countryPhoneCode;private String token;

	/**
	 * Reads the four extras once. If the intent has no extras, every field stays null, and
	 * JSONObject.put with a null value leaves that key out of the request body.
	 */
	private void readIntentExtras() {
		if (getIntent().getExtras() != null) {
			phone = getIntent().getExtras().getString("phone");
			countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
			tokenFirebase = getIntent().getExtras().getString("TokenFirebase");
			token = getIntent().getExtras().getString("token");
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, builds the JSON body and enqueues the call. The
	 * method returns before any result arrives, so the dialog can only be hidden inside the
	 * callbacks below.
	 */
	private void updatePassword(String tokenFirebase, String countryPhoneCode, String phone, String password) {

		AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
		try {
			object.put("TokenFirebase", tokenFirebase);
			object.put("token", token);
			object.put("phone", phone);
			object.put("country_phone_code", countryPhoneCode);
			object.put("password", password);

			ApiClient.getRetrofit().create(ProviderApi.class)
					.resetPassword(ApiClient.createJsonBody(object)).enqueue(new Callback<IsSuccessResponse>() {
				@Override
				public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
					// responseChecker first decides whether the HTTP response is usable. Only
					// after that is the body's own success flag read.
					if (responseChecker.isResponseSuccessful(response)) {
						if (response.body().isSuccess()) {

							openMain();
							AppUtils.showToast(response.body().getMessage(), NewPasswordActivity.this);
							AppUtils.hideProgressDialog();
						}
						else {
							AppUtils.hideProgressDialog();
							// The server reports a failure as an error code, and AppUtils turns
							// that code into the toast text.
							AppUtils.showErrorToast(response.body().getErrorCode(),
									NewPasswordActivity.this);
						}
					}
				}

				@Override
				public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
					// Covers transport or parsing failures: the dialog is closed, a network error
					// is shown and the throwable is logged.
					AppUtils.hideProgressAndShowNetworkError(NewPasswordActivity.this);
					AppLogger.handleException(NewPasswordActivity.class.getSimpleName(), t);
				}
			});
		} catch (JSONException e) {
			AppLogger.handleException("SignInActivity", e);
		}
	}

	@Override
	public void onProviderApproved() {

	}

	@Override
	public void onProviderDeclined() {

	}

	@Override
	public void onNavigationClicked() {
		toggleKeyboard();
		onBackPressed();
	}

	@Override
	public void onGpsStateChanged(boolean isGpsOn) {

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
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.btnUpdatePassword:
				if (validatePasswords(newPasswordView, confirmPasswordView)) {
					// Sends the trimmed confirm field. Validation has just shown that it equals
					// the trimmed new-password field, so either value would give the same text.
					updatePassword(tokenFirebase,countryPhoneCode,phone,confirmPasswordView.getText().toString().trim());

				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);
		// Extras are read before the listener is attached, so the fields are already filled when
		// the first click calls updatePassword.
		readIntentExtras();
		confirmPasswordView = (MyFontEdittextView) findViewById(R.id.etConfirmPassword);
		newPasswordView = (MyFontEdittextView) findViewById(R.id.etNewPassword);
		findViewById(R.id.btnUpdatePassword).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity again as the approval and connectivity listener each time it
		// resumes.
		setApprovalListener(this);
		setConnectivityListener(this);
	}

	/**
	 * Runs three checks in order and stops at the first failure: the new password is not empty,
	 * the confirm field is not empty, and the two trimmed values are equal. The error is set on
	 * the failing field, and the method returns true only if no error was set. For example, "abc "
	 * and "abc" both trim to "abc" and pass. "abc" and "abd" put the mismatch error on the confirm
	 * field without moving focus.
	 */
	protected boolean validatePasswords(EditText newPasswordEdittext, EditText confirmPasswordEdittext) {
		String newPassword, confirmPassword;

		newPassword = newPasswordEdittext.getText().toString().trim();
		confirmPassword = confirmPasswordEdittext.getText().toString().trim();

		String error = null;
		if (TextUtils.isEmpty(newPassword)) {
			error = getString(R.string.msg_enter_password);
			newPasswordEdittext.requestFocus();
			newPasswordEdittext.setError(error);
		} else {
			if (TextUtils.isEmpty(confirmPassword)) {
				error = getString(R.string.msg_enter_valid_password);
				confirmPasswordEdittext.requestFocus();
				confirmPasswordEdittext.setError(error);
			} else {
				if (!TextUtils.equals(newPassword, confirmPassword)) {
					error = getString(R.string.msg_incorrect_confirm_password);
					confirmPasswordEdittext.setError(error);
				}
			}
		}
		return error == null;
	}
}
